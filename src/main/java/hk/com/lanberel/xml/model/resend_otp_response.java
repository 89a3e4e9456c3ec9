package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to resend_otp: the random code of the new one-time password.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class resend_otp_response extends XMLApiResponseMessage {

    public String random_code;
}
