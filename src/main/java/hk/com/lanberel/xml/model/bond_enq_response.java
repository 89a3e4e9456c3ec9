/*
 * Parses a message element whose bond item children sit directly inside it. The status fields come
 * from XMLApiResponseMessage.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to bond_enq: the bonds, inline.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class bond_enq_response extends XMLApiResponseMessage {


    /**
     * Inline means there is no wrapper element. When no item is present, the list stays null.
     */
    @ElementList(inline = true, required = false)
    public ArrayList<bond_enq_response_item> item;
}
