package hk.com.lanberel.res;

import hk.com.lanberel.res.R;

/** Resource ids under the names the code reads them by; each is the aapt id of the same name. */
public class AppResources {

    public static final class ColorIds {
        public static final int alert_title_color = R.color.alert_title_color;
        public static final int set1Control = R.color.set1Control;
        public static final int set1Fall = R.color.set1Fall;
        public static final int set1Main = R.color.set1Main;
        public static final int set1NavHeader = R.color.set1NavHeader;
        public static final int set1Rise = R.color.set1Rise;
        public static final int set2Control = R.color.set2Control;
        public static final int set2Fall = R.color.set2Fall;
        public static final int set2Main = R.color.set2Main;
        public static final int set2NavHeader = R.color.set2NavHeader;
        public static final int set2Rise = R.color.set2Rise;
        public static final int table = R.color.table;
    }

    public static final class DrawableRes {
        public static final int header_logo_ashare_lang1 = R.drawable.header_logo_ashare_lang1;
        public static final int header_logo_ashare_lang2 = R.drawable.header_logo_ashare_lang2;
        public static final int header_logo_ashare_lang3 = R.drawable.header_logo_ashare_lang3;
        public static final int header_logo_default = R.drawable.header_logo_default;
    }

    public static final class IdRes {
        public static final int account_name_text = R.id.account_name_text;
        public static final int actionBarFragment = R.id.actionBarFragment;
        public static final int app_label_text = R.id.app_label_text;
        public static final int back_button = R.id.back_button;
        public static final int back_image_button = R.id.back_image_button;
        public static final int cell_icon = R.id.cell_icon;
        public static final int cell_root = R.id.cell_root;
        public static final int cell_title = R.id.cell_title;
        public static final int change_2nd_password_button = R.id.change_2nd_password_button;
        public static final int change_2nd_password_layout = R.id.change_2nd_password_layout;
        public static final int change_password_button = R.id.change_password_button;
        public static final int change_password_layout = R.id.change_password_layout;
        public static final int change_password_row = R.id.change_password_row;
        public static final int clear_cache_button = R.id.clear_cache_button;
        public static final int condition_trade_default_button = R.id.condition_trade_default_button;
        public static final int condition_trade_option_20_button = R.id.condition_trade_option_20_button;
        public static final int condition_trade_setting_group = R.id.condition_trade_setting_group;
        public static final int condition_trade_setting_layout = R.id.condition_trade_setting_layout;
        public static final int contentFrame = R.id.contentFrame;
        public static final int default_server_address_text = R.id.default_server_address_text;
        public static final int disclaimer_button = R.id.disclaimer_button;
        public static final int disclaimer_layout = R.id.disclaimer_layout;
        public static final int disclaimer_text = R.id.disclaimer_text;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int english_button = R.id.english_button;
        public static final int english_flag = R.id.english_flag;
        public static final int footerBarFragment = R.id.footerBarFragment;
        public static final int footer_bar_text_view = R.id.footer_bar_text_view;
        public static final int header_logo_image_view = R.id.header_logo_image_view;
        public static final int host_hash_text = R.id.host_hash_text;
        public static final int image_title_background = R.id.image_title_background;
        public static final int image_title_icon = R.id.image_title_icon;
        public static final int image_title_text = R.id.image_title_text;
        public static final int language_first_button = R.id.language_first_button;
        public static final int language_second_button = R.id.language_second_button;
        public static final int language_setting_group = R.id.language_setting_group;
        public static final int language_third_button = R.id.language_third_button;
        public static final int left_drawer_before_login_list_view = R.id.left_drawer_before_login_list_view;
        public static final int left_drawer_button = R.id.left_drawer_button;
        public static final int logout_button = R.id.logout_button;
        public static final int order_quantity_edit = R.id.order_quantity_edit;
        public static final int popup_alert_switch = R.id.popup_alert_switch;
        public static final int portfolio_refresh_button = R.id.portfolio_refresh_button;
        public static final int quote_meter_layout = R.id.quote_meter_layout;
        public static final int remaining_count_text = R.id.remaining_count_text;
        public static final int right_drawer_button = R.id.right_drawer_button;
        public static final int sc_button = R.id.sc_button;
        public static final int sc_flag = R.id.sc_flag;
        public static final int second_password_button = R.id.second_password_button;
        public static final int server_host_edit = R.id.server_host_edit;
        public static final int server_port_edit = R.id.server_port_edit;
        public static final int server_setting_text = R.id.server_setting_text;
        public static final int setting_button = R.id.setting_button;
        public static final int settings_text = R.id.settings_text;
        public static final int style_default_button = R.id.style_default_button;
        public static final int style_inverted_button = R.id.style_inverted_button;
        public static final int style_setting_group = R.id.style_setting_group;
        public static final int tc_button = R.id.tc_button;
        public static final int tc_flag = R.id.tc_flag;
        public static final int terms_text = R.id.terms_text;
        public static final int theme_button = R.id.theme_button;
        public static final int total_count_text = R.id.total_count_text;
        public static final int up_down_colour_button = R.id.up_down_colour_button;
        public static final int used_count_text = R.id.used_count_text;
        public static final int version_text = R.id.version_text;
    }

