/*
 * Holds fixed integer ids in three nested holders: attribute ids, view and tag ids, and int arrays
 * of attribute ids with index constants into them. Nothing here runs; other code only reads these
 * constants. Each index constant is a position inside its array, so an array entry and the
 * constant naming its slot must move together.
 */
package androidx.core;

public final class CoreResources {

    /**
     * Several of these values reappear inside the Styleable arrays: alpha is the last entry of
     * ColorStateListItem, and font is entry 5 of FontFamilyFont.
     */
    public static final class Attr {

        public static final int alpha = 2130968687;
        public static final int font = 2130968909;
        public static final int fontProviderAuthority = 2130968911;
        public static final int fontProviderCerts = 2130968912;
        public static final int fontProviderFetchStrategy = 2130968913;
        public static final int fontProviderFetchTimeout = 2130968914;
        public static final int fontProviderPackage = 2130968915;
        public static final int fontProviderQuery = 2130968916;
        public static final int fontStyle = 2130968917;
        public static final int fontVariationSettings = 2130968918;
        public static final int fontWeight = 2130968919;
        public static final int ttcIndex = 2130969450;
    }

    /**
     * Every name here also appears in TransitionResources.TransitionIds with the same value, so
     * the two copies agree today and changing only one would make them differ.
     */
    public static final class Id {

        public static final int action_container = 2131296317;
        public static final int action_divider = 2131296319;
        public static final int action_image = 2131296320;
        public static final int action_text = 2131296326;
        public static final int actions = 2131296327;
        public static final int async = 2131296363;
        public static final int blocking = 2131296375;
        public static final int chronometer = 2131296511;
        public static final int forever = 2131296692;
        public static final int icon = 2131296766;
        public static final int icon_group = 2131296767;
        public static final int info = 2131296841;
        public static final int italic = 2131296845;
        public static final int line1 = 2131297009;
        public static final int line3 = 2131297011;
        public static final int normal = 2131297138;
        public static final int notification_background = 2131297140;
        public static final int notification_main_column = 2131297145;
        public static final int notification_main_column_container = 2131297146;
        public static final int right_icon = 2131297321;
        public static final int right_side = 2131297322;
        public static final int tag_transition_group = 2131297519;
        public static final int tag_unhandled_key_event_manager = 2131297520;
        public static final int tag_unhandled_key_listeners = 2131297521;
        public static final int text = 2131297522;
        public static final int text2 = 2131297524;
        public static final int time = 2131297536;
        public static final int title = 2131297561;
    }

    /**
     * Each array lists its ids in ascending order. Each Name_attr constant gives the slot of that
     * id in its array, so values fetched with an array are read back by these indexes.
     */
    public static final class Styleable {

        /**
         * ColorStateListItem_alpha = 2 points at the last entry, which equals Attr.alpha.
         */
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130968687};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        /**
         * The six entries equal Attr.fontProviderAuthority through Attr.fontProviderQuery in that
         * order, matching the FontFamily_ indexes 0 to 5 below.
         */
        public static final int[] FontFamily = new int[]{
                2130968911,
                2130968912,
                2130968913,
                2130968914,
                2130968915,
                2130968916
        };
        /**
         * Slots 5 to 9 hold Attr.font, fontStyle, fontVariationSettings, fontWeight and ttcIndex.
         * The five android_ indexes cover slots 0 to 4 in a different order from their names, e.g.
         * android_fontStyle is 2 and android_ttcIndex is 3.
         */
        public static final int[] FontFamilyFont = new int[]{
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130968909,
                2130968917,
                2130968918,
                2130968919,
                2130969450
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * The GradientColor_ constants map each name to one of slots 0 to 11, and each slot is
         * used exactly once, so reordering this array means renumbering them.
         */
        public static final int[] GradientColor = new int[]{
                16843165,
                16843166,
                16843169,
                16843170,
                16843171,
                16843172,
                16843265,
                16843275,
                16844048,
                16844049,
                16844050,
                16844051
        };
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        /**
         * Its first entry is the same id as the first entry of ColorStateListItem, so both color
         * indexes read the same attribute.
         */
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
    }
}
