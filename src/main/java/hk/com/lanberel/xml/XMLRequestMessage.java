/*
 * Defines the request envelope that Simple XML writes as a <message> element. Field initializers
 * fill the language, device id, platform, model, app version and message number from the app's
 * singletons each time an instance is built. The constructors then set api_server_index, either
 * from the caller or from the application instance. Every other value starts unset, and the caller
 * fills in the ones a given request needs. The three @Attribute fields become attributes of
 * <message>, and each @Element field becomes a child element named after the field.
 */
package hk.com.lanberel.xml;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.DeviceInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict = false, reading ignores XML nodes that have no matching field. Every member is
 * marked not required, so a missing node keeps the field's initial value on read, and a null field
 * is left out when written.
 */
@Root(name = "message", strict = false)
public class XMLRequestMessage {
    /**
     * Field initializers run before this body, so the device and language values are already set
     * when api_server_index is assigned. A null argument leaves that element out of the written
     * XML.
     */
    public XMLRequestMessage(String api_server_index) {
        this.api_server_index = api_server_index;
    };

    /**
     * Reads apiServerIndex from the application instance once, at construction. A later change to
     * that value does not reach messages that are already built.
     */
    public XMLRequestMessage() {
        this.api_server_index = ExtendedApplication.getInstance().apiServerIndex;
    };

    /**
     * Captured once per instance, so a language change made afterwards only affects messages built
     * later.
     */
    @Attribute(name = "language", required = false)
    public String a_language = AppLanguage.getInstance().getWebserviceLocale();

    /**
     * Written as the type attribute of <message>. It is separate from the type field further down,
     * which is written as a child element, so both can carry a value without clashing.
     */
    @Attribute(name = "type", required = false)
    public String a_type;

    /**
     * The four device values are read anew for each message. device_id must stay declared above
     * a_msgnum because instance initializers run in source order.
     */
    @Element(required = false)
    public String device_id = DeviceInfo.getUniqueId();

    @Element(required = false)
    public String platform = DeviceInfo.getOsVersion();

    @Element(required = false)
    public String model = DeviceInfo.getDeviceModel();

    @Element(required = false)
    public String version = DeviceInfo.getAppVersion();

    /**
     * Joins the device id and the construction time in milliseconds; device id ABC at time 12345
     * gives ABC_12345. If this field moved above device_id, the prefix would be null because that
     * initializer would not have run yet. Two messages built in the same millisecond on one device
     * get the same value.
     */
    @Attribute(name = "msgnum", required = false)
    public String a_msgnum = device_id + "_" + System.currentTimeMillis();

    @Element(required = false)
    public String ccy;

    @Element(required = false)
    public String ip_address;

    @Element(required = false)
    public String to_trade_date;

    @Element(required = false)
    public String enabled_only;

    @Element(required = false)
    public String search_keyword;

    @Element(required = false)
    public String token;

    @Element(required = false)
    public String site_device_id;

    @Element(required = false)
    public String fund_order_ccy;

    @Element(required = false)
    public String exchange_code;

    @Element(required = false)
    public String product_ids;

    @Element(required = false)
    public String is_init_subscription;

    @Element(required = false)
    public String is_all_fund;

    @Element(required = false)
    public String sorting;

    @Element(required = false)
    public String show_zero_qty;

    @Element(required = false)
    public String from_trade_date;

    /**
     * Has no initializer, so a constructor is the only place that sets it. A null value is omitted
     * from the output.
     */
    @Element(required = false)
    public String api_server_index;

    @Element(required = false)
    public String fund_bs_flag;

    @Element(required = false)
    public String fund_house_id;

    @Element(required = false)
    public String fund_sell_product_id;

    @Element(required = false)
    public String fund_sell_qty;

    @Element(required = false)
    public String bond_bs_flag;

    @Element(required = false)
    public String bond_product_id;

    @Element(required = false)
    public String bond_qty;

    @Element(required = false)
    public String statement_file_path;

    @Element(required = false)
    public String reset_pwd;

    @Element(required = false)
    public String user_code;

    @Element(required = false)
    public String user;

    @Element(required = false)
    public String mobile;

    @Element(required = false)
    public String disable_notification;

    @Element(required = false)
    public String module_name;

    @Element(required = false)
    public String push_token;

    @Element(required = false)
    public String day_offset;

    @Element(required = false)
    public String log_login;

    @Element(required = false)
    public String bond_price;

    @Element(required = false)
    public String bond_order_ccy;

