/*
 * Simple XML maps the message reply onto the base fields and its order elements, ignoring unknown
 * ones.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to os_order and client_order: the orders, inline.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class order_response extends XMLApiResponseMessage {


    /**
     * Each order element sits directly under message; with none the list remains null rather than
     * empty.
     */
    @ElementList(inline = true, required = false)
    public ArrayList<order_response_order> order;
}
