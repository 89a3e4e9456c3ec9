/*
 * Manages an HKEX price entitlement obtained from the "DZHI" quote access method.
 * setDZHIPriceQuoteInfo takes a matching method, writes its broker code, host, port and token into
 * the user settings, and starts price streaming. login() then calls the method's login URL and
 * turns the reply into an entitlement string, and it records the session. handleError puts back
 * the login's own entitlement, unsubscribes prices and shows a message. reset() must run before
 * login, because it sets the disabled state and creates the session list that login and
 * checkNewSession use.
 */
package hk.com.lanberel.quote;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.xml.model.price_quote_info_enq_response;
import hk.com.lanberel.xml.model.price_quote_info_enq_response_method;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DzhiEntitlement {
    private static DzhiEntitlement instance = new DzhiEntitlement();
    /**
     * Access methods are taken only when their ivcode equals this value.
     */
    private static String dzhiIvCode = "DZHI";
    /**
     * The last accepted access method; login reads its login URL and md_login from it.
     */
    price_quote_info_enq_response_method currentMethod;
    /**
     * Holds a DzhiState code; it stays 0 until reset(), and in that state login() does nothing.
     */
    private int state;
    /**
     * Session IDs from successful logins, newest last; isLaterSession compares new sessions with
     * the last entry.
     */
    private ArrayList<String> sessions = null;
    /** The login's own price entitlement, given back when DZHI refuses or drops its session. */
    private String loginEntitlement;

    private DzhiEntitlement() {
    }

    public static DzhiEntitlement getInstance() {
        return instance;
    }

    /**
     * Only checkedOk moves to disconnected, which is one of the two states from which login() will
     * try again; other states are left as they are.
     */
    public final void onDisconnected() {
        if (state == DzhiState.checkedOk) {
            state = DzhiState.disconnected;
        }

    }

    /**
     * Applies each matching method in list order, so with several matches the last one ends up as
     * currentMethod and streaming is restarted once per match. Any exception is swallowed.
     */
    public final void setDZHIPriceQuoteInfoFromArray(price_quote_info_enq_response response) {
        try {
            if (response != null) {
                if (response.iv_access_methods != null) {
                    ArrayList<price_quote_info_enq_response_method> methods = response.iv_access_methods;

                    for(int i = 0; i < methods.size(); ++i) {
                        price_quote_info_enq_response_method method = methods.get(i);
                        if (isDzhiMethod(method)) {
                            this.setDZHIPriceQuoteInfo(method);
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }

    }

    public final void setDZHIPriceQuoteInfo(price_quote_info_enq_response_method method) {
        try {
            if (isDzhiMethod(method)) {
                this.currentMethod = method;
                try {
                    // A null or empty broker code leaves the existing QuoteMeterSiteCode in place.
                    if (this.currentMethod.md_brokercode != null && !this.currentMethod.md_brokercode.equals("")) {
                        TradeSessionManager.getInstance().getUserSetting().QuoteMeterSiteCode = this.currentMethod.md_brokercode;
                        (new StringBuilder("------------ overrideWithDZHIEntitlemtnInformation started : ")).append(TradeSessionManager.getInstance().getUserSetting().QuoteMeterSiteCode);
                    }

                    // The connection info is a comma separated list of key=value pairs
                    String[] pairs = this.currentMethod.md_mob_conn_info.split(",");
                    // Built from the comma-separated "key=value" pairs, e.g.
                    // "mpricehost=h,mpriceport=p" gives {mpricehost=h, mpriceport=p}; a later
                    // duplicate key overwrites an earlier one.
                    HashMap<String, String> connInfo = new HashMap<>();
                    if (pairs.length > 0) {
                        for(int i = 0; i < pairs.length; ++i) {
                            // A pair without '=' is skipped, and a value that itself contains '='
                            // keeps only its first part, e.g. "k=a=b" stores "a".
                            String[] keyValue = pairs[i].split("=");
                            if (keyValue.length > 1) {
                                connInfo.put(keyValue[0], keyValue[1]);
                            }
                        }
                    }

                    String host = connInfo.get("mpricehost");
                    String port = connInfo.get("mpriceport");
                    String token = connInfo.get("mpricetoken");
                    // Host, port and token each overwrite the setting only when they are present
                    // and non-empty; otherwise the earlier value stays.
                    if (host != null && !host.equals("")) {
                        TradeSessionManager.getInstance().getUserSetting().PriceAPIHost = host;
                        (new StringBuilder("------------ overrideWithDZHIEntitlemtnInformation started PriceAPIHost : ")).append(TradeSessionManager.getInstance().getUserSetting().PriceAPIHost);
                    }

                    if (port != null && !port.equals("")) {
                        TradeSessionManager.getInstance().getUserSetting().PriceAPIPort = port;
                        (new StringBuilder("------------ overrideWithDZHIEntitlemtnInformation started PriceAPIPort : ")).append(TradeSessionManager.getInstance().getUserSetting().PriceAPIPort);
                    }

                    if (token != null && !token.equals("")) {
                        TradeSessionManager.getInstance().getUserSetting().PriceToken = token;
                        (new StringBuilder("------------ overrideWithDZHIEntitlemtnInformation started PriceToken : ")).append(TradeSessionManager.getInstance().getUserSetting().PriceToken);
                    }

                    // Runs after all settings are written, so streaming connects with the new
                    // host, port and token.
                    TradeSessionManager.getInstance().connectPriceStreaming();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        } catch (Throwable e) {
        }
    }

    /**
     * Returns true only when the state is checkedOk, at least one session is known, and the given
     * session is unknown and sorts later than the newest one. In that case
     * handleError(sessionInvalid) disables the entitlement and returns to the first page.
     */
    public final boolean checkNewSession(String session) {
        boolean replaced = false;
        if (this.state == DzhiState.checkedOk && this.sessions.size() != 0) {
            if (!this.sessions.contains(session) && this.isLaterSession(session)) {
                this.handleError(DzhiErrorCode.sessionInvalid);
                replaced = true;
            }
        }

        return replaced;
    }

    public final boolean isCheckingOrDisconnected() {
        return this.state == DzhiState.checking || this.state == DzhiState.disconnected;
    }

    public final void login() {
        // Runs only from disabled or disconnected, so a call during checking or after
        // checkedDisabled is ignored.
        if (this.currentMethod != null && (this.state == DzhiState.disabled || this.state == DzhiState.disconnected) && this.currentMethod.md_ivcode.equals(dzhiIvCode)) {
            String dzhiLoginURL = this.currentMethod.getDZHILoginURL();
            String.format("dzhiLoginURL : %s", dzhiLoginURL);
            if (dzhiLoginURL != null) {
                try {
                    // The login's own entitlement is captured only on the first attempt. A retry
                    // from disconnected keeps the value from before DZHI replaced it, so
                    // handleError can put it back.
                    if (this.state == DzhiState.disabled) {
                        loginEntitlement = TradeSessionManager.getInstance().getClientAuthResponse().price_entitlement;
                    }
                    // Set before the request is queued, so a second call before the reply arrives
                    // is ignored.
                    this.state = DzhiState.checking;
                    // The callbacks run on OkHttp's threads; a transport failure or a non-2xx
                    // reply both end in handleError(unknown).
                    HttpFetcher.getInstance().enqueueGetWithTimeout(dzhiLoginURL, new Callback() {
                        @Override
                        public final void onFailure(Call call, IOException e) {
                            DzhiEntitlement.this.handleError(DzhiErrorCode.unknown);
                        }

                        @Override
                        public final void onResponse(Call call, Response response) throws IOException {
                            if (!response.isSuccessful()) {
                                response.close();
                                DzhiEntitlement.this.handleError(DzhiErrorCode.unknown);
                            } else {
                                try {
                                    JSONObject object = new JSONObject(new String(response.body().bytes(), "UTF-8"));
                                    // An error of 0 means success. Values 1 to 3 match noQuota,
                                    // quotaExhausted and sessionExpired and are passed on, and any
                                    // other value becomes unknown.
                                    int error = object.getInt("error");
                                    if (error == 0) {
                                        String session = object.getString("session");
                                        JSONArray serviceList = object.getJSONArray("service list");
                                        String expiry = "";
                                        int type = 1;

                                        // Scans the services for the first one of type 2, taking
                                        // its expiry.
                                        for(int i = 0; i < serviceList.length(); ++i) {
                                            JSONObject service = serviceList.getJSONObject(i);
                                            expiry = service.getString("expiry");
                                            type = service.getInt("type");
                                            if (type == 2) {
                                                break;
                                            }
                                        }

                                        // This second scan starts over and stops at the first type
                                        // 0 service. With no type 0, type and expiry end as those
                                        // of the last service, e.g. types [2, 1] leave type 1.
                                        for(int i = 0; i < serviceList.length(); ++i) {
                                            JSONObject service = serviceList.getJSONObject(i);
                                            expiry = service.getString("expiry");
                                            type = service.getInt("type");
                                            if (type == 0) {
                                                break;
                                            }
                                        }

                                        // Type 0 gives an "R" entitlement and type 2 an "S" one,
                                        // e.g. login "u1" with expiry "X" gives "HKEX|R|5|u1|X".
                                        // Type 1, which an empty list also leaves, changes
                                        // nothing.
                                        if (type != 1) {
                                            String entitlement = null;
                                            if (type == 0) {
                                                entitlement = String.format("HKEX|R|5|%s|%s", DzhiEntitlement.this.currentMethod.md_login, expiry);
                                            } else if (type == 2) {
                                                entitlement = String.format("HKEX|S|5|%s|%s", DzhiEntitlement.this.currentMethod.md_login, expiry);
                                            }

                                            if (entitlement != null) {
                                                TradeSessionManager.getInstance().updatePriceEntitlement(entitlement);
                                            }
                                        }

                                        // The session is recorded and the state becomes checkedOk
                                        // even when no entitlement was applied.
                                        DzhiEntitlement.this.sessions.add(session);
                                        DzhiEntitlement.this.state = DzhiState.checkedOk;
                                        return;
                                    }

                                    if (error > 0 && error <= 3) {
                                        DzhiEntitlement.this.handleError(error);
                                    } else {
                                        DzhiEntitlement.this.handleError(DzhiErrorCode.unknown);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DzhiEntitlement.this.handleError(DzhiErrorCode.unknown);
                                }

                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns to disabled with an empty session list and no method; loginEntitlement is kept.
     */
    public final void reset() {
        this.state = DzhiState.disabled;
        this.sessions = new ArrayList<>();
        this.currentMethod = null;
    }

    /**
     * A null method or null ivcode or exchange code throws inside the try and yields false.
     */
    private static boolean isDzhiMethod(price_quote_info_enq_response_method method) {
        boolean isDzhi = false;

        try {
            if (method.md_ivcode.equals(dzhiIvCode) && method.md_exchange_code.equals("HKEX")) {
                isDzhi = true;
            }
        } catch (Throwable e) {
        }

        return isDzhi;
    }

    /**
     * Moves to checkedDisabled, from which login() will not run again until reset(). It then shows
     * the matching text, with the unknown-error text as the default.
     */
    private void handleError(int dzhiErrorCode) {
        state = DzhiState.checkedDisabled;
        String message = ExtendedApplication.getAppContext().getString(AppResources.StringIds.dzhi_error_unknown);
        if (dzhiErrorCode == DzhiErrorCode.noQuota) {
            message = ExtendedApplication.getAppContext().getString(AppResources.StringIds.dzhi_error_no_quota);
        } else if (dzhiErrorCode == DzhiErrorCode.quotaExhausted) {
            message = ExtendedApplication.getAppContext().getString(AppResources.StringIds.dzhi_error_quota_exhausted);
        } else if (dzhiErrorCode == DzhiErrorCode.sessionExpired) {
            message = ExtendedApplication.getAppContext().getString(AppResources.StringIds.dzhi_error_session_expired);
        } else if (dzhiErrorCode == DzhiErrorCode.sessionInvalid) {
            message = ExtendedApplication.getAppContext().getString(AppResources.StringIds.dzhi_error_session_invalid);
        }

        if (message != null && !message.equals("")) {
            UiUtils.getInstance().showMessageDialog(ExtendedApplication.getCurrentActivity(), message);
        }

        // Restores the entitlement captured at the first login and drops every price subscription
        // that used the DZHI entitlement.
        TradeSessionManager.getInstance().updatePriceEntitlement(loginEntitlement);
        RequestMessageBuilder.getInstance();
        RequestMessageBuilder.unsubscribeAllPrices();
        // Only an invalid session navigates to page 0. If the current activity is not a
        // BeforeLoginMainActivity, the cast fails and is only logged.
        if (dzhiErrorCode == DzhiErrorCode.sessionInvalid) {
            try {
                ExtendedApplication.getInstance();
                ((BeforeLoginMainActivity) ExtendedApplication.getCurrentActivity()).goToPage(0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Any code outside DzhiState, including the 0 held before reset(), reads as "UNDEFINED".
     */
    public final String getStateName() {
        String name = "UNDEFINED";
        if (this.state == DzhiState.disabled) {
            name = "DISABLED";
        } else if (this.state == DzhiState.checking) {
            name = "CHECKING";
        } else if (this.state == DzhiState.checkedOk) {
            name = "CHECKED_OK";
        } else if (this.state == DzhiState.disconnected) {
            name = "CHECKED_OK_DISCONNECTED";
        } else if (this.state == DzhiState.checkedDisabled) {
            name = "CHECKED_DISABLED";
        }

        return name;
    }

    /**
     * Compares the first 17 characters of both sessions as strings, e.g. "B…" against "A…" gives
     * true. A new session shorter than 17 characters gets a fixed high default, and a short last
     * session gets a run of zeros. An empty list makes get(-1) throw, and that also yields true.
     */
    private boolean isLaterSession(String session) {
        boolean isLater;
        try {
            String lastSession = this.sessions.get(this.sessions.size() - 1);
            String newPrefix = "2099010101010100";
            String lastPrefix = "0000000000";
            // Only the first 17 characters of the sessions are compared
            if (session.length() >= 17) {
                newPrefix = session.substring(0, 17);
            }

            if (lastSession.length() >= 17) {
                lastPrefix = lastSession.substring(0, 17);
            }

            if (newPrefix.compareTo(lastPrefix) > 0) {
                isLater = true;
            } else {
                isLater = false;
            }

            new StringBuilder("laterSessionThenCurrentSession : ").append(newPrefix).append(" ").append(isLater);
            new StringBuilder("laterSessionThenCurrentSession : ").append(lastPrefix).append(" ").append(isLater);
        } catch (Throwable e) {
            isLater = true;
        }

        return isLater;
    }

    /**
     * Integer codes kept in state; getStateName maps them to labels.
     */
    public static final class DzhiState {
        static int disabled = 1;
        static int checking = 2;
        static int checkedOk = 3;
        static int disconnected = 4;
        static int checkedDisabled = 5;
    }

    /**
     * Codes 1 to 3 come from the login reply's error field, while sessionInvalid is raised only by
     * checkNewSession.
     */
    public static final class DzhiErrorCode {
        static int unknown = 0;
        static int noQuota = 1;
        static int quotaExhausted = 2;
        static int sessionExpired = 3;
        static int sessionInvalid = 10001;
    }
}
