package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One product group with its names in English, traditional and simplified Chinese.
 */
@Root(name = "pg", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class pg_list_response_pg {

    public String exchange_code;
    public String pg_code;
    public String eng_name;
    public String big5_name;
    public String gb_name;
}
