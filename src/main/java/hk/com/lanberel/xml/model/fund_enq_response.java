/*
 * Simple XML maps the message reply onto the base fields and its fund items, skipping unknown
 * elements.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to fund_enq: the funds, inline.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class fund_enq_response extends XMLApiResponseMessage {


    /**
     * Item elements sit directly under message with no wrapper; if none arrive the field stays
     * null.
     */
    @ElementList(inline = true, required = false)
    public ArrayList<fund_enq_response_item> item;
}
