/*
 * Holds a news item deserialized from capitalised JSON keys. Every getter returns "" for a missing
 * value, and the date stays the unparsed NewsDatetime string.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class News {
    @JsonProperty("Headline") private String title;
    @JsonProperty("Story") private String story;
    @JsonProperty("Stock") private String stockCode;
    @JsonProperty("NewsDatetime") private String date;
    @JsonProperty("NewsID") private String id;

    public String getId() { return id == null ? "" : id; }
    public String getTitle() {
        return title == null ? "" : title;
    }
    public String getDate() {
        return date == null ? "" : date;
    }
    public String getStockCode() { return stockCode == null ? "" : stockCode; }
    public String getStory() { return story == null ? "" : story; }
}
