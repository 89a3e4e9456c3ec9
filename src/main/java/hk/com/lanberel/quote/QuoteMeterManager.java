/*
 * Tracks HKEX securities quote credit held by a remote quote meter service. requestCreditCheck
 * fetches allocation and usage counts, and parseUsage stores them in the singleton's counters.
 * requestUsage reports requested symbols under a usage type. Replies arrive on OkHttp threads and
 * are passed to the main thread as Runnable tasks, and those tasks call the registered
 * UsageCallback when one is set. The counters hold unsetValue until a parse succeeds, and reset()
 * puts them back.
 */
package hk.com.lanberel.quote;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.net.TradeSessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class QuoteMeterManager {
    /**
     * Marks a counter with no data yet; isQuotaDepleted ignores it, so unknown credit never counts
     * as depleted.
     */
    public static int unsetValue = -9999;
    private static String requestScript = "request.php";
    private static String checkCreditScript = "check_credit.php";
    private static String baseUrl = "http://hk1.dzhintl.com/dzhi_qm/";
    final static QuoteMeterManager instance = new QuoteMeterManager();
    public long lastUpdate;
    public long lastRequest;
    int remaining;
    int availableWithHitLimit;
    int totalAllocated;
    int totalUsed;
    /**
     * Extra allowance added on top of the remaining credit to give availableWithHitLimit.
     */
    private int hitLimit;
    UsageCallback usageCallback = null;

    private QuoteMeterManager() {
        resetFields();
    }

    private void resetFields() {
        remaining = unsetValue;
        availableWithHitLimit = unsetValue;
        totalAllocated = unsetValue;
        totalUsed = unsetValue;
        hitLimit = unsetValue;
    }

    public static QuoteMeterManager getInstance() {
        return instance;
    }

    /**
     * Null, empty, "OK" and "OK1" are not blocked; any other text, e.g. "NO", is.
     */
    public static boolean isQuotaBlocked(String response) {
        return response != null && !response.equals("") && !response.equals("OK") && !response.equals("OK1");
    }

    /**
     * Checks credit only in securities mode with an HKEX snapshot entitlement.
     */
    public final void checkIfEnabled() {
        if (isSecuritiesEnabled()) {
            requestCreditCheck();
        }
    }

    public final void reset() {
        resetFields();
    }

    /**
     * An empty list sends nothing. Each symbol is mapped, given ".HK", and joined with commas,
     * e.g. mapped "A" and "B" give "A.HK,B.HK".
     */
    public final void requestUsage(int usageType, ArrayList<String> symbols) {
        if (symbols.size() > 0) {
            try {
                if (symbols.size() > 0) {
                    // If mapping throws part way, only the symbols mapped before the failure are
                    // sent.
                    ArrayList<String> mappedSymbols = mapSymbols(symbols);

                    for (int i = 0; i < mappedSymbols.size(); ++i) {
                        mappedSymbols.set(i, mappedSymbols.get(i) + ".HK");
                    }

                    String symbolStr = joinWithComma(mappedSymbols);
                    // The URL is baseUrl + script + "?ac=" auth code + "&Usage_Type=" type +
                    // "&symbol=" joined list.
                    String url = String.format("%s%s?ac=%s&Usage_Type=%d&symbol=%s", baseUrl, requestScript, TradeSessionManager.getInstance().getUserSetting().getNVQuoteWebServiceAuthCode(), Integer.valueOf(usageType), symbolStr);

                    try {
                        // The callback keeps usageType so that the result can report which request
                        // it answers.
                        HttpFetcher.getInstance().enqueueGet(url, new UsageRequestCallback(this, usageType));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Any failure while building or queuing the request is only logged, and the counters keep
     * their previous values.
     */
    public final void requestCreditCheck() {
        try {
            String url = String.format("%s%s?ac=%s", baseUrl, checkCreditScript, TradeSessionManager.getInstance().getUserSetting().getNVQuoteWebServiceAuthCode());
            HttpFetcher.getInstance().enqueueGet(url, new CreditCheckCallback(this));
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } catch (Throwable ignored) {
            }
        }

    }

    /**
     * Reads all five values before assigning any, so a missing key leaves the earlier counters
     * unchanged and returns false. Example: allocated 100, usages 10, 20 and 5, hit limit 15 give
     * used 35, remaining 65 and available 80.
     */
    public final boolean parseUsage(JSONObject object) {
        boolean parsed = true;

        try {
            int allocated = Integer.parseInt(object.getString("Total_Allocated"));
            int usage1 = Integer.parseInt(object.getString("Usage_1"));
            int usage2 = Integer.parseInt(object.getString("Usage_2"));
            int usage3 = Integer.parseInt(object.getString("Usage_3"));
            int limit = Integer.parseInt(object.getString("Hit_Limit"));
            this.totalAllocated = allocated;
            this.hitLimit = limit;
            this.totalUsed = usage1 + usage2 + usage3;
            this.remaining = allocated - this.totalUsed;
            this.availableWithHitLimit = allocated - this.totalUsed + this.hitLimit;
        } catch (Throwable e) {
            // All keys present but not numeric: treat the counters as zero
            if (object.has("Total_Allocated") && object.has("Usage_1") && object.has("Usage_2") && object.has("Usage_3") && object.has("Hit_Limit")) {
                this.totalAllocated = 0;
                this.hitLimit = 0;
                this.totalUsed = 0;
                this.remaining = 0;
                this.availableWithHitLimit = 0;
            } else {
                parsed = false;
            }
        }

        return parsed;
    }

    public final boolean isQuotaDepleted() {
        boolean depleted = false;
        // Zero or negative remaining credit is depleted; unsetValue is excluded.
        if (this.remaining != unsetValue && this.remaining <= 0) {
            depleted = true;
        }

        return depleted;
    }

    public static String joinSymbols(ArrayList<String> symbols) {
        return joinWithComma(symbols);
    }

    /**
     * Joins with commas, e.g. ["A", "B"] gives "A,B"; an empty list throws at get(0) and returns
     * "".
     */
    private static String joinWithComma(ArrayList<String> symbols) {
        String joined = "";
        try {
            StringBuffer buffer = new StringBuffer("");
            buffer.append(symbols.get(0));
            for (int i = 1; i < symbols.size(); ++i) {
                buffer.append(",");
                buffer.append(symbols.get(i));
            }
            joined = buffer.toString();
        } catch (Throwable e) {
        }
        return joined;
    }

    private static ArrayList<String> mapSymbols(ArrayList<String> symbols) {
        ArrayList<String> mapped = new ArrayList<String>();
        try {
            for (int i = 0; i < symbols.size(); ++i) {
                TradeHelper.getInstance();
                mapped.add(TradeHelper.padToFiveDigits(symbols.get(i)));
            }
        } catch (Throwable e) {
        }
        return mapped;
    }

    /**
     * Any exception while reading the settings counts as not enabled.
     */
    public static boolean isSecuritiesEnabled() {
        try {
            if (TradeSessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
                return TradeSessionManager.getInstance().hasSnapshotEntitlement("HKEX");
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public final void setUsageCallback(UsageCallback callback) {
        this.usageCallback = callback;
    }

    /**
     * onUsageCounts follows a credit check and onUsageResult follows a usage request; both are
     * called on the main thread.
     */
    public interface UsageCallback {
        void onUsageCounts(int remaining, int totalAllocated, int totalUsed);

        void onUsageResult(String status, int usageType, ArrayList<String> okSymbols, ArrayList<String> failedSymbols);
    }

    static final class UsageRequestCallback implements Callback {
        final QuoteMeterManager manager;
        final int usageType;

        UsageRequestCallback(QuoteMeterManager manager, int usageType) {
            this.manager = manager;
            this.usageType = usageType;
        }

        @Override
        public final void onFailure(Call call, IOException e) {
            ExtendedApplication.getInstance().postOnMainThread(0L, new UsageFailureTask(this));
        }

        @Override
        public final void onResponse(Call call, Response response) throws IOException {
            // On a non-2xx reply the body is closed and no task is posted.
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("Unexpected code " + response);
            } else {
                try {
                    JSONObject object = new JSONObject(new String(response.body().bytes(), "UTF-8"));
                    ArrayList<String> okSymbols = new ArrayList<>();
                    ArrayList<String> failedSymbols = new ArrayList<>();

                    try {
                        Iterator<String> iterator = object.keys();

                        // Each top-level key is a symbol whose object carries a "response"; "OK"
                        // or "OK1" puts it in the ok list and any other text in the failed list. A
                        // key whose value cannot be read is logged and skipped.
                        while (iterator.hasNext()) {
                            try {
                                String symbol = iterator.next();
                                String responseStr = ((JSONObject) object.get(symbol)).getString("response");
                                if (!responseStr.equals("OK") && !responseStr.equals("OK1")) {
                                    new StringBuilder("responseStr : ").append(responseStr).append("1").append(symbol);
                                    failedSymbols.add(symbol);
                                    continue;
                                }
                                new StringBuilder("responseStr : ").append(responseStr).append("0").append(symbol);
                                okSymbols.add(symbol);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    String firstResponse = "";
                    try {
                        // The first ok symbol's response can only be "OK" or "OK1", and with no ok
                        // symbols it is "". isQuotaBlocked treats none of these as blocked.
                        firstResponse = okSymbols.size() > 0 ? object.getJSONObject(okSymbols.get(0)).getString("response") : "";
                    } catch (Throwable e) {
                    }

                    boolean noQuota = QuoteMeterManager.isQuotaBlocked(firstResponse);
                    String status = noQuota ? "D" : "S";
                    new StringBuilder("noQuotaLeftForRequestWithResponseObject ").append(noQuota).append(" ").append(firstResponse);
                    // Checked here and again in the task, because the callback can be cleared
                    // before the main thread runs it.
                    if (manager.usageCallback != null) {
                        ExtendedApplication.getInstance().postOnMainThread(0L, new UsageResultTask(this, status, okSymbols, failedSymbols));
                    }
                } catch (Exception e) {
                    new StringBuilder("checkUsage : QuoteMeterManager ").append(e.getMessage());
                    e.printStackTrace();
                    ExtendedApplication.getInstance().postOnMainThread(0L, new UsageParseErrorTask(this));
                }

            }
        }
    }

    /**
     * Runs on the main thread and passes status, usage type and both symbol lists to the callback.
     */
    static final class UsageResultTask implements Runnable {
        final UsageRequestCallback parent;
        final String status;
        final ArrayList<String> okSymbols;
        final ArrayList<String> failedSymbols;

        UsageResultTask(UsageRequestCallback parent, String status, ArrayList<String> okSymbols, ArrayList<String> failedSymbols) {
            this.parent = parent;
            this.status = status;
            this.okSymbols = okSymbols;
            this.failedSymbols = failedSymbols;
        }

        @Override
        public final void run() {
            if(parent.manager.usageCallback != null) {
                QuoteMeterManager.UsageCallback callback = parent.manager.usageCallback;
                callback.onUsageResult(status, parent.usageType, okSymbols, failedSymbols);
            }

        }
    }

    /**
     * Posted when a usage reply is not valid JSON.
     */
    static final class UsageParseErrorTask implements Runnable {
        final UsageRequestCallback parent;

        UsageParseErrorTask(UsageRequestCallback parent) {
            this.parent = parent;
        }

        @Override
        public final void run() {
            if(parent.manager.usageCallback != null) {
                QuoteMeterManager.UsageCallback callback = parent.manager.usageCallback;
            }

        }
    }

    /**
     * Posted when a usage request fails to reach the server.
     */
    static final class UsageFailureTask implements Runnable {
        final UsageRequestCallback parent;

        UsageFailureTask(UsageRequestCallback parent) {
            this.parent = parent;
        }

        @Override
        public final void run() {
            if(parent.manager.usageCallback != null) {
                QuoteMeterManager.UsageCallback callback = parent.manager.usageCallback;
            }

        }
    }

    /**
     * Parses the check_credit reply into the manager's counters before posting the counts to the
     * main thread.
     */
    static final class CreditCheckCallback implements Callback {
        final QuoteMeterManager manager;

        CreditCheckCallback(QuoteMeterManager manager) {
            this.manager = manager;
        }

        @Override
        public final void onFailure(Call call, IOException e) {
            ExtendedApplication.getInstance().postOnMainThread(0L, new CreditFailureTask(this));
        }

        @Override
        public final void onResponse(Call call, Response response) throws IOException {
            if(!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            } else {
                try {
                    JSONObject object = new JSONObject(new String(response.body().bytes(), "UTF-8"));
                    // When parseUsage returns false because a key is missing, nothing is posted.
                    if(manager.parseUsage(object)) {
                        String status = manager.isQuotaDepleted()?"D":"S";
                        if(manager.usageCallback != null) {
                            ExtendedApplication.getInstance().postOnMainThread(0L, new CreditCountsTask(this, status));
                        }
                    }
                } catch (Exception e) {
                    new StringBuilder("checkUsage : QuoteMeterManager ").append(e.getMessage());
                    e.printStackTrace();
                    ExtendedApplication.getInstance().postOnMainThread(0L, new CreditParseErrorTask(this));
                }

            }
        }
    }

    /**
     * Posted when a credit request fails to reach the server.
     */
    static final class CreditFailureTask implements Runnable {
        final CreditCheckCallback parent;

        CreditFailureTask(CreditCheckCallback parent) {
            this.parent = parent;
        }

        @Override
        public final void run() {
            if(parent.manager.usageCallback != null) {
                QuoteMeterManager.UsageCallback callback = parent.manager.usageCallback;
            }

        }
    }

    static final class CreditCountsTask implements Runnable {
        final CreditCheckCallback parent;
        final String status;

        CreditCountsTask(CreditCheckCallback parent, String status) {
            this.parent = parent;
            this.status = status;
        }

        @Override
        public final void run() {
            if(parent.manager.usageCallback != null) {
                QuoteMeterManager.UsageCallback callback = parent.manager.usageCallback;
                // Reads the counters when the task runs, so a later parse finished first would be
                // the values delivered.
                callback.onUsageCounts(parent.manager.remaining, parent.manager.totalAllocated, parent.manager.totalUsed);
            }

        }
    }

    /**
     * Posted when a credit reply cannot be read as JSON.
     */
    static final class CreditParseErrorTask implements Runnable {
        final CreditCheckCallback parent;

        CreditParseErrorTask(CreditCheckCallback parent) {
            this.parent = parent;
        }

        @Override
        public final void run() {
            if(parent.manager.usageCallback != null) {
                QuoteMeterManager.UsageCallback callback = parent.manager.usageCallback;
            }

        }
    }
}
