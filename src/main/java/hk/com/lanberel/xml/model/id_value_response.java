/*
 * A reply that carries an optional search_keyword and an inline list of id/value items. The
 * constructor calls init, so items starts as an empty list rather than null.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class id_value_response extends XMLApiResponseMessage {

    @Element(required = false)
    public String search_keyword;

    @ElementList(inline = true, required = false)
    public ArrayList<id_value_response_item> items;

    public id_value_response () {
        this.init();
    }

    @Override
    public void validate() {
    }

    public void init() {
        this.items = new ArrayList<id_value_response_item>();
    }

    /**
     * Fills items with sample rows "Client Acc 0" to "Client Acc 49", keeping only those whose
     * text contains searchKeyword. A null or empty keyword keeps all 50, and "4" keeps 14 rows: 4,
     * 14, 24, 34 and 40 to 49.
     */
    public void clientAccTestingData(String searchKeyword) {
        for (int i = 0; i < 50; i++) {
            String value = "Client Acc " + i;
            if (searchKeyword != null && !searchKeyword.isEmpty() && !value.contains(searchKeyword)) {
                continue;
            }
            this.items.add(id_value_response_item.itemWith(String.valueOf(i), "Client Acc " + i, String.valueOf(i)));
        }
    }
}
