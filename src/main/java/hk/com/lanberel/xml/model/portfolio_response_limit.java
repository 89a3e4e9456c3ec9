package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One limit of portfolio_response.limits (e.g. the credit limit).
 */
@Root(name = "limit", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class portfolio_response_limit {

    public String limit_code;
    public String limit_value;
}