    public static final class LayoutIds {
        public static final int action_bar_fragment = R.layout.action_bar_fragment;
        public static final int activity_splash = R.layout.activity_splash;
        public static final int beforeLoginMain = R.layout.beforeLoginMain;
        public static final int cell_left_drawer = R.layout.cell_left_drawer;
        public static final int dialog_server_setting = R.layout.dialog_server_setting;
        public static final int footer_bar_fragment = R.layout.footer_bar_fragment;
        public static final int fragment_sec_left_drawer_after_login = R.layout.fragment_sec_left_drawer_after_login;
        public static final int fragment_sec_left_drawer_before_login = R.layout.fragment_sec_left_drawer_before_login;
        public static final int fragment_settings = R.layout.fragment_settings;
        public static final int fragment_terms = R.layout.fragment_terms;
        public static final int left_drawer_before_login_fragment = R.layout.left_drawer_before_login_fragment;
        public static final int sec_action_bar = R.layout.sec_action_bar;
        public static final int sec_footer_bar = R.layout.sec_footer_bar;
        public static final int settings_layout = R.layout.settings_layout;
    }

    public static final class StringIds {
        public static final int cache_cleared_message = R.string.cache_cleared_message;
        public static final int cancel = R.string.cancel;
        public static final int cancelButton = R.string.cancelButton;
        public static final int change_login_password = R.string.change_login_password;
        public static final int client_account_title = R.string.client_account_title;
        public static final int connection_changed_message = R.string.connection_changed_message;
        public static final int device_info_title = R.string.device_info_title;
        public static final int disclaimer_link = R.string.disclaimer_link;
        public static final int exitConfirmButton = R.string.exitConfirmButton;
        public static final int exitConfirmMessage = R.string.exitConfirmMessage;
        public static final int host_empty_message = R.string.host_empty_message;
        public static final int host_hash_separator = R.string.host_hash_separator;
        public static final int host_hash_title = R.string.host_hash_title;
        public static final int last_updated = R.string.last_updated;
        public static final int leftDrawerLoginTitle = R.string.leftDrawerLoginTitle;
        public static final int leftDrawerSettingTitle = R.string.leftDrawerSettingTitle;
        public static final int login_required_message = R.string.login_required_message;
        public static final int mode_switch_title_default = R.string.mode_switch_title_default;
        public static final int mode_switch_title_securities = R.string.mode_switch_title_securities;
        public static final int ok = R.string.ok;
        public static final int port_empty_message = R.string.port_empty_message;
        public static final int positiveButtonLabel = R.string.positiveButtonLabel;
        public static final int progressMessage = R.string.progressMessage;
        public static final int rootedDeviceMessage = R.string.rootedDeviceMessage;
        public static final int second_password_not_supported_message = R.string.second_password_not_supported_message;
        public static final int server_setting_title = R.string.server_setting_title;
        public static final int terms_first = R.string.terms_first;
        public static final int terms_second = R.string.terms_second;
        public static final int theme_set1 = R.string.theme_set1;
        public static final int theme_set2 = R.string.theme_set2;
        public static final int theme_setting_header = R.string.theme_setting_header;
        public static final int theme_setting_title = R.string.theme_setting_title;
        public static final int up_down_colour_default = R.string.up_down_colour_default;
        public static final int up_down_colour_inverted = R.string.up_down_colour_inverted;
        public static final int up_down_colour_title = R.string.up_down_colour_title;
    }

    public static final class StyleIds {
        public static final int progressDialogTheme = R.style.progressDialogTheme;
        public static final int set1Theme = R.style.set1Theme;
        public static final int set2Theme = R.style.set2Theme;
    }
}
