/*
 * Runs the streaming price connection as a singleton on top of TradeConnection. Once connected, it
 * sends the login message first. Each received line is parsed by parseQuoteLine into a map with
 * integer field keys and merged into quoteCache. The merged quote gets a description in the app's
 * language, passes the filters, and is posted as a copy to the main-thread handler, which passes
 * it to the single PriceListener. Keep-alive ticks request price status only after both directions
 * have been idle. connect refuses to run while the user setting MobileGatewayPricefeedEnabled is
 * on.
 */
package hk.com.lanberel.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.DzhiEntitlement;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.resources.ResourceIds.StringIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class PriceStreamingManager extends TradeConnection {
    /**
     * Quote type that parseResponse requires of HKEX quotes while the entitlement is checking or
     * disconnected.
     */
    public static String delayedQuoteType = "QUOTE_DLY";
    /**
     * Handler message codes; price updates use MSG_PRICE_UPDATE and carry the quote map as obj.
     */
    private static int MSG_PRICE_UPDATE = 1002;
    private static int MSG_ERROR = 1003;
    /**
     * These numeric keys equal the field numbers in the feed's "n=value" segments, so a parsed
     * segment "9=..." lands under KEY_FIELD_09.
     */
    public static Integer KEY_FIELD_01 = Integer.valueOf(1);
    public static Integer KEY_DESCRIPTION = Integer.valueOf(2);
    public static Integer KEY_FIELD_03 = Integer.valueOf(3);
    public static Integer KEY_FIELD_04 = Integer.valueOf(4);
    public static Integer KEY_FIELD_05 = Integer.valueOf(5);
    public static Integer KEY_FIELD_06 = Integer.valueOf(6);
    public static Integer KEY_FIELD_07 = Integer.valueOf(7);
    public static Integer KEY_FIELD_08 = Integer.valueOf(8);
    public static Integer KEY_FIELD_09 = Integer.valueOf(9);
    public static Integer KEY_FIELD_10 = Integer.valueOf(10);
    public static Integer KEY_FIELD_11 = Integer.valueOf(11);
    public static Integer KEY_FIELD_12 = Integer.valueOf(12);
    public static Integer KEY_FIELD_13 = Integer.valueOf(13);
    public static Integer KEY_FIELD_14 = Integer.valueOf(14);
    public static Integer KEY_FIELD_15 = Integer.valueOf(15);
    public static Integer KEY_FIELD_16 = Integer.valueOf(16);
    public static Integer KEY_FIELD_17 = Integer.valueOf(17);
    public static Integer KEY_FIELD_18 = Integer.valueOf(18);
    public static Integer KEY_FIELD_19 = Integer.valueOf(19);
    public static Integer KEY_LANGUAGE_SPLIT = Integer.valueOf(20);
    public static Integer KEY_FIELD_21 = Integer.valueOf(21);
    public static Integer KEY_FIELD_22 = Integer.valueOf(22);
    public static Integer KEY_FIELD_23 = Integer.valueOf(23);
    public static Integer KEY_FIELD_24 = Integer.valueOf(24);
    public static Integer KEY_FIELD_25 = Integer.valueOf(25);
    public static Integer KEY_FIELD_26 = Integer.valueOf(26);
    public static Integer KEY_FIELD_27 = Integer.valueOf(27);
    public static Integer KEY_FIELD_28 = Integer.valueOf(28);
    public static Integer KEY_FIELD_29 = Integer.valueOf(29);
    public static Integer KEY_FIELD_30 = Integer.valueOf(30);
    public static Integer KEY_FIELD_31 = Integer.valueOf(31);
    public static Integer KEY_FIELD_32 = Integer.valueOf(32);
    public static Integer KEY_FIELD_33 = Integer.valueOf(33);
    public static Integer KEY_FIELD_34 = Integer.valueOf(34);
    public static Integer KEY_FIELD_35 = Integer.valueOf(35);
    public static Integer KEY_FIELD_36 = Integer.valueOf(36);
    public static Integer KEY_FIELD_37 = Integer.valueOf(37);
    public static Integer KEY_FIELD_38 = Integer.valueOf(38);
    public static Integer KEY_FIELD_39 = Integer.valueOf(39);
    public static Integer KEY_FIELD_40 = Integer.valueOf(40);
    public static Integer KEY_FIELD_41 = Integer.valueOf(41);
    public static Integer KEY_FIELD_55 = Integer.valueOf(55);
    public static Integer KEY_FIELD_56 = Integer.valueOf(56);
    public static Integer KEY_FIELD_57 = Integer.valueOf(57);
    public static Integer KEY_FIELD_58 = Integer.valueOf(58);
    public static Integer KEY_FIELD_81 = Integer.valueOf(81);
    /**
     * Keys from 10000 up hold the values that parseQuoteLine fills in itself. Exchange, product
     * code and quote type are put before the numbered segments, so a segment keyed 10000 to 10002
     * would overwrite them. The timestamp is put last and always wins.
     */
    public static Integer KEY_EXCHANGE = Integer.valueOf(10000);
    public static Integer KEY_PRODUCT_CODE = Integer.valueOf(10001);
    public static Integer KEY_QUOTE_TYPE = Integer.valueOf(10002);
    public static Integer KEY_TIMESTAMP = Integer.valueOf(10003);
    /**
     * Created during class initialisation, after the key constants above, so the constructor runs
     * on whichever thread first touches the class.
     */
    private static final PriceStreamingManager INSTANCE = new PriceStreamingManager();
    /**
     * Only one listener at a time: setCallback replaces it, and a one-shot delivery clears it.
     */
    private PriceListener callback = null;
    private String priceLoginToken = "";
    /**
     * Bound to the main looper, so listener calls run on the UI thread whichever thread parsed the
     * data. The listener is read when a message is handled, not when it was posted, so a
     * setCallback in between redirects pending updates.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            try {
                if (msg.what == PriceStreamingManager.MSG_PRICE_UPDATE) {
                    if (PriceStreamingManager.this.callback != null) {
                        PriceStreamingManager.this.callback.onPriceUpdate((HashMap) msg.obj);
                        // arg1 == 1 marks a one-shot delivery from postUpdate: the listener
                        // receives this map and is then detached.
                        if (msg.arg1 == 1) {
                            PriceStreamingManager.this.callback = null;
                        }
                    }
                } else if (msg.what == PriceStreamingManager.MSG_ERROR && PriceStreamingManager.this.callback != null) {
                    PriceListener listener = PriceStreamingManager.this.callback;
                    Object obj = msg.obj;
                    int i = msg.arg1;
                    int i2 = msg.arg2;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };
    private boolean shouldQuoteScreenAllowProductCodeChangeFromPriceFeed = true;
    /**
     * Keyed "EXCHANGE:PRODUCT". Cached maps are updated in place, and a copy of the map is
     * posted to the listener, so later merges do not change what the listener reads.
     */
    private HashMap<String, HashMap<Integer, String>> quoteCache = new HashMap<>();

    private PriceStreamingManager() {
        super();
        this.automaticTimeout = 0;
        this.soTimeout = 8;
        // Reads host, port and token from the user setting; a failure is only printed, so the
        // singleton is still built. The token is set after the port is parsed, so a non-numeric
        // port leaves the token at its empty default.
        try {
            String hostname = TradeSessionManager.getInstance().getUserSetting().PriceAPIHost;
            String priceToken = TradeSessionManager.getInstance().getUserSetting().PriceToken;
            super.setConnectionInfo(hostname, Integer.parseInt(TradeSessionManager.getInstance().getUserSetting().PriceAPIPort));
            setPriceLoginToken(priceToken);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same placeholder as buildLocalQuote, but marked with the quote type QUOTE_LOCAL_NON_BLOCK.
     */
    public static HashMap<Integer, String> buildLocalNonBlockQuote(String exchangeCode, String productCode, String productDesc) {
        HashMap<Integer, String> result = buildLocalQuote(exchangeCode, productCode, productDesc);
        result.put(KEY_QUOTE_TYPE, "QUOTE_LOCAL_NON_BLOCK");
        return result;
    }

    /**
     * Builds a placeholder quote locally, in the same key layout as feed quotes, with field 9 set
     * to "0" and field 1 to "----", without contacting the server.
     */
    public static HashMap<Integer, String> buildLocalQuote(String exchangeCode, String productCode, String productDesc) {
        HashMap<Integer, String> result = new HashMap<>();
        result.put(KEY_QUOTE_TYPE, "QUOTE_LOCAL");
        result.put(KEY_EXCHANGE, exchangeCode);
        result.put(KEY_PRODUCT_CODE, productCode);
        result.put(KEY_DESCRIPTION, productDesc);
        result.put(KEY_FIELD_09, "0");
        result.put(KEY_FIELD_01, "----");
        return result;
    }

    /**
     * Replaces the single listener; passing null detaches it, so the handler drops later updates.
     */
    public final void setCallback(PriceListener pl) {
        if (pl != null) {
            new StringBuilder().append("PriceStreamingManager_setCallback ").append(pl.getClass());
        } else {
            new StringBuilder().append("PriceStreamingManager_setCallback ").append(pl);
        }
        this.callback = pl;
    }

    /**
     * Called by the keep-alive timer every 20 seconds. Nothing is sent while keep-alive is off or
     * no login token is set. Otherwise a price status request goes out only when both idle spans
     * reach their limits. For example, with limits of 30000 ms each, a send 10 s ago suppresses
     * the request even if nothing has arrived for a minute. Any exception is swallowed.
     */
    @Override
    final void onKeepAliveTick() {
        boolean keep_alive_enabled = ExtendedApplication.keepAliveEnabled;
        try {
            if (!keep_alive_enabled || getPriceLoginToken() == null || getPriceLoginToken().equals("")) {
            } else {
                long currentTime = System.currentTimeMillis();
                long diffUpStreamTime = currentTime - getLastUpStreamTime();
                long diffDownStreamTime = currentTime - getLastDownStreamTime();
                new StringBuilder().append("keep_alive_enabled 2-3 tryToSendPriceKeepAliveMessage : ").append(getLastUpStreamTime());
                new StringBuilder().append("keep_alive_enabled 2-4 tryToSendPriceKeepAliveMessage : ").append(getLastDownStreamTime());
                new StringBuilder().append("keep_alive_enabled 2-5 tryToSendPriceKeepAliveMessage : ").append(ExtendedApplication.connectTimeoutMs);
                new StringBuilder().append("keep_alive_enabled 2-6 tryToSendPriceKeepAliveMessage : ").append(ExtendedApplication.readTimeoutMs);
                if (diffUpStreamTime >= ExtendedApplication.connectTimeoutMs && diffDownStreamTime >= ExtendedApplication.readTimeoutMs) {
                    RequestMessageBuilder.getInstance();
                    RequestMessageBuilder.requestPriceStatus();
                    new StringBuilder().append("keep_alive_enabled 2 tryToSendPriceKeepAliveMessage : ").append(currentTime).append(" ").append(diffUpStreamTime).append(" ").append(diffDownStreamTime).append(" ").append(ExtendedApplication.connectTimeoutMs).append(" ").append(ExtendedApplication.readTimeoutMs);
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Returns the live cached map for "EXCHANGE:PRODUCT", or null when no quote for that pair has
     * arrived yet.
     */
    public final HashMap<Integer, String> getCachedQuote(String exchangeCode, String productCode) {
        return this.quoteCache.get(String.format("%s:%s", exchangeCode, productCode));
    }

    public final String getPriceLoginToken() {
        return this.priceLoginToken;
    }

    public final void setPriceLoginToken(String priceLoginToken2) {
        this.priceLoginToken = priceLoginToken2;
    }

    /**
     * Points the price connection at the host and port of the user setting and connects on a
     * background thread, as sendMessage does, since connect() runs the read loop.
     */
    public final void connectTo(String host, int port) {
        setConnectionInfo(host, port);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                connect();
            }
        }).start();
    }

    public static PriceStreamingManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null, without calling the base parser, for lines that parseQuoteLine rejects. Every
     * other path, including filtered quotes and caught exceptions, ends in super.parseResponse.
     */
    @Override
    protected final MessageResult parseResponse(byte[] objectBuffer, int offset, int count) {
        try {
            // The whole received range is decoded as one UTF-8 quote line.
            String data = new String(objectBuffer, offset, count, "UTF-8");
            getClass().getSimpleName();
            HashMap<Integer, String> dataDictNew = parseQuoteLine(data);
            if (dataDictNew == null) {
                return null;
            }
            new StringBuilder().append("Notifi33 : ").append(dataDictNew.get(KEY_DESCRIPTION));

            HashMap<Integer, String> dataDict;
            if (dataDictNew == null) {
                dataDict = null;
            } else {
                String cacheKey = String.format("%s:%s", new Object[]{dataDictNew.get(KEY_EXCHANGE), dataDictNew.get(KEY_PRODUCT_CODE)});
                // Merging keeps fields that the update omits. For example, a cache of {1="10.2",
                // 9="5"} updated with {1="10.3"} becomes {1="10.3", 9="5"}, besides the key
                // fields. The merge happens before the filters below, so quotes that are not
                // posted still refresh the cache.
                dataDict = getCachedQuote(dataDictNew.get(KEY_EXCHANGE), dataDictNew.get(KEY_PRODUCT_CODE));
                if (dataDict != null) {
                    dataDict.putAll(dataDictNew);
                } else {
                    this.quoteCache.put(cacheKey, dataDictNew);
                    dataDict = dataDictNew;
                }
            }
            new StringBuilder().append("Notifi22 : ").append(dataDict.get(KEY_DESCRIPTION));
            try {
                // KEY_FIELD_81 holds one description per app language, separated by '|'
                String[] descriptions = dataDict.get(KEY_FIELD_81).split("\\|");
                // Language 1, 2 or 3 takes the first, second or third part; for example, "A|B|C"
                // under language 2 gives "B". Too few parts or another language keeps the current
                // description. A missing field 81 throws inside this try and also leaves the
                // description unchanged. The new description is written into the cached map
                // itself.
                int currentLanguage = AppLanguage.getInstance().getCurrentAppLangauge();
                if (currentLanguage == 1) {
                    if (descriptions.length > 0) {
                        dataDict.put(KEY_DESCRIPTION, descriptions[0]);
                    }
                } else if (currentLanguage == 2) {
                    if (descriptions.length > 1) {
                        dataDict.put(KEY_DESCRIPTION, descriptions[1]);
                    }
                } else if (currentLanguage == 3 && descriptions.length > 2) {
                    dataDict.put(KEY_DESCRIPTION, descriptions[2]);
                }
            } catch (Throwable t) {
            }
            new StringBuilder().append("Notifi11 : ").append(dataDict.get(KEY_DESCRIPTION));
            String exchangeCode = dataDict.get(KEY_EXCHANGE);
            String productCode = dataDict.get(KEY_PRODUCT_CODE);
            boolean showDelayedQuote = false;
            // While the entitlement is checking or disconnected, an HKEX quote is posted only if
            // its type equals delayedQuoteType. A missing quote type throws, is caught below, and
            // the quote is not posted.
            if (DzhiEntitlement.getInstance().isCheckingOrDisconnected()) {
                showDelayedQuote = true;
            }
            if (showDelayedQuote) {
                String quoteType = dataDict.get(KEY_QUOTE_TYPE);
                if (exchangeCode.equals("HKEX") && !quoteType.equals(delayedQuoteType)) {
                    return super.parseResponse(objectBuffer, offset, count);
                }
            }
            String productKey = String.format("%s:%s", new Object[]{exchangeCode, productCode});
            // Products that the user setting hides from the index bar are cached but never posted.
            if (TradeSessionManager.getInstance().getUserSetting().IsIndexBarHiddenStreamingLanberelProductID(productKey)) {
                return super.parseResponse(objectBuffer, offset, count);
            }
            HashMap<Integer, String> newData = new HashMap<>();
            Message msg = new Message();
            // arg1 0 keeps the listener attached after delivery.
            msg.arg1 = 0;
            msg.obj = new HashMap<>(dataDict);
            msg.what = MSG_PRICE_UPDATE;
            this.handler.sendMessage(msg);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return super.parseResponse(objectBuffer, offset, count);
    }

    /**
     * Shows the price connection error dialog when the user setting enables it, and returns null
     * whatever code is passed.
     */
    @Override
    protected final MessageResult buildErrorReply(int ignored) {
        try {
            if (TradeSessionManager.getInstance().getUserSetting().PriceConnectionErrorPromptEnabled()) {
                UiUtils uiUtils = UiUtils.getInstance();
                ExtendedApplication.getInstance();
                uiUtils.showMessageDialogById(ExtendedApplication.getCurrentActivity(), StringIds.price_connection_error);
            }
        } catch (Throwable ex) {
        }
        return null;
    }

    @Override
    protected final void onConnected() {
        // the login goes ahead of what was queued while disconnected: the server reads it first
        sendMessageFirst(RequestMessageBuilder.getInstance().getPriceLoginRequestMessage());
    }

    /**
     * Splits at the first '=' only, so "12=a=b" gives {"12", "a=b"}; a segment without '=' gives
     * null.
     */
    private static String[] splitKeyValue(String line) {
        try {
            String[] result = new String[2];
            int splitPos = line.indexOf('=');
            if (splitPos == -1) {
                return null;
            }
            result[0] = line.substring(0, splitPos);
            result[1] = line.substring(splitPos + 1);
            return result;
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Reads a tab-separated line: exchange, product code, quote type, then "n=value" fields. For
     * example, "HKEX\t700\tQUOTE\t1=10.5" gives {10000=HKEX, 10001=700, 10002=QUOTE, 1=10.5,
     * 10003=now}. split drops trailing empty segments, so a line with fewer than three real
     * segments, or with the type PRO_CHG, returns null.
     */
    private static HashMap<Integer, String> parseQuoteLine(String line) {
        try {
            String[] segments = line.split("[\\t]");
            if (segments.length < 3 || segments[2].equals("PRO_CHG")) {
                return null;
            }
            HashMap<Integer, String> dataDict = new HashMap<>();
            dataDict.put(KEY_EXCHANGE, segments[0]);
            dataDict.put(KEY_PRODUCT_CODE, segments[1]);
            dataDict.put(KEY_QUOTE_TYPE, segments[2]);
            int i = 3;
            int segments_length = segments.length;
            while (i < segments_length) {
                // Each segment has its own catch, so a key that is not a number skips only that
                // segment; empty segments are skipped before splitting.
                try {
                    if (segments[i].length() > 0) {
                        String[] kv = splitKeyValue(segments[i]);
                        if (kv != null) {
                            dataDict.put(Integer.valueOf(Integer.parseInt(kv[0])), kv[1]);
                        }
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                i++;
            }
            // The timestamp is the device's local time at parse, formatted as yyyy-MM-dd HH:mm:ss.
            String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
            dataDict.put(KEY_TIMESTAMP, timeStr);
            return dataDict;
        } catch (Throwable ex2) {
            return null;
        }
    }

    /**
     * Drops every price registration, then delivers the data after 200 ms as a one-shot, which clears the
     * listener.
     */
    public final void postUpdate(HashMap<Integer, String> data) {
        RequestMessageBuilder.getInstance();
        RequestMessageBuilder.unsubscribeAllPrices();
        HashMap<Integer, String> embedData = new HashMap<>();
        Message msg = new Message();
        msg.arg1 = 1;
        msg.obj = data;
        msg.what = MSG_PRICE_UPDATE;
        this.handler.sendMessageDelayed(msg, 200);
    }

    /**
     * Delivers the map after 50 ms and keeps the listener attached. Like postUpdate, and unlike
     * parseResponse, it posts the caller's map itself rather than a copy.
     */
    public final void postUpdateImmediate(HashMap<Integer, String> data) {
        HashMap<Integer, String> embedData = new HashMap<>();
        Message msg = new Message();
        msg.arg1 = 0;
        msg.obj = data;
        msg.what = MSG_PRICE_UPDATE;
        this.handler.sendMessageDelayed(msg, 50);
    }

    /**
     * Splits on '@' into "exchange,product,detail" entries. An entry without exactly three
     * comma-separated parts becomes a null element, so positions are kept. For example,
     * "HKEX,700,x@bad" gives {spec, null}, and "HKEX,700," has only two parts because split drops
     * the trailing empty one.
     */
    public static ProductSpec[] parseProducts(String source) {
        String[] productList = source.split("\\@");
        ArrayList<ProductSpec> list = new ArrayList<>();
        int index = 0;
        while (true) {
            if (index < productList.length) {
                String[] tokens;
                String productSpecStr = productList[index];
                ProductSpec spec;
                if (productSpecStr == null) {
                    spec = null;
                } else {
                    tokens = productSpecStr.split("\\,");
                    if (tokens.length != 3) {
                        spec = null;
                    } else {
                        spec = new ProductSpec();
                        spec.exchangeCode = tokens[0];
                        spec.productCode = tokens[1];
                        spec.detail = tokens[2];
                    }
                }
                list.add(spec);
                index++;
                continue;
            }
            break;
        }
        ProductSpec[] products = new ProductSpec[list.size()];
        return list.toArray(products);
    }

    @Override
    public final boolean disconnect() {
        new StringBuilder().append("qqqpriceprice disconnectAllPorts").append(this.serverHost).append(" ").append(this.serverPort);
        return super.disconnect();
    }

    /**
     * Returns false without connecting while MobileGatewayPricefeedEnabled is on; a failure while
     * reading the setting counts as off.
     */
    @Override
    public final synchronized boolean connect() {
        boolean skipPriceFeed = false;
        try {
            if (TradeSessionManager.getInstance().getUserSetting() != null && TradeSessionManager.getInstance().getUserSetting().MobileGatewayPricefeedEnabled()) {
                skipPriceFeed = true;
            }
        } catch (Throwable t) {
        }
        if (skipPriceFeed) {
            return false;
        }
        return super.connect();
    }

    /**
     * Only stored here and handed back by the getter; the default is true.
     */
    public final void setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed(boolean allow) {
        this.shouldQuoteScreenAllowProductCodeChangeFromPriceFeed = allow;
    }

    public final boolean shouldQuoteScreenAllowProductCodeChangeFromPriceFeed() {
        return this.shouldQuoteScreenAllowProductCodeChangeFromPriceFeed;
    }
}
