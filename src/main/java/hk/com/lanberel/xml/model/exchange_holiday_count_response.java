/*
 * Binds a "message" response that lists per-exchange holiday counts as repeated inline exchange
 * elements, plus a day offset. getExchangeHolidayCount looks up one exchange's count by its code.
 */
package hk.com.lanberel.xml.model;

import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Default(required = false, value = DefaultType.FIELD)
@Root(name = "message", strict = false)
public class exchange_holiday_count_response extends XMLApiResponseMessage {

    @ElementList(inline = true, required = false)
    public List<exchange_holiday_count_response_exchange> exchange;
    public String day_offset;

    /**
     * Scans the list in order and returns the count of the first entry whose code equals the
     * argument. It returns null when the list was absent or nothing matches, so entries for HKEX
     * and SSE queried with "NYSE" give null.
     */
    public String getExchangeHolidayCount(String exchangeCode) {
        if (exchange == null)
            return null;

        for (exchange_holiday_count_response_exchange holiday_count_response : exchange) {
            // An entry whose exchange_code is null makes this throw NullPointerException.
            if (holiday_count_response.exchange_code.equals(exchangeCode)) {
                return holiday_count_response.holiday_count;
            }
        }
        return null;
    }

    public String getDay_offset() {
        return day_offset;
    }


}
