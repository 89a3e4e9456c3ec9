/*
 * Parses a message element whose holding item children sit directly inside it. The status fields
 * come from XMLApiResponseMessage.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The client's fund holdings, inline.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class clientfundholding_enq_response extends XMLApiResponseMessage {


    /**
     * There is no wrapper element around the items.
     */
    @ElementList(inline = true, required = false)
    public ArrayList<clientfundholding_enq_response_item> item;

    /**
     * Returns the parsed list itself, or null when the reply held no items.
     */
    public ArrayList<clientfundholding_enq_response_item> getItem() {
        return item;
    }
}
