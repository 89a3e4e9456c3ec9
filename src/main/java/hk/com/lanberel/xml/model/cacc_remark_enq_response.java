/*
 * Maps a "message" XML response holding a list of remark entries, and answers two questions by
 * matching each entry's remark_code. The root is non-strict and every field is optional, so
 * unknown elements are ignored and a missing list stays null. Both lookups catch any Throwable,
 * including a null list, and fall back to an empty map or false.
 */
package hk.com.lanberel.xml.model;

import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class cacc_remark_enq_response extends XMLApiResponseMessage {

    @ElementList(inline = true, required = false)
    public List<cacc_remark_enq_response_remark_detail> remark_detail;

    @Override
    public void validate() {
        if(remark_detail == null) {
            return;
        }
        new StringBuilder("XMLApiResponseMessage ").append(this.getClass().toString()).append(" : ").append(remark_detail.size());
    }

    /**
     * Each MY_PRICE_ENTITLEMENT entry builds a pipe-joined string of "MY", its remark and fixed
     * fields, splits it on "|" and stores the array under "MY", so a later entry overwrites an
     * earlier one. A remark without pipes gives five elements, the fourth of them empty.
     */
    public HashMap<String, String[]> getPriceEntitlement(){
        HashMap<String, String[]> hashMap = new HashMap<>();
        try {
            for(cacc_remark_enq_response_remark_detail object : remark_detail){
                if(object.remark_code.equals("MY_PRICE_ENTITLEMENT")){
                    String data = String.format("%s|%s|10||21171015", "MY", object.remark);
                    hashMap.put("MY", data.split("\\|"));
                    new StringBuilder("--------- getPriceEntitlement : 1 ").append(data).append(" ").append(hashMap.size());
                }
            }
        }catch (Throwable t) {}

        return hashMap;
    }

    /**
     * Only the first WEB_FE_PQ entry decides, and it gives true only when its remark is exactly
     * "Y".
     */
    public boolean shouldDisplayFundWEBFEPriceQuote() {
        boolean r =false;
        try {
            for(cacc_remark_enq_response_remark_detail object : remark_detail){
                if (object.remark_code.equals("WEB_FE_PQ")){
                    r = "Y".equals((object.remark)) ? true : false;
                    break;
                }
            }
        } catch (Throwable t) {}
        return r;
    }
}
