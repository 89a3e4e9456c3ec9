package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Number of holidays of one exchange within the day_offset asked for.
 */
@Root(name = "exchange", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class exchange_holiday_count_response_exchange {

    public String exchange_code;
    public String holiday_count;
}
