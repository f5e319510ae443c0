package androidx.appcompat;

/**
 * appcompat's resource ids.
 */
public final class R {
    /**
     * Android string resource IDs, laid out as 0xPPTTEEEE: package 0x7f, type 0x13, then entry index,
     * so 0x7f130003 is entry 0x0003. The fields are not final, so Java never inlines them as
     * compile-time constants and callers read the value at run time.
     */
    public static final class string {
        public static int abc_action_bar_home_description = 0x7f130003;

        public static int abc_action_bar_up_description = 0x7f130004;

        public static int abc_action_menu_overflow_description = 0x7f130005;

        public static int abc_action_mode_done = 0x7f130006;

        public static int abc_activity_chooser_view_see_all = 0x7f130007;

        public static int abc_activitychooserview_choose_application = 0x7f130008;

        public static int abc_capital_off = 0x7f130009;

        public static int abc_capital_on = 0x7f13000a;

        public static int abc_menu_alt_shortcut_label = 0x7f13000b;

        public static int abc_menu_ctrl_shortcut_label = 0x7f13000c;

        public static int abc_menu_delete_shortcut_label = 0x7f13000d;

        public static int abc_menu_enter_shortcut_label = 0x7f13000e;

        public static int abc_menu_function_shortcut_label = 0x7f13000f;

        public static int abc_menu_meta_shortcut_label = 0x7f130010;

        public static int abc_menu_shift_shortcut_label = 0x7f130011;

        public static int abc_menu_space_shortcut_label = 0x7f130012;

        public static int abc_menu_sym_shortcut_label = 0x7f130013;

        public static int abc_prepend_shortcut_label = 0x7f130014;

        public static int abc_search_hint = 0x7f130015;

        public static int abc_searchview_description_clear = 0x7f130016;

        public static int abc_searchview_description_query = 0x7f130017;

        public static int abc_searchview_description_search = 0x7f130018;

        public static int abc_searchview_description_submit = 0x7f130019;

        public static int abc_searchview_description_voice = 0x7f13001a;

        public static int abc_shareactionprovider_share_with = 0x7f13001b;

        public static int abc_shareactionprovider_share_with_application = 0x7f13001c;

        public static int abc_toolbar_collapse_description = 0x7f13001d;

        /**
         * Same package and type bytes as the others; only the entry index differs.
         */
        public static int search_menu_title = 0x7f130dca;

        /**
         * Private so this holder class is never instantiated.
         */
        private string() {
        }
    }
}
