/*
 * Holds one nested holder of fixed view and tag ids, and no code runs here. Every name it shares
 * with CoreResources.Id carries the same value there.
 */
package androidx.transition;

public final class TransitionResources {

    /**
     * 38 ids, 28 of them shared with CoreResources.Id. Listed alphabetically, their values also
     * rise in that order and no two are equal, since a duplicate would make two ids collide.
     */
    public static final class TransitionIds {

        public static final int action_container = 2131296317;
        public static final int action_divider = 2131296319;
        public static final int action_image = 2131296320;
        public static final int action_text = 2131296326;
        public static final int actions = 2131296327;
        public static final int async = 2131296363;
        public static final int blocking = 2131296375;
        public static final int chronometer = 2131296511;
        public static final int forever = 2131296692;
        /**
         * ghost_view, parent_matrix, the save_ ids and the transition_ ids exist only in this class
         * and carry no counterpart in CoreResources.
         */
        public static final int ghost_view = 2131296711;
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
        public static final int parent_matrix = 2131297172;
        public static final int right_icon = 2131297321;
        public static final int right_side = 2131297322;
        /**
         * The three save_ ids take consecutive values, one apart.
         */
        public static final int save_image_matrix = 2131297373;
        public static final int save_non_transition_alpha = 2131297374;
        public static final int save_scale_type = 2131297375;
        public static final int tag_transition_group = 2131297519;
        public static final int tag_unhandled_key_event_manager = 2131297520;
        public static final int tag_unhandled_key_listeners = 2131297521;
        public static final int text = 2131297522;
        public static final int text2 = 2131297524;
        public static final int time = 2131297536;
        public static final int title = 2131297561;
        /**
         * The five transition_ ids are consecutive as well, and they are the highest values in
         * this holder.
         */
        public static final int transition_current_scene = 2131297583;
        public static final int transition_layout_save = 2131297584;
        public static final int transition_position = 2131297585;
        public static final int transition_scene_layoutid_cache = 2131297586;
        public static final int transition_transform = 2131297587;
    }
}
