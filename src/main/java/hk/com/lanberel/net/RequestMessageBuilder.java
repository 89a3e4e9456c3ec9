/*
 * Builds the XML requests for the order server and the messages for the price streaming server,
 * then hands each one to the manager that sends it. Nearly every request method follows the same
 * steps: create a RequestPacket, fill fields on its XMLRequestMessage, call buildContent, and send
 * only when that call returns true. Many methods read shared state from the TradeSessionManager
 * singleton, such as the client account code, the client auth response, user settings and
 * entitlements, so those must be in place before the methods run. Price registration works in two
 * stages: queuePriceRegistrations subscribes most products directly and collects HKEX codes for
 * QuoteMeterManager. The singleton registers itself as the usage callback, and onUsageResult then
 * subscribes the HKEX codes or sends usage-tagged requests for them.
 */
package hk.com.lanberel.net;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.quote.DeviceInfo;
import hk.com.lanberel.quote.DzhiEntitlement;
import hk.com.lanberel.quote.QuoteMeterManager;
import hk.com.lanberel.xml.XMLRequestMessage;
import hk.com.lanberel.xml.model.WatchlistEntryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements QuoteMeterManager.UsageCallback so that the singleton can receive the usage results
 * requested in queuePriceRegistrations. Most of the builders are static; only
 * getConnectionLoginRequestMessage, getPriceLoginRequestMessage, queuePriceRegistrations and the
 * callbacks go through the instance.
 */
public final class RequestMessageBuilder implements QuoteMeterManager.UsageCallback {
  /**
   * Created eagerly when the class loads. It is the object that queuePriceRegistrations passes to
   * QuoteMeterManager.setUsageCallback, so usage results come back to onUsageResult on this
   * instance.
   */
  private static final RequestMessageBuilder INSTANCE = new RequestMessageBuilder();

  /**
   * The constructor is private, so getInstance and INSTANCE are the only way to reach the instance
   * methods.
   */
  private RequestMessageBuilder() {
    super();
  }

  public static RequestMessageBuilder getInstance() {
    return INSTANCE;
  }

  /**
   * Builds login request message for connecting to order server
   */
  public final RequestPacket getConnectionLoginRequestMessage() {
    // Unlike the static builders, this method only builds the packet and does not send it. The
    // caller decides where the packet goes.
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "login";
    request.site = "TESTF";
    request.station = "TESTF";
    request.user = "ADMIN";
    request.password = "";
    request.order_recovery = "N";
    request.disable_notification = "N";
    // buildContent decides the result: the filled packet is returned when it succeeds and null is
    // returned otherwise, so callers must check for null before sending.
    if (request_packet.buildContent()) {
      return request_packet;
    }
    return null;
  }

