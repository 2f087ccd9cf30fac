package config;

/**
 * Colours of the app's skin (ARGB): dark title bars with white text over white pages, blue as the
 * accent. Names used by different screens for the same part share a value.
 */
public class ThemeConfig {

    /**
     * Every colour has alpha FF, so all are fully opaque.
     */
    private static final int BLUE = 0xFF1E88E5;
    private static final int DARK_BLUE = 0xFF1565C0;
    private static final int ORANGE = 0xFFFB8C00;
    private static final int NEAR_BLACK = 0xFF212121;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GREY = 0xFF9E9E9E;
    private static final int LIGHT_GREY = 0xFFBDBDBD;

    /**
     * Names that share a value are still separate fields: changing one leaves the others as they
     * are.
     */
    public static int primaryColor = BLUE;
    public static int accentColor = BLUE;
    public static int themeColor = BLUE;
    public static int seekBarProgressColor = BLUE;
    /** A step being worked on; primaryColor marks a finished one, inactiveColor one not begun. */
    public static int progressColor = ORANGE;
    /**
     * Grey for steps not begun; keep it apart from progressColor and primaryColor so the three
     * states stay distinct.
     */
    public static int inactiveColor = LIGHT_GREY;

    public static int headerBackgroundColor = NEAR_BLACK;
    public static int headerBgColor = NEAR_BLACK;
    public static int titleBarColor = NEAR_BLACK;
    public static int titleTextColor = WHITE;
    public static int headerTextColor = WHITE;
    public static int headerTextPressedColor = GREY;
    public static int iconColor = WHITE;
    public static int iconColorPressed = GREY;

    public static int contentBackgroundColor = WHITE;
    public static int pageBgColor = WHITE;
    public static int textColor = NEAR_BLACK;
    /**
     * setSkinColors sets this to the skin's default font colour, so hints lose this grey once a
     * skin is applied.
     */
    public static int hintTextColor = 0xFF757575;

    public static int buttonNormalColor = BLUE;
    public static int buttonPressedColor = DARK_BLUE;
    public static int buttonTextColor = WHITE;
    /** Track of a switch that is off; an on switch takes themeColor. */
    public static int switchTrackColor = LIGHT_GREY;

    /** Takes a skin's colours: its content background for the pages, its default font for their text. */
    public static void setSkinColors(int contentBg, int fontDefault) {
        // Only page background and text change; header, button, accent and progress colours keep
        // their values.
        contentBackgroundColor = contentBg;
        pageBgColor = contentBg;
        textColor = fontDefault;
        // After a skin is applied, hints take the same colour as the text.
        hintTextColor = fontDefault;
    }
}
