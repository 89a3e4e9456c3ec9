/*
 * Maps the IPO applications listed in an enquiry response; getApplication never returns null.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class client_ipo_enq_response extends XMLApiResponseMessage {

    @ElementList(inline = true, required = false)
    public List<client_ipo_enq_response_application> application;

    @Override
    public void validate() {
        if(application == null) {
            return;
        }
        new StringBuilder("XMLApiResponseMessage application ").append(this.getClass().toString()).append(" : ").append(application.size());
    }

    public List<client_ipo_enq_response_application> getApplication() {
        // When the list is missing, a new empty list is returned and not stored, so adding to it
        // does not change this response.
        return (application != null)?application:new ArrayList<client_ipo_enq_response_application>();
    }
}