  /**
   * Builds the client auth request message and sends it to the order server
   * to authenticate the session
   */
  public static boolean authenticateSession(String session_id) {
    // Sent with sendRequest rather than sendMessage. requestMgQuote, requestPreAuth,
    // requestResendOtp, requestClientInfoAuth and authenticateClient use the same path. A true
    // result only means the packet was built and handed over, not that the server accepted the
    // session.
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "client_auth";
    request.session_id = session_id;
    request.require_price_entitlement = "Y";
    // The device id is built fresh on each call from DeviceInfo rather than cached here.
    request.site_device_id = DeviceInfo.buildSiteDeviceId();
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendRequest(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds client auth message to authenticate the client from order server
   */
  public static boolean authenticateClient(String client_acc_code, String pwd) {  // 1st auth with client account code and password
    // Returns false without sending anything when buildContent fails. A null client_acc_code
    // throws at the toUpperCase call before any session state is touched.
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "client_auth";
    request.type = "INTERNET";
    // Locale.ENGLISH keeps the upper-casing independent of the device's default locale; for
    // example, a Turkish locale would otherwise map i to a dotted capital. The upper-cased value
    // is the one that is both sent and stored.
    request.client_acc_code = client_acc_code.toUpperCase(java.util.Locale.ENGLISH);
    request.pwd = pwd;
    // The username and password are recorded on the session manager before buildContent runs, so
    // they are stored even when the packet fails to build and nothing is sent.
    TradeSessionManager.getInstance().setLastClientAuthUsername(request.client_acc_code);
    TradeSessionManager.getInstance().setLastClientAuthPassword(request.pwd);
    request.log_login = "N";
    request.master_user = "Y";
    request.require_price_entitlement = "Y";
    request.site_device_id = DeviceInfo.buildSiteDeviceId();
    if (request_packet.buildContent()) {
      // The auth state is reset only after the packet builds and just before it is sent, so a
      // failed build leaves the previous state untouched.
      TradeSessionManager.getInstance().setClientAuthState(TradeSessionManager.ClientAuthState.stateNone);
      TradeSessionManager.getInstance().sendRequest(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds an pg_list request message to request PG List from order server
   */
  public static boolean requestPgList() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "pg_list";
    // The type value is passed through to the server as a fixed literal.
    request.type = "12345";
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a portfolio request message for the current client account
   *
   * @return boolean
   */
  public static boolean requestPortfolio() {
    boolean result = false;
    // Without a client account code nothing is built or sent, and the method returns false. This
    // is the only builder here that checks the account code before building.
    if (TradeSessionManager.getInstance().getClientAccCode() != null) {
      RequestPacket requestPacket = new RequestPacket();
      XMLRequestMessage request = requestPacket.getRequestMessage();
      request.a_type = "portfolio";
      request.show_zero_qty = "Y";
      request.localized_name = "Y";
      request.show_avail_limit_e = "Y";
      request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
      // Any Throwable from the user setting or entitlement lookups is swallowed. In that case
      // hkex_nominal stays unset but the portfolio request is still built and sent. The field is
      // also left unset when securities mode is off.
      try {
        if (TradeSessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
          if (TradeSessionManager.getInstance().hasRealtimeEntitlement("HKEX")) {
            // HKEX realtime
            request.hkex_nominal = "Y";
          } else {
            // HKEX not realtime
            request.hkex_nominal = "N";
          }
        }
      } catch (Throwable e) {
        // ignored
      }
      if (requestPacket.buildContent()) {
        TradeSessionManager.getInstance().sendMessage(requestPacket);
        result = true;
      }
    }
    return result;
  }

  /**
   * Builds a product_master request message to request Product Master from order server
   */
  public static boolean requestProductMaster(String exchange_code) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "product_master";
    request.type = "1";
    request.exchange_code = exchange_code;
    // Asks the server to sort by contract_month in descending order.
    request.sorting = "contract_month DESC";
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Build a reset_pwd request message to request resetting the pwd
   */
  public static boolean requestResetPassword(String login_id, String email) {
    // Uses only the caller's login_id and email and no session state, so it can be called before
    // any client is authenticated.
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "reset_pwd";
    request.type = "INTERNET";
    request.message_prompt = "Y";
    request.login_id = login_id;
    request.email = email;
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a chg_pwd request message to request changing current logging in password
   */
  public static boolean requestChangePassword(String old_pwd, String new_pwd) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "chg_pwd";
    request.type = "INTERNET";
    // Targets the account of the current session; requestChangePasswordForAccount below is the
    // same request with a caller-supplied account code.
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    request.old_pwd = old_pwd;
    request.new_pwd = new_pwd;
    request.message_prompt = "Y";
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a chg_pwd request message to request changing the password of the given account
   */
  public static boolean requestChangePasswordForAccount(String old_pwd, String new_pwd, String client_acc_code) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "chg_pwd";
    request.type = "INTERNET";
    request.client_acc_code = client_acc_code;
    request.old_pwd = old_pwd;
    request.new_pwd = new_pwd;
    request.message_prompt = "Y";
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds an user_cme_info_enq request message to CME information
   */
  public static boolean requestCmeInfo() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "user_cme_info_enq";
    // Reads master_user from the stored client auth response, so that response must exist before
    // this call or the chained call throws.
    request.user_code = TradeSessionManager.getInstance().getClientAuthResponse().master_user;
    if (request_packet.buildContent()) {
      // The wait flag is set only when the packet built, and before sending, so it is already set
      // by the time any reply can arrive.
      TradeSessionManager.getInstance().setShouldWaitForCMEInfo(true);
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds exchange_master request message for exchange codes enquiry
   */
  public static boolean requestExchangeMaster(String input_channel) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "exchange_master";
    // The input channel comes from the caller here, whereas the order enquiries below use a fixed
    // value.
    request.input_channel = input_channel;
    request.show_order_type = "Y";
    request.show_default_order_type = "Y";
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds ccy_enq request message for currency master enquiry
   */
  public static boolean requestCurrencyEnquiry() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "ccy_enq";
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds os_order request message for client orders enquiry
   */
  public static boolean requestOsOrder() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "os_order";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();

    // input_channel is added only when the application-wide flag is on; otherwise the field is
    // omitted from the os_order request.
    if (ExtendedApplication.sendInputChannel) {
      request.input_channel = "I";
    }

    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds client_order request message for client orders enquiry
   */
  public static boolean requestClientOrders() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "client_order";
    request.show_os_order = "Y";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    if (ExtendedApplication.sendInputChannel) {
      request.input_channel = "I";
    }

    // All three values are derived from one timestamp so that they describe the same moment. Each
    // formatter uses the default time zone of the device.
    long cur = new java.util.Date().getTime();
    // oldestAllowedTime is multiplied by 1000 and added to the current millisecond time, so it
    // acts as a signed offset in seconds. For example, a value of -86400 gives the date one day
    // before today.
    request.from_trade_date = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(cur + ExtendedApplication.oldestAllowedTime * 1000L);
    // oneDayMs is also multiplied by 1000 before being added, in the same way as the offset on the
    // previous line.
    request.to_trade_date = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(cur + ExtendedApplication.oneDayMs * 1000L);
    // In this pattern only y, M and d are pattern letters. The nine zeros are copied literally, so
    // the result is the eight date digits followed by nine zeros for the start of that day.
    request.last_timestamp = new java.text.SimpleDateFormat("yyyyMMdd000000000", java.util.Locale.ENGLISH).format(cur + ExtendedApplication.oldestAllowedTime * 1000L);

    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a bank_master request message for bank master enquiry
   */
  public static boolean requestBankMaster() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "bank_master";
    request.type = "D";
    request.internet_enabled = "Y";
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a cash_io request message covering the given number of past days
   */
  public static boolean requestCashIo(int min_day_diff) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "cash_io";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    long cur = new java.util.Date().getTime();
    // Because 86400L is a long, min_day_diff is widened before the multiplication, so the result
    // cannot overflow int. For example, 30 days gives 30 × 86400 × 1000 = 2,592,000,000 ms, which
    // is larger than Integer.MAX_VALUE.
    request.from_trade_date = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(cur - min_day_diff * 86400L * 1000L);
    // to_trade_date is one day after now, so the range runs from min_day_diff days back to
    // tomorrow.
    request.to_trade_date = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(cur + 86400L * 1000L);
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a cash_out request message
   *
   * @return the message number of the request, or null if it could not be built
   */
  public static String requestCashOut(String ccy, String amount, String remark, String bank_code, String bank_acc) {
    String result = null;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "cash_out";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    // The fund checking setting is copied only when it is a non-empty string; otherwise
    // fund_checking is left unset in the request.
    if (!TradeSessionManager.getInstance().getUserSetting().FundCheckingEnabled().equals("")) {
      request.fund_checking = TradeSessionManager.getInstance().getUserSetting().FundCheckingEnabled();
    }
    request.ccy = ccy;
    request.amount = amount;
    request.remark = remark;
    request.bank_code = bank_code;
    request.bank_acc = bank_acc;
    request.enabled_only = "Y";
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      // The message number is read from the request only after buildContent succeeds and the
      // packet is sent. It is null when building fails.
      result = request.a_msgnum;
    }
    return result;
  }

  /**
   * Builds a cash_in request message with a numeric deposit method
   *
   * @return the message number of the request, or null if it could not be built
   */
  public static String requestCashIn(String ccy, String amount, String remark, String bank_acc_id, String module_name, int deposit_method_int) {
    String result = null;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "cash_in";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    request.ccy = ccy;
    request.amount = amount;
    request.remark = remark;
    request.bank_acc_id = bank_acc_id;
    request.module_name = module_name;
    // The deposit method travels here as an int; requestCashInWithReceipt below sends the string
    // form instead.
    request.deposit_method_int = deposit_method_int;
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = request.a_msgnum;
    }
    return result;
  }

  /**
   * Builds a cash_in request message with receipt, deposit method and cheque number
   *
   * @return the message number of the request, or null if it could not be built
   */
  public static String requestCashInWithReceipt(String ccy, String amount, String remark, String bank_acc_id, String receipt, String deposit_method, String cheque_no, String module_name) {
    String result = null;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "cash_in";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    request.ccy = ccy;
    request.amount = amount;
    request.remark = remark;
    request.bank_acc_id = bank_acc_id;
    request.deposit_method = deposit_method;
    request.cheque_no = cheque_no;
    request.receipt = receipt;
    request.module_name = module_name;
    // In this variant the numeric deposit method is forced to zero, and the string deposit_method,
    // the cheque number and the receipt carry the details.
    request.deposit_method_int = 0;
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = request.a_msgnum;
    }
    return result;
  }

  /**
   * Builds ipo_master enquiry request and send it to order server
   */
  public static boolean requestIpoMaster() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "ipo_master";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    long cur = new java.util.Date().getTime();
    // Apart from the yyyy, MM and dd letters, the pattern's digits, space and colons are literal.
    // The result is today's date followed by the fixed time 00:00:01.
    request.close_time = new java.text.SimpleDateFormat("yyyy-MM-dd 00:00:01", java.util.Locale.ENGLISH).format(cur);
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds ipo_enq enquiry request and send it to order server
   */
  public static boolean requestIpoEnquiry() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "ipo_enq";
    // suppress_error is set to Y for both IPO enquiry and cancel requests.
    request.suppress_error = "Y";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    long cur = new java.util.Date().getTime();
    request.close_time = new java.text.SimpleDateFormat("yyyy-MM-dd 00:00:01", java.util.Locale.ENGLISH).format(cur);

    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds an ipo_cancel request message
   */
  public static boolean requestIpoCancel(String exchange_code, String product_code) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "ipo_cancel";
    request.suppress_error = "Y";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    request.exchange_code = exchange_code;
    request.product_code = product_code;

    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a pg_list_tradable request message for the current client account
   */
  public static boolean requestTradablePgList() {
    boolean result = false;
    RequestPacket requestPacket = new RequestPacket();
    XMLRequestMessage requestMessage = requestPacket.getRequestMessage();
    requestMessage.a_type = "pg_list_tradable";
    requestMessage.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    if (requestPacket.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(requestPacket);
      result = true;
    }
    return result;
  }

  /**
   * Builds an ipo_add request message
   */
  public static boolean requestIpoAdd(String exchange_code, String product_code, String qty, String loan_ratio) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "ipo_add";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    request.exchange_code = exchange_code;
    request.product_code = product_code;
    request.qty = qty;
    // qty and loan_ratio are passed on as strings without any checks here.
    request.loan_ratio = loan_ratio;

    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds order_action request message for add order
   */
  public static boolean requestAddOrder(String bs_flag, String exchange_code, String product_code, String order_type, String price, String qty, String order_validity, String trigger_price, String stop_price, String condition_code, String order_expiry_date, String t1Session) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    // The action is carried after the colon in a_type; cancel and update use the same form with
    // their own action names.
    request.a_type = "order_action:Add";
    request.bs_flag = bs_flag;
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    request.exchange_code = exchange_code;
    request.product_code = product_code;
    request.order_type = order_type;
    // create_user is added only when the session has a non-empty user code.
    String user_code = TradeSessionManager.getInstance().getUserCode();
    if (user_code != null && !user_code.equals("")) {
      request.create_user = user_code;
    }

    // Two conditions must both hold for a price to be sent: TradeHelper must treat the order type
    // as a limit type, and the price must be non-empty. Otherwise the price field is left unset.
    if (TradeHelper.getInstance().isLimitType(order_type)) {  // price is only sent for limit-type orders
      if (price != null && price.length() > 0) {
        request.price = price;
      }
    }

    request.qty = qty;
    request.order_validity = order_validity;
    // Comparing from the literal side handles a null t1Session, which falls through to N. Only the
    // exact string Y turns the T1 session on.
    if ("Y".equals(t1Session)) {
      request.t1_session = "Y";
    } else {
      request.t1_session = "N";
    }

    // The optional fields follow one rule: a null or empty argument leaves the field unset rather
    // than sending an empty value.
    if (order_expiry_date != null && order_expiry_date.length() > 0) {
      request.order_expiry_date = order_expiry_date;
    }
    request.input_channel = "I";
    request.enable_price_warning = "N";
    request.enable_approval_warning = "N";
    request.ip_address = DeviceInfo.getIPAddress();

    if (condition_code != null && condition_code.length() > 0) {
      request.condition_code = condition_code;
    }
    if (trigger_price != null && trigger_price.length() > 0) {
      request.trigger_price = trigger_price;
    }
    if (stop_price != null && stop_price.length() > 0) {
      request.stop_price = stop_price;
    }

    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds order_action request message for cancel order
   */
  public static boolean requestCancelOrder(String order_no) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    // The cancel request identifies the order only by order_no plus the session's account code.
    request.a_type = "order_action:Cancel";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    request.ip_address = DeviceInfo.getIPAddress();
    request.order_no = order_no;

    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a mobile_order_action request message to cancel all orders of the client account
   */
  public static boolean requestCancelAllOrders() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    // The prefix here differs from the order_action requests, and the request carries only the
    // account code and the IP address, not a list of orders.
    request.a_type = "mobile_order_action:CancelAllCacc";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    request.ip_address = DeviceInfo.getIPAddress();
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();

    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds order_action request message for moderate order
   */
  public static boolean requestUpdateOrder(String order_no, String price, String qty, String release_datetime, String condition) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "order_action:Update";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    // A null or empty price leaves the price field unset in the update; qty and order_no are
    // always set.
    if (price != null && price.length() > 0) {
      request.price = price;
    }
    request.ip_address = DeviceInfo.getIPAddress();
    request.qty = qty;
    request.order_no = order_no;

    // hold release condition: condition value followed by the release time
    if (condition != null && !condition.equals("")) {
      // The condition is cut to the part before TradeHelper's separator, and release_datetime is
      // then appended with no delimiter. For example, a trimmed value A and a release time 1200
      // give A1200.
      condition = TradeHelper.getInstance().getValueBeforeSeparator(condition);
      condition = String.format("%s%s", condition, release_datetime);
      request.hold_release_condition = condition;
    }

    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds user_cme_agreement_update request message for CME agreement update
   */
  public static boolean requestCmeAgreementUpdate(String agreement_code) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "user_cme_agreement_update";
    // Like requestCmeInfo, this reads master_user from the stored client auth response, which must
    // already exist.
    request.user_code = TradeSessionManager.getInstance().getClientAuthResponse().master_user;
    request.agreement_code = agreement_code;
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Sends a second-factor auth using the account code from the stored client auth response, not
   * the current session account code. The token is derived by that response object from the single
   * code.
   */
  public static boolean requestSecondAuth(String code) {
    boolean result = false;

    RequestPacket requestPacket = new RequestPacket();
    XMLRequestMessage request = requestPacket.getRequestMessage();
    request.a_type = "client_2nd_auth";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAuthResponse().client_acc_code;
    request.type = "INTERNET";
    request.token = TradeSessionManager.getInstance().getClientAuthResponse().getAuthTokenWithCode(code);

    if (requestPacket.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(requestPacket);
      result = true;
    }
    return result;
  }

  /**
   * Works the same way as requestSecondAuth, but the token is derived from two codes.
   */
  public static boolean requestSecondAuthWithCodes(String firstCode, String secondCode) {
    boolean result = false;
    RequestPacket requestPacket = new RequestPacket();
    XMLRequestMessage request = requestPacket.getRequestMessage();
    request.a_type = "client_2nd_auth";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAuthResponse().client_acc_code;
    request.type = "INTERNET";
    request.token = TradeSessionManager.getInstance().getClientAuthResponse().getAuthTokenWithCode(firstCode, secondCode);

    if (requestPacket.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(requestPacket);
      result = true;
    }
    return result;
  }

  /**
   * Unlike the other second-auth requests, the account code comes from the caller, and a reset_pwd
   * value is sent along with the two-code token.
   */
  public static boolean requestSecondAuthWithReset(String firstCode, String secondCode, String resetPwd, String clientAccCode) {
    boolean result = false;
    RequestPacket requestPacket = new RequestPacket();
    XMLRequestMessage request = requestPacket.getRequestMessage();
    request.a_type = "client_2nd_auth";
    request.client_acc_code = clientAccCode;
    request.type = "INTERNET";
    request.token = TradeSessionManager.getInstance().getClientAuthResponse().getAuthTokenWithCode(firstCode, secondCode);
    request.reset_pwd = resetPwd;

    if (requestPacket.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(requestPacket);
      result = true;
    }
    return result;
  }

  /**
   * The account code is taken from the client auth response, so a successful client auth must come
   * first.
   */
  public static boolean requestChangeSecondPassword(String new_pwd) {
    boolean result = false;
    RequestPacket requestPacket = new RequestPacket();
    XMLRequestMessage request = requestPacket.getRequestMessage();
    request.a_type = "chg_2nd_pwd";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAuthResponse().client_acc_code;
    request.new_pwd = new_pwd;
    if (requestPacket.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(requestPacket);
      result = true;
    }
    return result;
  }

  /**
   * Registers the push token for the account in the stored client auth response.
   */
  public static boolean requestPushDeviceRegister(String push_token) {
    boolean result = false;
    RequestPacket requestPacket = new RequestPacket();
    XMLRequestMessage request = requestPacket.getRequestMessage();
    request.a_type = "push_device_register";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAuthResponse().client_acc_code;
    request.push_token = push_token;
    if (requestPacket.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(requestPacket);
      result = true;
    }
    return result;
  }

  /**
   * user_code is always the same literal value; search_keyword is added only when it is non-null.
   */
  public static boolean requestManagedClientAccounts(String search_keyword) {
    boolean result = false;
    RequestPacket requestPacket = new RequestPacket();
    XMLRequestMessage request = requestPacket.getRequestMessage();
    request.a_type = "managed_client_acc_enq";
    request.user_code = "testing";
    if (search_keyword != null) {
      request.search_keyword = search_keyword;
    }
    if (requestPacket.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(requestPacket);
      result = true;
    }
    return result;
  }

  /**
   * search_keyword is always set, even when null, while exchange_code is added only when it is
   * non-null.
   */
  public static boolean requestProductEnquiry(String search_keyword, String exchange_code) {
    boolean result = false;
    RequestPacket requestPacket = new RequestPacket();
    XMLRequestMessage request = requestPacket.getRequestMessage();
    request.a_type = "product_enq";
    request.search_keyword = search_keyword;
    if (exchange_code != null) {
      request.exchange_code = exchange_code;
    }
    if (requestPacket.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(requestPacket);
      result = true;
    }
    return result;
  }

  /**
   * This private helper is called only by requestWatchlistExpiry, which builds the product_ids
   * string.
   */
  private static boolean requestProductExpiryEnquiry(String product_ids) {
    boolean result = false;
    RequestPacket requestPacket = new RequestPacket();
    XMLRequestMessage request = requestPacket.getRequestMessage();
    request.a_type = "product_expiry_enq";
    request.product_ids = product_ids;
    if (requestPacket.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(requestPacket);
      result = true;
    }
    return result;
  }

  /**
   * The product ids are joined as EXCHANGE:PRODUCT pairs separated by commas, and the trailing
   * comma is then removed. For example, entries (HKEX, 1) and (HKEX, 5) give HKEX:1,HKEX:5.
   */
  public static boolean requestWatchlistExpiry(List<WatchlistEntryModel> watchlists) {
    boolean result = false;
    if (watchlists != null) {
      StringBuffer strBuff = new StringBuffer();
      for (WatchlistEntryModel entry : watchlists) {
        strBuff.append(String.format("%s:%s,", entry.exchange_code, entry.product_code));
      }
      // The check stops deleteCharAt from throwing on an empty list. Both an empty list and a null
      // list end up sending an empty product_ids string.
      if (strBuff.length() > 0) {
        strBuff.deleteCharAt(strBuff.length() - 1);
      }
      result = requestProductExpiryEnquiry(strBuff.toString());
    } else {
      result = requestProductExpiryEnquiry("");
    }
    return result;
  }

  /**
   * Build a price_quote_info_enq request message to request prices entitlements
   */
  public static boolean requestPriceQuoteInfo() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "price_quote_info_enq";
    // The client account code is sent as cacc_user_code with user type C.
    request.cacc_user_code = TradeSessionManager.getInstance().getClientAccCode();
    request.cacc_user_type = "C";
    // The timestamp is whole seconds since the epoch, truncated from milliseconds.
    request.time_stamp = Long.toString(System.currentTimeMillis() / 1000);
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Build a CACC remark enq request message to get remark
   */
  public static boolean requestCaccRemark() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "cacc_remark_enq";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Build a exchange_holiday_count request message to get the exchange holiday count
   */
  public static boolean requestExchangeHolidayCount(int day_offset) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "exchange_holiday_count";
    // The caller's int offset is sent as its decimal string, so negative values keep their minus
    // sign.
    request.day_offset = String.valueOf(day_offset);
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a fundhouse_enq request message for fundhouse enquiry
   */
  public static boolean requestFundhouseEnquiry() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "fundhouse_enq";
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds an fund_enq request message to request fund enquiry from order server
   */
  public static boolean requestFundEnquiry() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "fund_enq";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    // is_all_fund is set to Y on every fund enquiry.
    request.is_all_fund = "Y";
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds bond_enq request message for bond enquiry
   */
  public static boolean requestBondEnquiry() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "bond_enq";
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds bond_issuer_enq request message for bond issuer enquiry
   */
  public static boolean requestBondIssuerEnquiry() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "bond_issuer_enq";
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a mg_quote_enq request message for the given product
   */
  public static boolean requestMgQuote(String exchangeCode, String productCode) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "mg_quote_enq";
    request.exchange_code = exchangeCode;
    request.product_code = productCode;
    if (request_packet.buildContent()) {
      // Sent through sendRequest, like the session and pre-auth requests, rather than sendMessage.
      TradeSessionManager.getInstance().sendRequest(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a product_info_enq request message for product info enquiry
   */
  public static boolean requestProductInfo(String exchange_code, String product_code) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "product_info_enq";
    request.exchange_code = exchange_code;
    request.product_code = product_code;
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a pre_auth request message
   */
  public static boolean requestPreAuth(String client_acc_code) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "pre_auth";
    // The account code comes from the caller, not the session, so this can be sent before any
    // session account is set.
    request.client_acc_code = client_acc_code;
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendRequest(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a resend_otp request message
   */
  public static boolean requestResendOtp(String type, String client_acc_code) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "resend_otp";
    // Both the OTP type and the account code come from the caller unchanged.
    request.type = type;
    request.client_acc_code = client_acc_code;
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendRequest(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a client_info_auth request message
   */
  public static boolean requestClientInfoAuth(String type, String client_acc_code, String name_lang, String client_name, String mobile) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    // All five identity fields are copied from the arguments without checks and sent through
    // sendRequest.
    request.a_type = "client_info_auth";
    request.type = type;
    request.client_acc_code = client_acc_code;
    request.name_lang = name_lang;
    request.client_name = client_name;
    request.mobile = mobile;
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendRequest(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds a show_ccy_enq request message
   */
  public static boolean requestShowCurrency(String ccy) {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "show_ccy_enq";
    // Combines the session's account code with the currency requested by the caller.
    request.client_acc_code = TradeSessionManager.getInstance().getClientAccCode();
    request.ccy = ccy;
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  /**
   * Builds the price server login without sending it. It returns null when buildContent fails, so
   * callers must check for null.
   */
  public final LoginMessage getPriceLoginRequestMessage() {
    LoginMessage login_message = new LoginMessage();
    return (login_message.buildContent()) ? login_message : null;
  }

  /**
   * This is the shared unsubscribe path. The use_le and delayed flags are applied before the code
   * string, and all three are set before buildContent runs.
   */
  private static boolean requestPriceUnsubscription(String code_string, boolean use_le, boolean delay) {
    UnregisterMessage unreg_message = new UnregisterMessage();
    unreg_message.setUseLE(use_le);
    unreg_message.setDelayed(delay);
    unreg_message.setCodeString(code_string);
    if (unreg_message.buildContent()) {
      PriceStreamingManager.getInstance().sendMessage(unreg_message);
      return true;
    } else {
      return false;
    }
  }

  /**
   * The same steps as unsubscription, but with a RegisterMessage. It returns false without sending
   * when building fails.
   */
  public static boolean requestPriceSubscription(String code_string, boolean use_le, boolean delay) {
    RegisterMessage reg_message = new RegisterMessage();
    reg_message.setUseLE(use_le);
    reg_message.setDelayed(delay);
    reg_message.setCodeString(code_string);
    if (reg_message.buildContent()) {
      PriceStreamingManager.getInstance().sendMessage(reg_message);
      return true;
    } else {
      return false;
    }
  }

  /**
   * For each product, this method skips the entry, collects it for HKEX usage logging, or
   * subscribes it at once through queuePriceRegistration, with isPrice passed as the use_le flag.
   * After the loop, QuoteMeterManager is always asked for usage, even when no HKEX codes were
   * collected. The method always returns true. A null exchange code in any entry throws at the
   * equals calls.
   */
  public final boolean queuePriceRegistrations(ArrayList<ProductEntry> listProductEntries, boolean isPrice) {
    ArrayList<String> hkexProductCodesForLogUsage = new ArrayList<String>();
    // The snapshot entitlement is checked once before the loop, so every HKEX entry in this call
    // is handled the same way.
    boolean shouldLogUsage = TradeSessionManager.getInstance().hasSnapshotEntitlement("HKEX");

    new StringBuilder("logusage : queuePriceRegisterMessageForExchangeProduct").append(getClass().getSimpleName());

    for (int i = 0; i < listProductEntries.size(); i++) {
      ProductEntry productEntry = listProductEntries.get(i);

      // HKEX products are skipped entirely while DzhiEntitlement is checking or disconnected.
      if (DzhiEntitlement.getInstance().isCheckingOrDisconnected() && productEntry.getExchangeCode().equals("HKEX")) {
        continue;
      }
      if (TradeSessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(productEntry.getExchangeCode())) {
        continue;
      }
      // When the CCOG price setting is off, products that TradeHelper reports as unmapped A-shares
      // are dropped.
      if (!TradeSessionManager.getInstance().getUserSetting().CCOGPriceEnabled() && TradeHelper.getInstance().isUnmappedAShare(productEntry.getExchangeCode(), productEntry.getProductCode())) {
        continue;
      }
      // HKEX products are collected only when the snapshot entitlement is present. Without it,
      // HKEX products are subscribed through queuePriceRegistration like those of any other
      // exchange.
      if (shouldLogUsage && productEntry.getExchangeCode().equals("HKEX")) {
        hkexProductCodesForLogUsage.add(productEntry.getProductCode());
      } else {
        // direct price registration for the other products
        queuePriceRegistration(productEntry.getExchangeCode(), productEntry.getProductCode(), isPrice);
      }
    }
    // Handling for hkex Products logUsage
    int usageType = isPrice ? 1 : 2;
    new StringBuilder("logUsage : ").append(hkexProductCodesForLogUsage.size());

    // The callback must be registered before the request so that the result reaches onUsageResult.
    // Usage type 1 means the call came with isPrice true, and 2 means it came with isPrice false.
    QuoteMeterManager.getInstance().setUsageCallback(this);
    QuoteMeterManager.getInstance().requestUsage(usageType, hkexProductCodesForLogUsage);
    return true;
  }

  /**
   * Returns true both when a subscription is sent and when the product is skipped, so true does
   * not mean a subscription was made. Only a failed build of the subscription message returns
   * false.
   */
  public static boolean queuePriceRegistration(String exchange_code, String product_code, boolean use_le) {
    new StringBuilder("isProductCodeQuoteAccessEnabled : queuePriceRegisterMessage ").append(exchange_code).append(" ").append(product_code);
    // Products without quote access are skipped before any entitlement check.
    if (!TradeSessionManager.getInstance().isProductCodeQuoteAccessEnabled2(exchange_code, product_code)) {
      return true;
    }
    boolean delay = false;
    // HKEX is registered directly while the entitlement is checking or disconnected
    if (!DzhiEntitlement.getInstance().isCheckingOrDisconnected() || !exchange_code.equals("HKEX")) {
      if (TradeSessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchange_code)) {
        return true;
      }
      if (!TradeSessionManager.getInstance().getUserSetting().CCOGPriceEnabled() && TradeHelper.getInstance().isUnmappedAShare(exchange_code, product_code)) {
        return true;
      }
      // Entitlements are checked in order. Realtime keeps delay false and the caller's use_le.
      // Snapshot sends nothing. Delayed sets delay true and forces use_le to false. With none of
      // these, the defaults are used. For example, an exchange with only the delayed entitlement
      // is subscribed with delay true and use_le false.
      if (TradeSessionManager.getInstance().hasRealtimeEntitlement(exchange_code)) {
        delay = false;
      } else if (TradeSessionManager.getInstance().hasSnapshotEntitlement(exchange_code)) {
        return true;
      } else if (TradeSessionManager.getInstance().hasDelayedEntitlement(exchange_code)) {
        delay = true;
        use_le = false;
      }
    }

    // Builds the EXCHANGE:PRODUCT code string. An HKEX product seen while DzhiEntitlement is
    // checking or disconnected reaches this line with delay false and the caller's use_le.
    return requestPriceSubscription(String.format("%s:%s", exchange_code, product_code), use_le, delay);
  }

  public static boolean unsubscribeAllPrices() {
    // Sends three unsubscribe messages for the ***ALL*** code, one for each flag combination that
    // registration uses: plain, use_le, and delayed. Their results are ignored and the method
    // always returns true.
    requestPriceUnsubscription("***ALL***", false, false);
    requestPriceUnsubscription("***ALL***", true, false);
    requestPriceUnsubscription("***ALL***", false, true);
    return true;
  }

  /**
   * Keep-alive for the order server; requestPriceStatus is the matching message for the price
   * streaming server.
   */
  public static boolean requestKeepAlive() {
    boolean result = false;
    RequestPacket request_packet = new RequestPacket();
    XMLRequestMessage request = request_packet.getRequestMessage();
    request.a_type = "keep_alive";
    if (request_packet.buildContent()) {
      TradeSessionManager.getInstance().sendMessage(request_packet);
      result = true;
    }
    return result;
  }

  public static boolean requestPriceStatus() {
    boolean result = false;
    // A KeepAliveMessage is sent through PriceStreamingManager, not the trade session.
    KeepAliveMessage stat_message = new KeepAliveMessage();
    if (stat_message.buildContent()) {
      PriceStreamingManager.getInstance().sendMessage(stat_message);
      result = true;
    }
    return result;
  }

  /**
   * Called by QuoteMeterManager after requestUsage. The requested codes are always subscribed as
   * delayed HKEX prices. The recorded codes either get usage-tagged requests when the result is S,
   * or a delayed subscription otherwise. result must not be null, because equals is called on it
   * before either try block.
   */
  @Override
  public final void onUsageResult(String result, int usageType, ArrayList<String> recordedProductCodes, ArrayList<String> requestedProductCodes) {

    new StringBuilder("logUsageSuccess start : ").append(QuoteMeterManager.getInstance().joinSymbols(recordedProductCodes));
    // Only the exact string S counts as success.
    boolean isLogUsageSuccess = result.equals("S");

    // delayed subscription for the requested codes
    try {
      // The text after the last dot is removed from each code, so 1234.x becomes HKEX:1234. A
      // Throwable stops the remaining iterations of this loop but does not prevent the second loop
      // from running.
      for (int i = 0; i < requestedProductCodes.size(); i++) {
        requestPriceSubscription(String.format("%s:%s", "HKEX", AppUtil.substringBeforeLast(requestedProductCodes.get(i), ".")), false, true);
      }
    } catch (Throwable e) {
      // ignored
    }

    // on success send usage requests, otherwise fall back to delayed subscription
    try {
      for (int i = 0; i < recordedProductCodes.size(); i++) {

        String productCode = AppUtil.substringBeforeLast(recordedProductCodes.get(i), ".");
        String codeString = String.format("%s:%s", "HKEX", productCode);

        if (isLogUsageSuccess) {
          // Usage type 1 increments lastUpdate and any other type increments lastRequest, once for
          // each recorded code.
          if (usageType == 1) {
            QuoteMeterManager.getInstance().lastUpdate++;
          } else {
            QuoteMeterManager.getInstance().lastRequest++;
          }

          // The request carries the usage type and the HKEX entitlement info as its user code. It
          // is sent only if it builds, and the counter above has already been incremented either
          // way.
          RequestMessage requestPrice = new RequestMessage();
          codeString = String.format("%s:%s", "HKEX", productCode);
          requestPrice.setUsageType(usageType);
          requestPrice.setCodeString(codeString);
          requestPrice.setUserCode(TradeSessionManager.getInstance().getEntitlementInfo("HKEX"));
          if (requestPrice.buildContent()) {
            PriceStreamingManager.getInstance().sendMessage(requestPrice);
          }

        } else {
          // price request only
          requestPriceSubscription(codeString, false, true);
        }
      }
      new StringBuilder("logUsageSuccess end : ").append(QuoteMeterManager.getInstance().joinSymbols(recordedProductCodes));
    } catch (Throwable e) {
      // ignored
    }
  }

  /**
   * Usage counts are accepted and ignored here.
   */
  @Override
  public final void onUsageCounts(int realtimeCheckLimit, int byOrderCheckLimit, int totalLimitationCount) {
  }

  /**
   * Exchange code and product code pair for price registration
   */
  public final static class ProductEntry {
    private String exchangeCode;
    private String productCode;

    /**
     * Both values are stored as given, with no checks. A null exchange code is accepted here but
     * throws later in queuePriceRegistrations.
     */
    public ProductEntry(String exchangeCode, String productCode) {
      this.exchangeCode = exchangeCode;
      this.productCode = productCode;
    }

    public final String getExchangeCode() {
      return this.exchangeCode;
    }

    public final String getProductCode() {
      return this.productCode;
    }
  }
}