    @Element(required = false)
    public String dividend_class;

    @Element(required = false)
    public String order_expiry_date;

    @Element(required = false)
    public String eid_sign;

    @Element(required = false)
    public String eid_sn;

    @Element(required = false)
    public String master_user;

    @Element(required = false)
    public String password;

    @Element(required = false)
    public String message_prompt;

    @Element(required = false)
    public String bank_acc_id;

    @Element(required = false)
    public String bond_update_price;

    @Element(required = false)
    public String bond_update_qty;

    @Element(required = false)
    public String condition_code;

    @Element(required = false)
    public String product_id;

    @Element(required = false)
    public String product_code;

    @Element(required = false)
    public String bank_code;

    @Element(required = false)
    public String order_type;

    @Element(required = false)
    public String old_pwd;

    @Element(required = false)
    public String new_pwd;

    @Element(required = false)
    public String require_price_entitlement;

    @Element(required = false)
    public String input_channel;

    @Element(required = false)
    public String enable_approval_warning;

    @Element(required = false)
    public String show_order_type;

    @Element(required = false)
    public String internet_enabled;

    @Element(required = false)
    public String t1_session;

    @Element(required = false)
    public String cacc_user_type;

    @Element(required = false)
    public String cacc_user_code;

    @Element(required = false)
    public String bs_flag;

    @Element(required = false)
    public String deposit_method;

    @Element(required = false)
    public String eid_issuer;

    @Element(required = false)
    public String order_no;

    @Element(required = false)
    public String buy_product_id;

    @Element(required = false)
    public String eid_issuer_sn;

    @Element(required = false)
    public String order_recovery;

    @Element(required = false)
    public String site;

    @Element(required = false)
    public String id;

    @Element(required = false)
    public String amount;

    @Element(required = false)
    public String fund_buy_product_id;

    @Element(required = false)
    public String pwd;

    @Element(required = false)
    public String price;

    @Element(required = false)
    public String client_name;

    @Element(required = false)
    public String fund_buy_dividend_class;

    @Element(required = false)
    public String name_lang;

    @Element(required = false)
    public String hkex_nominal;

    @Element(required = false)
    public String msg_tag;

    @Element(required = false)
    public String order_validity;

    @Element(required = false)
    public String cheque_no;

    @Element(required = false)
    public String show_default_order_type;

    @Element(required = false)
    public String station;

    @Element(required = false)
    public String fund_switchin_order_no;

    @Element(required = false)
    public String fund_switchout_order_no;

    @Element(required = false)
    public String qty;

    @Element(required = false)
    public String close_time;

    @Element(required = false)
    public String enable_price_warning;

    @Element(required = false)
    public String email;

    @Element(required = false)
    public String agreement_code;

    @Element(required = false)
    public String login_id;

    @Element(required = false)
    public String fund_buy_price;

    @Element(required = false)
    public String session_id;

    @Element(required = false)
    public String bank_acc;

    @Element(required = false)
    public String show_avail_limit_e;

    @Element(required = false)
    public String show_os_order;

    @Element(required = false)
    public String remark;

    @Element(required = false)
    public String client_acc_code;

    @Element(required = false)
    public String stop_price;

    @Element(required = false)
    public String sell_product_id;

    @Element(required = false)
    public String switch_in_product_id;

    @Element(required = false)
    public String switch_out_product_id;

    @Element(required = false)
    public String create_user;

    @Element(required = false)
    public String receipt;

    @Element(required = false)
    public String data_to_sign;

    @Element(required = false)
    public String hold_release_condition;

    @Element(required = false)
    public String suppress_error;

    @Element(required = false)
    public String loan_ratio;

    @Element(required = false)
    public String log_login_remark;

    @Element(required = false)
    public String time_stamp;

    @Element(required = false)
    public String last_timestamp;

    @Element(required = false)
    public String internet_login_id;

    @Element(required = false)
    public String trigger_price;

    @Element(required = false)
    public String localized_name;

    @Element(required = false)
    public String type;

    /**
     * The only primitive field, so it can never be null and is always written, as 0 when
     * untouched. The String deposit_method element is separate and is omitted while null.
     */
    @Element(required = false)
    public int deposit_method_int;

    @Element(required = false)
    public String fund_switch_out_product_id;

    @Element(required = false)
    public String fund_switch_out_qty;

    @Element(required = false)
    public String fund_switch_in_product_id;

    @Element(required = false)
    public String fund_switch_in_dividend_class;

    @Element(required = false)
    public String fund_checking;
}
