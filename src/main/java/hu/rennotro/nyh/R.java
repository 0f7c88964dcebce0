package hu.rennotro.nyh;

/**
 * Generated constants which refer to the application's resources.
 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int rennotro_logo = 2131165488;
    }
    public static final class mipmap {
        private mipmap() {}

        public static int rennotro_logo = 2131558400;
    }
    public static final class style {
        private style() {}

        public static int AppTheme = 2131755019;
    }
}
