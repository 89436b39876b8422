package de.telvitix.base.android;

/**
 * Wrapper for resource Ids.
 */
public final class R {
    public static final class color {
        public static final int transparent=0x7f060006;
    }
    public static final class drawable {
        public static final int background_listview_normal_gray_selected_blue=0x7f020076;
        public static final int background_listview_normal_white_selected_blue=0x7f020077;
        public static final int blue_button=0x7f020078;
        public static final int box=0x7f02007c;
        public static final int bullet_triangle_green_down=0x7f02007d;
        public static final int bullet_triangle_green_right=0x7f02007e;
        public static final int darkgraystyle_list_view_normal=0x7f020085;
        public static final int darkgraystyle_list_view_pressed=0x7f020086;
        public static final int expanded_listview_icon_selector=0x7f02008d;
        public static final int footer=0x7f020091;
        public static final int fragment=0x7f020092;
        public static final int graystyle_list_view_normal=0x7f020095;
        public static final int graystyle_list_view_pressed=0x7f020096;
        public static final int green_button=0x7f020097;
        public static final int icon=0x7f020099;
        public static final int list_active=0x7f0200bc;
        public static final int list_normal=0x7f0200bb;
        public static final int list_pressed=0x7f0200bd;
        public static final int listitem_background=0x7f02009c;
        public static final int listitem_selector=0x7f02009d;
        public static final int red_button=0x7f0200a9;
        public static final int view=0x7f0200b7;
        public static final int white_list_view=0x7f0200b9;
        public static final int white_selected_list_view=0x7f0200ba;
    }
    public static final class id {
        public static final int ImageView01=0x7f040074;
        public static final int center_ly=0x7f040086;
        public static final int content=0x7f04007c;
        public static final int contentListView=0x7f040078;
        public static final int contentScrollView=0x7f04007b;
        public static final int description_text=0x7f04008c;
        public static final int entryImageView=0x7f0400a1;
        public static final int entryRootRelativLayout=0x7f04009e;
        public static final int fragment_runtime_content=0x7f040081;
        public static final int fragment_runtime_root=0x7f040080;
        public static final int iconView=0x7f040076;
        public static final int itemCheckBox=0x7f04008f;
        public static final int itemListView=0x7f04007a;
        public static final int itemProgressBar=0x7f04009f;
        public static final int left_ly=0x7f040085;
        public static final int listview=0x7f040090;
        public static final int mainLayout=0x7f04008a;
        public static final int message=0x7f04007d;
        public static final int messageListView=0x7f040079;
        public static final int negativeButton=0x7f04007e;
        public static final int nord_ly=0x7f040083;
        public static final int outer_ly=0x7f040084;
        public static final int positiveButton=0x7f04007f;
        public static final int progressActionButton=0x7f0400a2;
        public static final int right_ly=0x7f040087;
        public static final int root_ly=0x7f040082;
        public static final int south_ly=0x7f040088;
        public static final int subTitleTextView=0x7f04009d;
        public static final int title=0x7f040077;
        public static final int titleTextView=0x7f04009c;
        public static final int title_text=0x7f04008b;
        public static final int titlesLinearLayout=0x7f0400a0;
        public static final int tvChild=0x7f040075;
        public static final int viewIcon=0x7f04008e;
        public static final int viewIcon1=0x7f040089;
        public static final int viewIcon2=0x7f04008d;
    }
    public static final class layout {
        public static final int default_child_layout=0x7f03001f;
        public static final int default_custom_dialoge_layout=0x7f030020;
        public static final int default_layout_exp_viewlist_white=0x7f030021;
        public static final int default_layout_fragment_runtime=0x7f030022;
        public static final int default_layout_nord_east_south_west=0x7f030023;
        public static final int default_login=0x7f030024;
        public static final int default_relativ_layout_2_icon_listview=0x7f030025;
        public static final int default_relativ_layout_viewlist_checkbox_white=0x7f030026;
        public static final int default_relativ_layout_viewlist_white=0x7f030027;
        public static final int default_relativ_listview=0x7f030028;
        public static final int default_tab_host=0x7f030029;
        public static final int list_entry_item=0x7f03002f;
        public static final int list_entry_progress=0x7f030030;
        public static final int list_entry_progress_failed=0x7f030031;
    }
    public static final class string {
        public static final int app_name=0x7f090029;
        public static final int distance_change=0x7f090016;
        public static final int distance_exists=0x7f090014;
        public static final int distance_meter_yards=0x7f090015;
        public static final int distance_not_valid=0x7f090013;
        public static final int distance_only_meter_yards=0x7f090018;
        public static final int distance_select_direction=0x7f090019;
        public static final int distance_start_change=0x7f090017;
        public static final int error=0x7f09000d;
        public static final int friday=0x7f09002e;
        public static final int listEntryImage=0x7f090011;
        public static final int loading=0x7f090010;
        public static final int loginActivity_field_empty=0x7f090022;
        public static final int loginActivity_field_login_incorrect=0x7f090024;
        public static final int loginActivity_field_welcome=0x7f090023;
        public static final int loginController_attantion=0x7f090025;
        public static final int loginController_logout=0x7f090028;
        public static final int loginController_password_available=0x7f090027;
        public static final int loginController_username_available=0x7f090026;
        public static final int login_notification=0x7f090012;
        public static final int monday=0x7f09002a;
        public static final int pleaseWait=0x7f09000e;
        public static final int registration_english=0x7f090021;
        public static final int registration_female=0x7f09001f;
        public static final int registration_german=0x7f090020;
        public static final int registration_male=0x7f09001e;
        public static final int registration_must_be_filled=0x7f09001d;
        public static final int registration_not_valid_email=0x7f09001b;
        public static final int registration_not_valid_password=0x7f09001c;
        public static final int registration_required=0x7f09001a;
        public static final int retry=0x7f09000f;
        public static final int saturday=0x7f09002f;
        public static final int sunday=0x7f090030;
        public static final int thursday=0x7f09002d;
        public static final int tuesday=0x7f09002b;
        public static final int wednesday=0x7f09002c;
    }
    public static final class style {
        public static final int ButtonText=0x7f0a005c;
        public static final int Dialog=0x7f0a0059;
        public static final int DialogeText=0x7f0a005b;
        public static final int Tcc_EditText_Style=0x7f0a005a;
    }
}
