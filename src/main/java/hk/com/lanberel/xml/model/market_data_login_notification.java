package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Pushed when a market-data session logs in for an account.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class market_data_login_notification extends XMLApiResponseMessage {

    public String cacc_user_code;
    public String cacc_user_type;
    public String session_id;
}
