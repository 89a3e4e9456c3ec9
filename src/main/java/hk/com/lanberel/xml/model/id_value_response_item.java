/*
 * Maps an item element to three optional strings; itemWith builds the same row in code, so rows
 * made locally look like parsed ones.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One id/title/value row of id_value_response (e.g. a managed client account).
 */
@Root(name = "item", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class id_value_response_item {

    public String id;
    public String title;
    public String value;

    /**
     * Copies all three arguments as given, nulls included, with no checks.
     */
    public static id_value_response_item itemWith(String id, String title, String value) {
        id_value_response_item item = new id_value_response_item();
        item.id = id;
        item.title = title;
        item.value = value;
        return item;
    }
}
