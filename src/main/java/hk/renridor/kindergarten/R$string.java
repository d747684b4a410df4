package hk.renridor.kindergarten;

/**
 * Each constant is an Android resource ID in the 0xPPTTEEEE layout: package 0x7f, type 0x0b for
 * all strings here, then a 16-bit entry index. The IDs must match the string table packaged with
 * the app, or lookups resolve to the wrong text or throw Resources.NotFoundException.
 */
public final class R$string {
    /**
     * Holds only constants, so instances are never needed.
     */
    private R$string() {}

    /**
     * These are compile-time constants that Java inlines into calling code. Changing a value here
     * does not update classes already compiled against it. Entry indices run in name order without
     * gaps, from 0x0000 here to 0x002f at the last entry.
     */
    public static final int abc_action_bar_home_description=0x7f0b0000;
    public static final int abc_action_bar_up_description=0x7f0b0001;
    public static final int abc_action_menu_overflow_description=0x7f0b0002;
    public static final int abc_action_mode_done=0x7f0b0003;
    public static final int abc_activity_chooser_view_see_all=0x7f0b0004;
    public static final int abc_activitychooserview_choose_application=0x7f0b0005;
    public static final int abc_capital_off=0x7f0b0006;
    public static final int abc_capital_on=0x7f0b0007;
    public static final int abc_font_family_body_1_material=0x7f0b0008;
    public static final int abc_font_family_body_2_material=0x7f0b0009;
    public static final int abc_font_family_button_material=0x7f0b000a;
    public static final int abc_font_family_caption_material=0x7f0b000b;
    public static final int abc_font_family_display_1_material=0x7f0b000c;
    public static final int abc_font_family_display_2_material=0x7f0b000d;
    public static final int abc_font_family_display_3_material=0x7f0b000e;
    public static final int abc_font_family_display_4_material=0x7f0b000f;
    public static final int abc_font_family_headline_material=0x7f0b0010;
    public static final int abc_font_family_menu_material=0x7f0b0011;
    public static final int abc_font_family_subhead_material=0x7f0b0012;
    public static final int abc_font_family_title_material=0x7f0b0013;
    public static final int abc_menu_alt_shortcut_label=0x7f0b0014;
    public static final int abc_menu_ctrl_shortcut_label=0x7f0b0015;
    public static final int abc_menu_delete_shortcut_label=0x7f0b0016;
    public static final int abc_menu_enter_shortcut_label=0x7f0b0017;
    public static final int abc_menu_function_shortcut_label=0x7f0b0018;
    public static final int abc_menu_meta_shortcut_label=0x7f0b0019;
    public static final int abc_menu_shift_shortcut_label=0x7f0b001a;
    public static final int abc_menu_space_shortcut_label=0x7f0b001b;
    public static final int abc_menu_sym_shortcut_label=0x7f0b001c;
    public static final int abc_prepend_shortcut_label=0x7f0b001d;
    public static final int abc_search_hint=0x7f0b001e;
    public static final int abc_searchview_description_clear=0x7f0b001f;
    public static final int abc_searchview_description_query=0x7f0b0020;
    public static final int abc_searchview_description_search=0x7f0b0021;
    public static final int abc_searchview_description_submit=0x7f0b0022;
    public static final int abc_searchview_description_voice=0x7f0b0023;
    public static final int abc_shareactionprovider_share_with=0x7f0b0024;
    public static final int abc_shareactionprovider_share_with_application=0x7f0b0025;
    public static final int abc_toolbar_collapse_description=0x7f0b0026;
    public static final int app_name=0x7f0b0027;
    public static final int hackAlertMessage=0x7f0b0028;
    public static final int hackAlertTitle=0x7f0b0029;
    public static final int offlineAlertButton=0x7f0b002a;
    public static final int offlineAlertMessage=0x7f0b002b;
    public static final int offlineAlertTitle=0x7f0b002c;
    public static final int quitApp=0x7f0b002d;
    public static final int search_menu_title=0x7f0b002e;
    public static final int status_bar_notification_info_overflow=0x7f0b002f;
}
