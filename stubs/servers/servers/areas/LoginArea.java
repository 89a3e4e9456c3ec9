// Replacement-server code (test scope): login, second factor, passwords, session resume, keep-alive,
// duplicate login and CME agreements, for the "account" records of the data file:
//   account: code=..; pwd=..; pwd2=<second password>; otp=<one-time code>; name=..; email=..; mobile=..;
//            two_factor=N|E|S|P|T|A; force_change_pwd=Y|N; alert_change_pwd=Y|N; app_mode=Securities|Derivatives;
//            price_entitlement=EX|R|..; cme_agreement_4a=Y|N; cme_agreement_7=Y|N;
//            enable_internet_trading, enable_mobile_trading, pwd_expiry_date (else the "server" record's)
// Mode P asks for three characters of the second password (second_pwd_hints); mode A logs in at once
// and offers to set one up.
package servers.areas;

import java.util.Map;
import java.util.Random;

import servers.Area;
import servers.Handler;
import servers.Msg;
import servers.TradeData;
import servers.TradeServer;

public final class LoginArea implements Area {

    private static final Random RANDOM = new Random();

    @Override
    public void register(final TradeServer server) {
        final TradeData data = server.data;

        server.on("keep_alive", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                return Msg.ok("keep_alive_response", r);
            }
        });

        server.on("client_auth", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                String sessionId = r.get("session_id");
                Map<String, String> acc;
                boolean resumed = false;
                if (sessionId != null && !sessionId.isEmpty()) {
                    acc = data.account(server.accountOfSession(sessionId));
                    if (acc == null) {
                        return Msg.reply("response", r).error("Error.InvalidSession", "Your session has expired. Please log in again.");
                    }
                    resumed = true;
                } else {
                    acc = data.account(r.get("client_acc_code"));
                    if (acc == null || !acc.get("pwd").equals(r.get("pwd"))) {
                        return Msg.reply("response", r).error("Error.InvalidUserOrPassword", "Invalid user or password.");
                    }
                }
                String code = acc.get("code");
                if (!resumed) {
                    // the same account logged in elsewhere is told so, and logs itself out
                    for (TradeServer.Session other : server.snapshot()) {
                        if (other != s && code.equalsIgnoreCase(String.valueOf(other.account))) {
                            other.send(Msg.message("duplicate_login_notification").el("client_acc_id", code));
                            other.account = null;
                        }
                    }
                }
                server.bindSession(s, code);
                String mode = resumed ? "N" : acc.containsKey("two_factor") ? acc.get("two_factor") : "N";
                // activate mode (A) only offers to set up a second password: the login is complete
                s.authenticated = "N".equals(mode) || "A".equals(mode);
                String random = "N".equals(mode) ? null : randomCode();
                s.state.put("random_code", random);
                // second password (P): ask for two of its first six characters and its last or second last
                String hints = "P".equals(mode) ? secondPasswordHints() : null;
                s.state.put("second_pwd_hints", hints);
                Map<String, String> server0 = data.one("server");
                String entitlement = acc.containsKey("price_entitlement") ? acc.get("price_entitlement") : server0.get("price_entitlement");
                if (acc.get("app_mode") != null) {
                    s.send(server.userSetting(s.sessionId, acc.get("app_mode")));
                }
                return Msg.ok("client_auth_response", r)
                        .el("client_acc_code", code)
                        .el("client_acc_type", acc.containsKey("acc_type") ? acc.get("acc_type") : "C")
                        .el("client_acc_name", acc.get("name"))
                        .el("enable_internet_trading", or(acc, server0, "enable_internet_trading"))
                        .el("enable_mobile_trading", or(acc, server0, "enable_mobile_trading"))
                        .el("master_user", code)
                        .el("alert_change_pwd", acc.containsKey("alert_change_pwd") ? acc.get("alert_change_pwd") : "N")
                        .el("force_change_pwd", acc.containsKey("force_change_pwd") ? acc.get("force_change_pwd") : "N")
                        .el("pwd_expiry_date", or(acc, server0, "pwd_expiry_date"))
                        .el("two_factor_mode", mode)
                        .el("random_code", random)
                        .el("second_pwd_hints", hints)
                        .el("last_login_time", TradeData.now())
                        .el("rtquotes", ("," + entitlement).contains(",HKEX|R|") ? "Y" : "N")
                        .el("price_entitlement", entitlement);
            }
        });

        server.on("client_2nd_auth", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Map<String, String> acc = data.account(s.account);
                String token = String.valueOf(r.get("token"));
                String random = String.valueOf(s.state.get("random_code"));
                String mode = acc == null ? "" : String.valueOf(acc.get("two_factor"));
                String expected = acc == null ? null : "P".equals(mode) ? secondPasswordAnswer(acc.get("pwd2"), (String) s.state.get("second_pwd_hints"))
                        : acc.get("otp");
                boolean ok = expected != null && !expected.isEmpty()
                        && (token.equals(random + expected) || token.equals(expected + random));
                if (!ok) {
                    return Msg.reply("client_2nd_auth_response", r).error("Error.Invalid2ndAuth", "Invalid authentication code.");
                }
                if (r.get("reset_pwd") != null) {
                    // the forgotten-password chain: this session may now set the account's password
                    s.state.put("otp_account", acc.get("code"));
                }
                s.authenticated = true;
                return Msg.ok("client_2nd_auth_response", r).el("client_acc_code", acc.get("code"));
            }
        });

        server.on("chg_pwd", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                String code = r.get("client_acc_code") == null || r.get("client_acc_code").isEmpty() ? s.account : r.get("client_acc_code");
                Map<String, String> acc = data.account(code);
                boolean reset = acc != null && acc.get("code").equals(s.state.get("otp_account"));
                if (acc == null || !reset && !acc.get("pwd").equals(r.get("old_pwd"))) {
                    return Msg.reply("response", r).error("Error.InvalidPassword", "The old password is not correct.");
                }
                if (r.get("new_pwd") == null || r.get("new_pwd").length() < 6) {
                    return Msg.reply("response", r).error("Error.PasswordPolicy", "The new password must have at least 6 characters.");
                }
                acc.put("pwd", r.get("new_pwd"));
                acc.put("force_change_pwd", "N");
                acc.put("alert_change_pwd", "N");
                return Msg.ok("response", r).el("message_prompt", "Y".equals(r.get("message_prompt")) ? "Your password has been changed." : null);
            }
        });

        server.on("chg_2nd_pwd", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Map<String, String> acc = data.account(r.get("client_acc_code"));
                if (acc == null || r.get("new_pwd") == null || r.get("new_pwd").isEmpty()) {
                    return Msg.reply("response", r).error("Error.InvalidPassword", "The new second password is not valid.");
                }
                acc.put("pwd2", r.get("new_pwd"));
                return Msg.ok("response", r);
            }
        });

        server.on("reset_pwd", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Map<String, String> acc = data.account(r.get("login_id"));
                if (acc == null || !String.valueOf(acc.get("email")).equalsIgnoreCase(String.valueOf(r.get("email")))) {
                    return Msg.reply("response", r).error("Error.InvalidUser", "The login ID and email do not match our records.");
                }
                return Msg.ok("response", r).el("message_prompt", "A new password has been sent to " + acc.get("email") + ".");
            }
        });

        server.on("pre_auth", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                String random = randomCode();
                s.state.put("random_code", random);
                return Msg.ok("pre_auth_response", r).el("e2ee_sid", s.sessionId)
                        .el("public_key", data.one("server").get("PubKey")).el("random_code", random);
            }
        });

        server.on("resend_otp", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                String random = randomCode();
                s.state.put("random_code", random);
                return Msg.ok("resend_otp_response", r).el("random_code", random);
            }
        });

        server.on("client_info_auth", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Map<String, String> acc = data.account(r.get("client_acc_code"));
                if (acc == null || !String.valueOf(acc.get("mobile")).equals(r.get("mobile"))) {
                    return Msg.reply("client_info_auth_response", r).error("Error.InvalidClientInfo", "The details do not match our records.");
                }
                server.bindSession(s, acc.get("code"));
                String random = randomCode();
                s.state.put("random_code", random);
                return Msg.ok("client_info_auth_response", r).el("random_code", random);
            }
        });

        server.on("user_cme_info_enq", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Map<String, String> acc = data.account(s.account);
                Msg.Out m = Msg.ok("user_cme_info_enq_response", r)
                        .el("agreement_4a", acc == null ? "Y" : acc.containsKey("cme_agreement_4a") ? acc.get("cme_agreement_4a") : "Y")
                        .el("agreement_7", acc == null ? "Y" : acc.containsKey("cme_agreement_7") ? acc.get("cme_agreement_7") : "Y");
                for (Map<String, String> g : data.records("cme_group")) {
                    m.child("product_group").els(g);
                }
                return m;
            }
        });

        server.on("user_cme_agreement_update", new Handler() {
            @Override
            public Msg.Out handle(TradeServer.Session s, Msg.Req r) {
                Map<String, String> acc = data.account(s.account);
                String code = String.valueOf(r.get("agreement_code"));
                if (acc != null) {
                    acc.put(code.contains("7") ? "cme_agreement_7" : "cme_agreement_4a", "Y");
                }
                return Msg.ok("response", r);
            }
        });
    }

    static String randomCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append((char) ('A' + RANDOM.nextInt(26)));
        }
        return sb.toString();
    }

    /** The account's value of key, else the data file's default for all accounts (the server record). */
    static String or(Map<String, String> acc, Map<String, String> server, String key) {
        return acc.containsKey(key) ? acc.get(key) : server.get(key);
    }

    /**
     * The app's second-password dialog reads the digits at indices 1, 3 and 5: two positions (1-6,
     * the first below the second) and 1 for the last character or 2 for the second last.
     */
    static String secondPasswordHints() {
        int first = 1 + RANDOM.nextInt(5);
        int second = first + 1 + RANDOM.nextInt(6 - first);
        return "D" + first + "D" + second + "L" + (1 + RANDOM.nextInt(2));
    }

    /** The characters of the second password the hints ask for, or null when it has too few. */
    static String secondPasswordAnswer(String pwd2, String hints) {
        if (pwd2 == null || hints == null || pwd2.length() < 8) {
            return null;
        }
        int last = pwd2.length() - (hints.charAt(5) - '0');
        return "" + pwd2.charAt(hints.charAt(1) - '1') + pwd2.charAt(hints.charAt(3) - '1') + pwd2.charAt(last);
    }

    /** The reply for requests that need a completed login, or null when the session has one. */
    public static Msg.Out needLogin(TradeServer.Session s, Msg.Req r) {
        if (s.account == null) {
            return Msg.reply("response", r).error("Error.NotLoggedIn", "Please log in first.");
        }
        if (!s.authenticated) {
            return Msg.reply("response", r).error("Error.SecondAuthRequired", "Please complete the second authentication first.");
        }
        String acc = r.get("client_acc_code");
        if (acc != null && !acc.isEmpty() && !acc.equalsIgnoreCase(s.account)) {
            return Msg.reply("response", r).error("Error.InvalidAccount", "This account is not available to you.");
        }
        return null;
    }
}
