/*
 * Base for response models, sharing one static Jackson ObjectMapper that skips JSON properties
 * with no matching field instead of failing. The static helpers convert between objects and JSON
 * strings. On failure they print the stack trace and return null, so callers must check for null.
 */
package hk.lanberel.ketradepro.marketinfo.retrofitspice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public abstract class BaseResponse<T> {
    private static ObjectMapper globalMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    public static ObjectMapper getGlobalMapper() {
        return globalMapper;
    }
    @Override
    public String toString() {
        return "BaseResponse{" +
                "data=" +
                '}';
    }

    public abstract void onResponseFinished();

    /**
     * The unchecked cast is correct only when T is the subclass itself; otherwise the
     * ClassCastException appears where the result is used.
     */
    @SuppressWarnings("unchecked")
    public T getThis() {
        return (T) this;
    }

    public String toJSONString() {
        return ObjectToJSONString(this);
    }

    public static String ObjectToJSONString(Object object) {
        String jsonString = null;
        try {
            jsonString = globalMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    public static <R> R ObjectFromJSONString(String jsonString, Class<R> type) {

        R data;
        try {
            data = globalMapper.readValue(jsonString, type);
        } catch (IOException e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }
}
