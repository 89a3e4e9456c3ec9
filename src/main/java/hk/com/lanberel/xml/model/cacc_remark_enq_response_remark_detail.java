package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One remark of the client account (code and text).
 */
@Root(name = "remark_detail", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class cacc_remark_enq_response_remark_detail {

    public String remark_code;
    public String remark;
}
