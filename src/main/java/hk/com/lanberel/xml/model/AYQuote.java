/*
 * Holds a streamed quote as display strings on top of the Quote base class. quoteWith builds an
 * instance whose text fields and depth arrays all start as empty strings. updateQuote later
 * overwrites them from a price-streaming field map. It parses the nominal and previous values into
 * the base fields, refills up to five bid and ask levels, and then calls calculate and validate.
 */
package hk.com.lanberel.xml.model;

import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.AppUtil;
import hk.com.lanberel.net.PriceStreamingManager;

import java.io.Serializable;
import java.util.HashMap;

public class AYQuote extends Quote implements Serializable {
    public String exchange_code;
    public String product_code;
    public String product_name;
    public String nominalString;
    public String openString;
    public String highString;
    public String prevString;
    public String lowString;
    public String volumeString;
    /**
     * Ten slots are allocated per side, though updateQuote fills at most the first five.
     */
    public String[] bidPricesString = new String[10];
    public String[] askPricesString = new String[10];

    public String[] bidVolumesString = new String[10];
    public String[] askVolumesString = new String[10];
    public String[] bidBrokersString = new String[10];
    public String[] askBrokersString = new String[10];

    private final static long serialVersionUID = 8727052520837815756L;

    public static AYQuote quoteWith(String exchangeCode, String productCode) {
        return quoteWith(exchangeCode, productCode, "", "");
    }

    /**
     * reset runs before the arguments are applied, so every field not passed in is an empty string
     * rather than null. The product code goes both into the base class through setCode and into
     * product_code.
     */
    public static AYQuote quoteWith(String exchangeCode,
                                    String productCode,
                                    String productName,
                                    String nominalString) {
        AYQuote aQuote = new AYQuote();
        aQuote.reset();

        aQuote.exchange_code = exchangeCode;
        aQuote.setCode(productCode);
        aQuote.product_code = productCode;
        aQuote.product_name = productName;
        aQuote.nominalString = nominalString;

        return aQuote;
    }

    private void reset() {
        this.setName("");
        exchange_code = "";
        product_code = "";
        product_name = "";
        nominalString = "";
        openString = "";
        highString = "";
        prevString = "";
        lowString = "";
        volumeString = "";

        resetOrderDepth();
    }

    private void resetOrderDepth() {
        for (int i = 0 ;i < 10; i++) {
            bidPricesString[i] = "";
            askPricesString[i] = "";

            bidVolumesString[i] = "";
            askVolumesString[i] = "";

            bidBrokersString[i] = "";
            askBrokersString[i] = "";
        }
    }

    /**
     * Joins the exchange and product codes with a trailing space; SHA and 600000 give "SHA -
     * 600000 ".
     */
    public String getProductID() {
        return String.format("%s - %s ", exchange_code, product_code);
    }

    public String getNominalChanges() {
        return "ABC";
    }

    /**
     * HashMap.get returns null for a missing key, so the fields read here can be null until
     * validate runs at the end. Any exception is printed and leaves the quote partly updated.
     */
    public void updateQuote(HashMap<Integer, String> response) {
        try {
            this.exchange_code = response.get(PriceStreamingManager.KEY_EXCHANGE);
            this.product_code = response.get(PriceStreamingManager.KEY_PRODUCT_CODE);
            this.product_name = response.get(PriceStreamingManager.KEY_DESCRIPTION);
            this.nominalString = response.get(PriceStreamingManager.KEY_FIELD_01);
            this.prevString = response.get(PriceStreamingManager.KEY_FIELD_03);

            this.nominal = AppUtil.parseDoubleSafe(nominalString);
            this.close = AppUtil.parseDoubleSafe(prevString);

            this.openString = response.get(PriceStreamingManager.KEY_FIELD_04);
            this.highString = response.get(PriceStreamingManager.KEY_FIELD_05);
            this.lowString = response.get(PriceStreamingManager.KEY_FIELD_06);
            this.volumeString = response.get(PriceStreamingManager.KEY_FIELD_07);

            // Clears every depth slot first, so a reply with fewer levels than the previous one
            // leaves no stale levels behind.
            resetOrderDepth();

            // Each depth level is "broker,price,volume", levels separated by '@'
            String bidString = response.get(PriceStreamingManager.KEY_FIELD_18);
            String [] bidStrings = (bidString != null ? bidString.split("@") : null);
            // Takes at most five '@'-separated levels. "1234,10.5,2000@5678,10.4,1000" puts broker
            // 1234, price 10.5 and volume 2000 at index 0, and the second level at index 1.
            if (bidStrings != null && bidStrings.length > 0) {
                int maxOrderDepths = 5;
                int maxIndex = (maxOrderDepths < bidStrings.length ? maxOrderDepths : bidStrings.length);

                for (int i = 0; i < maxIndex; i++) {
                    String aBid = bidStrings[i];
                    String [] itemizedBids = aBid.split(",");
                    // String.split drops trailing empty parts, so a level such as "1234,10.5," has
                    // only two parts and is skipped, leaving its slot empty.
                    if (itemizedBids.length >= 3) {
                        this.bidBrokersString[i] = itemizedBids[0];
                        this.bidPricesString[i] = itemizedBids[1];
                        this.bidVolumesString[i] = itemizedBids[2];
                    }
                }
            }

            // Same parsing as the bid side, applied to the ask levels.
            String askString = response.get(PriceStreamingManager.KEY_FIELD_19);
            String [] askStrings = (askString != null ? askString.split("@") : null);
            if (askStrings != null && askStrings.length > 0) {
                int maxOrderDepths = 5;
                int maxIndex = (maxOrderDepths < askStrings.length ? maxOrderDepths : askStrings.length);

                for (int i = 0; i < maxIndex; i++) {
                    String aBid = askStrings[i];
                    String [] itemizedBids = aBid.split(",");
                    if (itemizedBids.length >= 3) {
                        this.askBrokersString[i] = itemizedBids[0];
                        this.askPricesString[i] = itemizedBids[1];
                        this.askVolumesString[i] = itemizedBids[2];
                    }
                }
            }

            this.calculate();
            this.validate();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Replaces any null text field with an empty string. The depth arrays are not checked here;
     * reset and the parsing above only ever store non-null strings in them.
     */
    public void validate() {
        if (exchange_code == null)
            exchange_code = "";

        if (product_code == null)
            product_code = "";

        if (product_name == null)
            product_name = "";

        if (nominalString == null)
            nominalString = "";

        if (openString == null)
            openString = "";

        if (highString == null)
            highString = "";

        if (prevString == null)
            prevString = "";

        if (lowString == null)
            lowString = "";

        if (volumeString == null)
            volumeString = "";
    }
}
