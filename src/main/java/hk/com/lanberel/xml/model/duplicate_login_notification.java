/*
 * Binds a "message" XML root that carries a client account id, on top of the inherited response
 * fields.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Default(required = false, value = DefaultType.FIELD)
@Root(name = "message", strict = false)
public class duplicate_login_notification extends XMLApiResponseMessage {
    /**
     * Optional, so it stays null when the element is absent.
     */
    public String client_acc_id;

    @Override
    public void validate() {
        StringBuilder stringBuilder = new StringBuilder().append("XMLApiResponseMessage ").append(this.getClass());
    }
}
