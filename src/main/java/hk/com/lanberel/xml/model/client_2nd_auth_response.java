/*
 * Maps the reply to a second authentication step; it counts as a success only when client_acc_code
 * is present and non-empty.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class client_2nd_auth_response extends XMLApiResponseMessage {

    //xml
    public String client_acc_code;

    public boolean is2ndAuthSuccess() {
        return client_acc_code != null && client_acc_code.length() > 0;
    }
}
