/*
 * Keeps one shared trade-server connection and the state of the logged-in session. Outgoing
 * requests go through sendRequest, which holds them in pendingRequests until a
 * connection_session_setting reply arrives; at that point only the login-related requests are
 * sent. Each incoming packet passes through parseResponse in a fixed order: optional Blowfish
 * decryption, optional gunzip, reading the type attribute, and deserialising with the Simple XML
 * Persister. After that come the automatic login retry, status dialogs, and the state updates for
 * that response type. Last, the response is posted to messageHandler, which calls the registered
 * listeners on the main thread. Login state builds up in steps: user_setting, then
 * client_auth_response, which triggers the follow-up enquiries, then ccy_enq_response, which sets
 * initCompleted.
 */
package hk.com.lanberel.net;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.res.AppResources.StringIds;
import hk.com.lanberel.quote.AppSettings;
import hk.com.lanberel.quote.DeviceInfo;
import hk.com.lanberel.quote.DzhiEntitlement;
import hk.com.lanberel.quote.ProductMasterCache;
import hk.com.lanberel.quote.QuoteMeterManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.quote.WatchlistManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.xml.XMLRequestMessage;
import hk.com.lanberel.xml.model.AHMapping;
import hk.com.lanberel.xml.model.WatchlistModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.bank_master_enq_response;
import hk.com.lanberel.xml.model.bond_enq_response;
import hk.com.lanberel.xml.model.bond_enq_response_item;
import hk.com.lanberel.xml.model.bond_issuer_enq_response;
import hk.com.lanberel.xml.model.bond_issuer_enq_response_item;
import hk.com.lanberel.xml.model.bondtradedetails_enq_response;
import hk.com.lanberel.xml.model.cacc_remark_enq_response;
import hk.com.lanberel.xml.model.cash_io_enq_response;
import hk.com.lanberel.xml.model.ccy_enq_response;
import hk.com.lanberel.xml.model.ccy_enq_response_currency;
import hk.com.lanberel.xml.model.client_2nd_auth_response;
import hk.com.lanberel.xml.model.client_auth_response;
import hk.com.lanberel.xml.model.client_auth_session_response;
import hk.com.lanberel.xml.model.client_bank_acc_enq_response;
import hk.com.lanberel.xml.model.client_info_auth_response;
import hk.com.lanberel.xml.model.client_ipo_enq_response;
import hk.com.lanberel.xml.model.clientbondtrade_enq_response;
import hk.com.lanberel.xml.model.clientfeerate_enq_response;
import hk.com.lanberel.xml.model.clientfundholding_enq_response;
import hk.com.lanberel.xml.model.clientfundtrade_enq_response;
import hk.com.lanberel.xml.model.connection_session_setting_response;
import hk.com.lanberel.xml.model.data_to_sign_response;
import hk.com.lanberel.xml.model.device_check_register_response;
import hk.com.lanberel.xml.model.device_client_auth_response;
import hk.com.lanberel.xml.model.device_register_response;
import hk.com.lanberel.xml.model.device_unregister_response;
import hk.com.lanberel.xml.model.duplicate_login_notification;
import hk.com.lanberel.xml.model.eid_auth_response;
import hk.com.lanberel.xml.model.etnet_token_enq_response;
import hk.com.lanberel.xml.model.exchange_holiday_count_response;
import hk.com.lanberel.xml.model.exchange_master_response;
import hk.com.lanberel.xml.model.fund_enq_response;
import hk.com.lanberel.xml.model.fund_enq_response_item;
import hk.com.lanberel.xml.model.fundhouse_enq_response;
import hk.com.lanberel.xml.model.fundhouse_enq_response_item;
import hk.com.lanberel.xml.model.fundmartetdatainfo_enq_response;
import hk.com.lanberel.xml.model.fundtradedetails_enq_response;
import hk.com.lanberel.xml.model.gen_mobile_daily_statement_enq_response;
import hk.com.lanberel.xml.model.gen_mobile_monthly_statement_enq_response;
import hk.com.lanberel.xml.model.id_value_response;
import hk.com.lanberel.xml.model.ipo_master_enq_response;
import hk.com.lanberel.xml.model.logout_log_enq_response;
import hk.com.lanberel.xml.model.market_data_login_notification;
import hk.com.lanberel.xml.model.mg_quote_enq_response;
import hk.com.lanberel.xml.model.mobile_daily_statement_enq_response;
import hk.com.lanberel.xml.model.mobile_monthly_statement_enq_response;
import hk.com.lanberel.xml.model.order_response;
import hk.com.lanberel.xml.model.order_trade_notification_response;
import hk.com.lanberel.xml.model.pg_list_response;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.pre_auth_response;
import hk.com.lanberel.xml.model.price_quote_info_enq_response;
import hk.com.lanberel.xml.model.product_info_enq_response;
import hk.com.lanberel.xml.model.product_lite_response;
import hk.com.lanberel.xml.model.product_master_response;
import hk.com.lanberel.xml.model.resend_otp_response;
import hk.com.lanberel.xml.model.response;
import hk.com.lanberel.xml.model.show_ccy_enq_response;
import hk.com.lanberel.xml.model.user_cme_info_enq_response;
import hk.com.lanberel.xml.model.user_setting_response;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Extends TradeConnection, which owns the socket, the keep-alive timer and the upstream/downstream
 * timestamps. This class overrides connect, parseResponse, buildErrorReply, onConnected,
 * onKeepAliveTick and disconnect to add the trade-session behaviour.
 */
public final class TradeSessionManager extends
		hk.com.lanberel.net.TradeConnection {
	/**
	 * Created eagerly when the class loads. getInstance returns it, and the entitlement fallbacks,
	 * endSession and the client_auth_response handling all reach the session through it.
	 */
	private static final TradeSessionManager instance = new TradeSessionManager();

	/**
	 * Set by callers through the setters and read only when the server rejects a login.
	 * parseResponse then resends a client_auth with these values in the other login mode. reset
	 * does not clear them.
	 */
	private String lastClientAuthUsername = "";
	private String lastClientAuthPassword = "";

	/**
	 * Tracks the alternate-mode login retry. stateLoggedIn means a retry has been sent in the
	 * toggled mode. stateNone means no retry is outstanding, so another rejection may trigger one.
	 */
	public static final class ClientAuthState {
		public static int stateNone = 1;
		public static int stateLoggedIn = 2;
	}

	/**
	 * Set to stateLoggedIn right after the retry is sent, which prevents a second automatic retry.
	 * The connection-lost handler toggles loginMode back when it finds stateLoggedIn, and then
	 * resets this field to stateNone.
	 */
	private int clientAuthState = ClientAuthState.stateNone;

	/**
	 * A null value means no session setting has arrived on the current connection, and sendRequest
	 * queues requests while it is null. disconnect sets it back to null.
	 */
	private connection_session_setting_response connectionSessionSetting = null;
	/**
	 * A FIFO of requests made before the session setting arrived. The connection_session_setting
	 * handler empties it from the front. reset replaces it with a new empty list, which drops
	 * anything still waiting.
	 */
	private List<ProtocolMessage> pendingRequests = null;

	/**
	 * Text of the last order or trade toast shown. An identical notification that arrives next is
	 * not shown again.
	 */
	private String lastOrderMessage = "";
	private String statusText = "";

	/**
	 * Set from bank_master_response and client_bank_acc_response, and cleared by reset.
	 */
	private bank_master_enq_response bankMaster = null;
	private client_bank_acc_enq_response clientBankAccount = null;
	/**
	 * Stored from cacc_remark_enq_response. If present, its price entitlements override those
	 * parsed from the client auth response with the same exchange key.
	 */
	private cacc_remark_enq_response caccRemarkEnqResponse = null;

	/**
	 * productGroup comes from pg_list_response. tradableProductGroup comes from
	 * pg_list_tradable_response, which is only requested in derivatives mode.
	 */
	private pg_list_response productGroup = null;
	private pg_list_response tradableProductGroup = null;

	/**
	 * Set to false by reset and again when client_auth_response is handled. Set to true only when
	 * ccy_enq_response arrives, even if that reply carries no currency list.
	 */
	private boolean initCompleted = false;
	/**
	 * Cleared by reset, by client_auth_response when no CME info request is made, and by
	 * user_cme_info_enq_response.
	 */
	private boolean shouldWaitForCMEInfo = false;
	/**
	 * A non-empty value is what isLoggedIn tests. It is filled from client_auth_response and
	 * compared against duplicate-login and market-data-login notifications.
	 */
	private String clientAccCode = "";
	/**
	 * Falls back to the account code when the auth response has no name. Used in the
	 * duplicate-login message.
	 */
	private String clientAccName = "";
	private String userCode = "";
	/**
	 * When non-null, every incoming packet is first passed to AppUtil.decryptBlowfish, regardless
	 * of the key's value.
	 */
	protected String encryptionKey;

	/**
	 * Must be stored before client_auth_response arrives. If it is null, that response is passed
	 * straight to the base class with no follow-up requests and no callback delivery.
	 */
	private user_setting_response userSetting = null;
	/**
	 * The price_entitlement string held here is what parsePriceEntitlementMap reads, and
	 * updatePriceEntitlement overwrites it.
	 */
	private client_auth_response clientAuthResponse = null;
	private client_2nd_auth_response client2ndAuthResponse = null;
	private pre_auth_response preAuthResponse = null;
	private ccy_enq_response currencyResponse = null;

	/**
	 * Taken from user_setting. reset leaves it in place, so onConnected can re-authenticate after
	 * a reconnect while still logged in.
	 */
	private String sessionId;

	/**
	 * Public fields filled by their matching responses and cleared by reset. userCMEInfo is only
	 * requested in derivatives mode for master users.
	 */
	public user_cme_info_enq_response userCMEInfo;
	public exchange_master_response exchangeMaster;
	public exchange_holiday_count_response exchangeHolidayCount;

	/**
	 * Filled by the fund and bond enquiry replies, and not touched by reset. fundList and bondList
	 * become empty lists when the reply has no items; fundHouseList and bondIssuerList are stored
	 * as received and may be null.
	 */
	private List<fundhouse_enq_response_item> fundHouseList;
	private List<fund_enq_response_item> fundList;
    private List<bond_issuer_enq_response_item>  bondIssuerList;
    private List<bond_enq_response_item> bondList;

	public final List<fundhouse_enq_response_item> getFundHouseList() {
		return fundHouseList;
	}

	public final List<fund_enq_response_item> getFundList() {
		return fundList;
	}

    public final List<bond_issuer_enq_response_item> getBondIssuerList() {
        return bondIssuerList;
    }

    public final List<bond_enq_response_item> getBondList() {
        return bondList;
    }



	/**
	 * Sets the default host and port, a Persister for XML, and both timeouts on the base
	 * connection, then runs reset. reset also resets the QuoteMeterManager and DzhiEntitlement
	 * singletons, so those classes are touched whenever this one is constructed.
	 */
	public TradeSessionManager() {
        this.serverHost = "trade-server.example";
        this.serverPort = 28120;

		this.serializer = new Persister();
		this.automaticTimeout = 15;
		this.soTimeout = 15;

		this.pendingRequests = new ArrayList<ProtocolMessage>();
		this.connectionSessionSetting = null;

		this.reset();
	}

	/**
	 * Expects one of the ClientAuthState values. Setting stateLoggedIn blocks the next automatic
	 * login retry.
	 */
	public final void setClientAuthState(int paramInt) {
		this.clientAuthState = paramInt;
	}

	public final void setLastClientAuthUsername(String value) {
		lastClientAuthUsername = value;
	}

	public final void setLastClientAuthPassword(String value) {
		lastClientAuthPassword = value;
	}

	public final connection_session_setting_response getConnectionSessionSetting() {
		return connectionSessionSetting;
	}

	public final cacc_remark_enq_response getCaccRemarkEnqResponse() {
		return caccRemarkEnqResponse;
	}

	public final void setProductGroup(pg_list_response productGroup) {
		this.productGroup = productGroup;
	}

	public final pg_list_response getProductGroup() {
		return this.productGroup;
	}

	public final void setTradableProductGroup(pg_list_response productGroup) {
		this.tradableProductGroup = productGroup;
	}

	public final pg_list_response getTradableProductGroup() {
		return this.tradableProductGroup;
	}

	public final void setBankMaster(bank_master_enq_response paramBankMaster) {
		this.bankMaster = paramBankMaster;
	}

	public final bank_master_enq_response getBankMaster() {
		return this.bankMaster;
	}

	public final void setClientBankAccount(
			client_bank_acc_enq_response paramClientBankAccount) {
		this.clientBankAccount = paramClientBankAccount;
	}

	public final client_bank_acc_enq_response getClientBankAccount() {
		return this.clientBankAccount;
	}


	public final boolean getShouldWaitForCMEInfo() {
		return shouldWaitForCMEInfo;
	}

	public final void setShouldWaitForCMEInfo(boolean shouldWait) {
		shouldWaitForCMEInfo = shouldWait;
	}

	public final boolean isInitCompleted() {
		return initCompleted;
	}

	public final user_cme_info_enq_response getUserCMEInfo() {
		return userCMEInfo;
	}

	public final exchange_master_response getExchangeMaster() {
		return this.exchangeMaster;
	}

	public final exchange_holiday_count_response getExchangeHolidayCount() {
		return this.exchangeHolidayCount;
	}

	public final void setEncryptionKey(String value) {
		encryptionKey = value;
	}

	/**
	 * Returns "" for a missing key. parseResponse decides whether to decrypt by checking the field
	 * itself for null, not by calling this getter.
	 */
	public final String getEncryptionKey() {
		if (encryptionKey != null) {
			return encryptionKey;
		}
		return "";
	}

	/**
	 * Clears the per-login data: the pending queue, bank data, init flags, account identity,
	 * currency, CME, exchange, user setting, auth responses and product groups. It also resets the
	 * quote meter and DzhiEntitlement. Clearing clientAccCode makes isLoggedIn false. It leaves
	 * sessionId, the fund and bond lists, the encryption key, the stored credentials and the
	 * callbacks as they are.
	 */
	private void reset() {
		pendingRequests = new ArrayList<ProtocolMessage>();

		setBankMaster(null);
		setClientBankAccount(null);

		initCompleted = false;
		setShouldWaitForCMEInfo(false);

		QuoteMeterManager.getInstance().reset();
		hk.com.lanberel.quote.DzhiEntitlement.getInstance().reset();

		clientAccCode = "";
		clientAccName = "";
		userCode = "";

		currencyResponse = null;
		userCMEInfo = null;
		exchangeMaster = null;
		exchangeHolidayCount = null;
		userSetting = null;
		clientAuthResponse = null;
		client2ndAuthResponse = null;

		productGroup = null;
		tradableProductGroup = null;
		caccRemarkEnqResponse = null;
	}

	/**
	 * Clears state before disconnecting. The trade disconnect also sets connectionSessionSetting
	 * to null, and the price stream is closed as well.
	 */
	public final void endSession() {
		reset();

		TradeSessionManager.getInstance().disconnect();

		PriceStreamingManager.getInstance().disconnect();
	}

	public final String getUserCode() {
		return this.userCode;
	}

	public final String getClientAccName() {
		return this.clientAccName;
	}

	public final String getClientAccCode() {
		return this.clientAccCode;
	}

	public final void setClientAccCode(String value) {
		this.clientAccCode = value;
	}

	/**
	 * Reading currency from a null currencyResponse throws, and that is caught here. In that case
	 * the method returns a new empty list, so callers can loop without checking for null.
	 */
	public final List<ccy_enq_response_currency> getCurrencyList() {

		try {
			return currencyResponse.currency;
		} catch (Throwable localException) {
		}
		return new ArrayList<ccy_enq_response_currency>();
	}

	public final Context getUIContext() {
		return uiContext;
	}

	public final ResponseListener getCallback() {
		return callback;
	}

	public final ResponseListener getSecondCallback() {
		return secondCallback;
	}

	/**
	 * This activity is where parseResponse hides the progress indicator and shows error and prompt
	 * dialogs. With null, those UI steps are skipped.
	 */
	public final void setUIContext(ExtendedActivity obj) {
		this.uiContext = obj;
	}

	/**
	 * callback receives each parsed response together with its type argument. The second, third
	 * and logout listeners receive the same response with a null request and -1.
	 */
	public final void setCallback(
			ResponseListener obj) {
		this.callback = obj;
	}

	public final void setSecondCallback(
			hk.com.lanberel.net.ResponseListener obj) {
		this.secondCallback = obj;
	}

	public final void setThirdCallback(
			hk.com.lanberel.net.ResponseListener obj) {
		this.thirdCallback = obj;
	}

	public final void setLogoutCallback(
			hk.com.lanberel.net.ResponseListener obj) {
		this.logoutCallback = obj;
	}

	private ExtendedActivity uiContext = null;
	private ResponseListener callback = null;
	private ResponseListener secondCallback = null;
	private ResponseListener thirdCallback = null;
	private ResponseListener logoutCallback = null;
	private Serializer serializer = null;

	/**
	 * Runs only when the app enables keep-alive and an account is logged in. A keep-alive is sent
	 * only if both idle times have passed their limits. For example, with both limits at 30000 ms,
	 * 40 s since the last send and 20 s since the last receive, nothing is sent, because the
	 * downstream side is still too recent. Any exception is swallowed so the timer keeps running.
	 */
	@Override
	void onKeepAliveTick() {
		if (ExtendedApplication.keepAliveEnabled) {
			try {
				System.out
						.println("keep_alive_enabled 2 tryToSendTradeKeepAliveMessage : "
								+ isLoggedIn());

				if (isLoggedIn()) {

					System.out
							.println("keep_alive_enabled 2-1 tryToSendTradeKeepAliveMessage : "
									+ isLoggedIn());

					long t = System.currentTimeMillis();

					long lastUpStreamDeltaTime = t - getLastUpStreamTime();
					long lastDownStreamDeltaTime = t - getLastDownStreamTime();

					System.out
							.println("keep_alive_enabled 2-3 tryToSendTradeKeepAliveMessage : "
									+ getLastUpStreamTime());
					System.out
							.println("keep_alive_enabled 2-4 tryToSendTradeKeepAliveMessage : "
									+ getLastDownStreamTime());
					System.out
							.println("keep_alive_enabled 2-5 tryToSendTradeKeepAliveMessage : "
									+ ExtendedApplication.connectTimeoutMs);
					System.out
							.println("keep_alive_enabled 2-6 tryToSendTradeKeepAliveMessage : "
									+ ExtendedApplication.readTimeoutMs);

					// send a keep alive only when both directions have been idle long enough
					if (lastUpStreamDeltaTime >= ExtendedApplication.connectTimeoutMs
							&& lastDownStreamDeltaTime >= ExtendedApplication.readTimeoutMs) {

						// Builds the keep-alive through RequestMessageBuilder. The resulting
						// traffic updates the timestamps, which stops the next tick from sending
						// again straight away.
						RequestMessageBuilder.getInstance().requestKeepAlive();

						System.out
								.println("keep_alive_enabled 2 tryToSendTradeKeepAliveMessage : "
										+ t
										+ " "
										+ lastUpStreamDeltaTime
										+ " "
										+ lastDownStreamDeltaTime
										+ " "
										+ ExtendedApplication.connectTimeoutMs
										+ " "
										+ ExtendedApplication.readTimeoutMs);
					}
				}

			} catch (Throwable th) {

			}
		}
	}

	/**
	 * Copies the application's trade SSL flag onto the connection before each connect, so a change
	 * to that flag applies from the next connect onward.
	 */
	@Override
	public final boolean connect() {
		this.setShouldSSLSupported( ExtendedApplication.getInstance().tradeSSLSupported );
		return super.connect();

	}

	public static TradeSessionManager getInstance() {
		return instance;
	}

	/**
	 * Works on a local view (b, offset, length) that decryption and gunzip may replace with a
	 * fresh array covering offset 0 to b.length. Every exit, including early returns, hands the
	 * current view to the base parseResponse. The only exception is a public-key mismatch, which
	 * returns null after building an error reply.
	 */
	@Override
	protected final MessageResult parseResponse(byte[] paramArrayOfByte,
			int paramInt1, int paramInt2) {

		byte[] b = paramArrayOfByte;
		int offset = paramInt1;
		int length = paramInt2;

		try {
			System.out.println("encryption : _byte_received "
					+ paramArrayOfByte.length
					+ " " + paramInt1 + " " + paramInt2);

			// On successful decryption, the whole decrypted array becomes the view. If decryption
			// returns null, the original bytes are kept with their original offset and length. If
			// it throws, the raw packet goes to the base class without any XML handling.
			if (encryptionKey != null) {

				b = AppUtil.decryptBlowfish(paramArrayOfByte, paramInt1,
						paramInt2);

				if (b != null) {
					offset = 0;
					length = b.length;
				} else {
					b = paramArrayOfByte;
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
			return super.parseResponse(paramArrayOfByte, paramInt1, paramInt2);
		}

		String _headerString;
		String _responseType;
		ByteArrayInputStream inputStream;

		try {
			if (ExtendedApplication.compressionSupported) {
				// compression

				if (AppUtil.isGzipped(b)) {
					// The ratio is compressed size over uncompressed size. For example, 400 bytes
					// that gunzip to 1000 give a rate of 40 and a saving of 60%. Only the log line
					// uses this value.
					int originalLength = b.length;

					b = AppUtil.gunzip(b);

					if (b != null) {
						double rate = (double) originalLength / b.length * 100;
						double dataSavedRate = 100 - rate;

						if (dataSavedRate > 0) {
							System.out
									.println(String
											.format("compressionSupported %d %d  : data saved %.2f %% ",
													originalLength, b.length,
													dataSavedRate));
						} else {
							System.out
									.println(String
											.format("compressionSupported %d %d  : data can not saved %.2f %% ",
													originalLength, b.length,
													dataSavedRate));
						}
						offset = 0;
						length = b.length;
					}
				}
			}

			// Only the first 1024 bytes are decoded to find the type, so the type attribute must
			// appear within that prefix.
			if (length > 1024) {
				_headerString = new String(b, 0, 1024, "UTF-8");
			} else {
				_headerString = new String(b, 0, length, "UTF-8");
			}

			System.out.println("_headerString _responseType : " + b.length
					+ " : " + length + " : " + _headerString);

			// the response type is the value of the first type="..." attribute
			int i = _headerString.indexOf("type=\"");

			// Worked example: for a header like <x type="ccy_enq_response" ...>, i points at the
			// start of type=", the value starts six characters later, and j is the next quote, so
			// the type is ccy_enq_response. A missing attribute or closing quote leaves the type
			// null.
			if (i == -1) {
				_responseType = null;
			} else {
				int j = _headerString
						.indexOf("\"", i + "type=\"".length());

				if (j == -1) {
					_responseType = null;
				} else {
					System.out.println("getResponseTypeString : " + i + " "
							+ j + " "
							+ _headerString.substring(i + "type=\"".length(), j));
					_responseType = _headerString.substring(
							i + "type=\"".length(), j);
				}
			}

			System.out.println("XMLApiResponseMessage _headerString _responseType : "
					+ b.length + " : " + length + " : " + _responseType);

			// Packets with no type, and keep-alive replies, skip deserialisation, dialogs and
			// listeners, and go only to the base handling.
			if (_responseType == null) {
				return super.parseResponse(b, offset, length);
			}

			if (_responseType.equals("keep_alive_response")) { // keep alive
				return super.parseResponse(b, offset, length);
			}

			// connection_session_setting and user_setting leave the progress indicator showing.
			// Every other typed response hides it.
			if (this.uiContext != null) {
				if (_responseType.equals("connection_session_setting")
						|| _responseType.equals("user_setting")) {

				} else {
					this.uiContext.hideProgress();
				}
			}

			// The stream covers the same slice as the current view, so the Persister reads the
			// decrypted or unzipped bytes.
			inputStream = new ByteArrayInputStream(b, offset, length);

		} catch (Throwable th) {
			th.printStackTrace();
			return super.parseResponse(b, offset, length);
		}

		XMLApiResponseMessage message = null;

		// Each type string selects a model class, and unknown types fall back to the generic
		// response class. Some classes serve several types, for example order_response for both
		// order replies and product_lite_response for both product enquiries. If read or validate
		// throws, the trace is printed and message keeps the value it had, possibly null. Each
		// later stage has its own try, so processing continues.
		try {

			if (_responseType.equals("os_order_response")) {

				message = this.serializer.read(order_response.class,
						inputStream);
			} else if (_responseType.equals("user_setting")) {
				message = this.serializer.read(user_setting_response.class,
						inputStream);

			} else if (_responseType.equals("connection_session_setting")) {

				message = this.serializer.read(
						connection_session_setting_response.class,
						inputStream);

			} else if (_responseType.equals("client_order_response")) {

				message = this.serializer.read(order_response.class,
						inputStream);

			} else if (_responseType.equals("response")
					|| _responseType.equals("force_logout_notification")) {
				message = this.serializer.read(response.class, inputStream);

			} else if (_responseType.equals("ccy_enq_response")) {
				message = this.serializer.read(ccy_enq_response.class,
						inputStream);
			} else if (_responseType.equals("user_cme_info_enq_response")) {

				message = this.serializer.read(user_cme_info_enq_response.class,
						inputStream);

			} else if (_responseType.equals("exchange_master_response")) {

				message = this.serializer.read(exchange_master_response.class,
						inputStream);
			} else if (_responseType.equals("order_notification")
					|| _responseType.equals("trade_notification")) {
				message = this.serializer.read(
						order_trade_notification_response.class, inputStream);
			} else if (_responseType.equals("client_auth_response")) {
				message = this.serializer.read(client_auth_response.class,
						inputStream);
			} else if (_responseType.equals("client_2nd_auth_response")) {
				message = this.serializer.read(client_2nd_auth_response.class,
						inputStream);
			} else if (_responseType.equals("product_master_response")) {
				message = this.serializer.read(product_master_response.class,
						inputStream);
			} else if (_responseType.equals("portfolio_response")) {
				message = this.serializer.read(portfolio_response.class,
						inputStream);
			} else if (_responseType.equals("duplicate_login_notification")) {
				message = this.serializer.read(
						duplicate_login_notification.class, inputStream);
			} else if (_responseType.equals("bank_master_response")) {
				message = this.serializer.read(bank_master_enq_response.class,
						inputStream);
			} else if (_responseType.equals("client_bank_acc_response")) {
				message = this.serializer.read(
						client_bank_acc_enq_response.class, inputStream);
			} else if (_responseType.equals("ipo_master_response")) {
				message = this.serializer.read(ipo_master_enq_response.class,
						inputStream);
			} else if (_responseType.equals("ipo_enq_response")) {
				message = this.serializer.read(client_ipo_enq_response.class,
						inputStream);
			} else if (_responseType.equals("cash_io_response")) {
				message = this.serializer.read(cash_io_enq_response.class,
						inputStream);
			} else if (_responseType.equals("pg_list_response")) {

				message = this.serializer
						.read(pg_list_response.class, inputStream);

			} else if (_responseType.equals("pg_list_tradable_response")) {
				message = this.serializer
						.read(pg_list_response.class, inputStream);

			} else if (_responseType.equals("device_register_response")) {

				message = this.serializer.read(
						device_register_response.class, inputStream);

			} else if (_responseType.equals("device_unregister_response")) {

				message = this.serializer.read(
						device_unregister_response.class, inputStream);

			} else if (_responseType.equals("device_check_register_response")) {

				message = this.serializer.read(
						device_check_register_response.class, inputStream);

			} else if (_responseType.equals("device_client_auth_response")) {

				message = this.serializer.read(
						device_client_auth_response.class, inputStream);

			} else if (_responseType.equals("product_enq_response")) {
				message = this.serializer.read(product_lite_response.class,
						inputStream);
			} else if (_responseType.equals("product_expiry_enq_response")) {
				message = this.serializer.read(product_lite_response.class,
						inputStream);
			} else if (_responseType.equals("market_data_login_notification")) {
				message = this.serializer.read(
						market_data_login_notification.class, inputStream);

			} else if (_responseType.equals("client_auth_session_response")) {
				message = this.serializer.read(
						client_auth_session_response.class, inputStream);

			} else if (_responseType.equals("price_quote_info_enq_response")) {
				message = this.serializer.read(
						price_quote_info_enq_response.class, inputStream);

			} else if (_responseType.equals("product_info_enq_response")) {
				message = this.serializer.read(product_info_enq_response.class,
						inputStream);
			} else if (_responseType.equals("cacc_remark_enq_response")) {
				message = this.serializer.read(cacc_remark_enq_response.class,
						inputStream);
			} else if (_responseType.equals("fundhouse_enq_response")) {
				message = this.serializer.read(fundhouse_enq_response.class,
						inputStream);

			} else if (_responseType.equals("fund_enq_response")) {
				message = this.serializer.read(fund_enq_response.class,
						inputStream);

			} else if (_responseType.equals("bond_issuer_enq_response")) {
				message = this.serializer.read(bond_issuer_enq_response.class,
						inputStream);

			} else if (_responseType.equals("clientfeerate_enq_response")) {
				message = this.serializer.read(clientfeerate_enq_response.class,
						inputStream);

			} else if (_responseType.equals("clientfundtrade_enq_response")) {
				message = this.serializer.read(
						clientfundtrade_enq_response.class, inputStream);

			} else if (_responseType.equals("clientfundholding_enq_response")) {
				message = this.serializer.read(
						clientfundholding_enq_response.class, inputStream);

			} else if (_responseType.equals("fundtradedetails_enq_response")) {
				message = this.serializer.read(
						fundtradedetails_enq_response.class, inputStream);

			} else if (_responseType.equals("fundmartetdatainfo_enq_response")) {
				message = this.serializer.read(
						fundmartetdatainfo_enq_response.class, inputStream);

			} else if (_responseType
					.equals("managed_client_acc_enq_response")) {
				message = this.serializer.read(id_value_response.class,
						inputStream);
			} else if (_responseType.equals("clientbondtrade_enq_response")) {
				message = this.serializer.read(clientbondtrade_enq_response.class,
						inputStream);

			} else if (_responseType.equals("bondtradedetails_enq_response")) {
				message = this.serializer.read(bondtradedetails_enq_response.class,
						inputStream);

			} else if (_responseType.equals("bond_issuer_enq_response")) {
				message = this.serializer.read(bond_issuer_enq_response.class,
						inputStream);

			} else if (_responseType.equals("bond_enq_response")) {
				message = this.serializer.read(bond_enq_response.class,
						inputStream);
			}else if (_responseType.equals("data_to_sign_response")) {

				message = this.serializer.read(
						data_to_sign_response.class, inputStream);

			} else if (_responseType.equals("mobile_daily_statement_enq_response")) {

				message = this.serializer.read(
						mobile_daily_statement_enq_response.class, inputStream);

			} else if (_responseType.equals("gen_mobile_daily_statement_enq_response")) {

				message = this.serializer.read(
						gen_mobile_daily_statement_enq_response.class, inputStream);

			} else if (_responseType.equals("mobile_monthly_statement_enq_response")) {

				message = this.serializer.read(
						mobile_monthly_statement_enq_response.class, inputStream);

			} else if (_responseType.equals("gen_mobile_monthly_statement_enq_response")) {

				message = this.serializer.read(
						gen_mobile_monthly_statement_enq_response.class, inputStream);

			} else if (_responseType.equals( "eid_auth_response" )) {

				message = this.serializer.read(
						eid_auth_response.class, inputStream);

			} else if (_responseType.equals( "etnet_token_enq_response" )) {

				message = this.serializer.read(
						etnet_token_enq_response.class, inputStream);

			}  else if (_responseType.equals( "pre_auth_response" )) {

				message = this.serializer.read(
						pre_auth_response.class, inputStream);

			} else if (_responseType.equals( "resend_otp_response" )) {

				message = this.serializer.read(
						resend_otp_response.class, inputStream);

			} else if (_responseType.equals( "client_info_auth_response" )) {

				message = this.serializer.read(
						client_info_auth_response.class, inputStream);

			} else if (_responseType.equals( "logout_log_enq_response" )) {

				message = this.serializer.read(
						logout_log_enq_response.class, inputStream);

			} else if (_responseType.equals("exchange_holiday_count_response")) {
				message = this.serializer.read(
						exchange_holiday_count_response.class, inputStream);
			} else if (_responseType.equals("mg_quote_enq_response")) {
				message = this.serializer.read(mg_quote_enq_response.class,
						inputStream);

			} else if (_responseType.equals("show_ccy_enq_response")) {

				message = this.serializer.read(show_ccy_enq_response.class,
						inputStream);

			} else {
				message = this.serializer.read(response.class, inputStream);
			}

			message.validate();

		} catch (Throwable th) {
			th.printStackTrace();
		}

		boolean needResend = false;

		try { // login validation

			// isInvalidUserOrPassword matches only status 1 with that exact error code. Other
			// failures go on to the normal error dialog below.
			if (_responseType.equals("response")
					&& this.isInvalidUserOrPassword(message)) {

				// on a rejected login, switch the login mode once and retry with the last credentials
				if (ExtendedApplication.getInstance().alternateLoginEnabled && clientAuthState == ClientAuthState.stateNone) {
					ExtendedApplication.getInstance().loginMode = toggleLoginFlag(); 

					// The retry is a fresh client_auth of type INTERNET using the stored username
					// and password, with a new site device id. sendRequest may queue it if the
					// session setting has been lost.
					RequestPacket requestPacket = new RequestPacket();
					XMLRequestMessage req = requestPacket.getRequestMessage();

					req.a_type = "client_auth";
					req.type = "INTERNET";
					req.client_acc_code = this.lastClientAuthUsername;
					req.pwd = this.lastClientAuthPassword;
					req.log_login = "N";
					req.master_user = "Y";
					req.require_price_entitlement = "Y";

					req.site_device_id = DeviceInfo
							.buildSiteDeviceId();

					if (requestPacket.buildContent()) {
						this.sendRequest(requestPacket);
					}

					// Marks the retry as sent. A second rejection then falls through to the normal
					// error display, and a connection loss toggles the mode back.
					this.clientAuthState = ClientAuthState.stateLoggedIn;

					needResend = true;
				} else {

					if (ExtendedApplication.getInstance().alternateLoginEnabled && clientAuthState == ClientAuthState.stateNone) {
						ExtendedApplication.getInstance().loginMode = toggleLoginFlag(); 
						this.clientAuthState = ClientAuthState.stateNone;
					}
				}
			}

			// When a retry was sent, the rejected reply stops here. It reaches no dialog, no state
			// update and no listener.
			if (needResend) {	
				
				return super.parseResponse(b, offset, length);
			}
		} catch (Throwable th) {
		}

		try {// show the error Message
			// A missing or non-numeric status throws here and skips all dialogs. Status 1 shows
			// the error text; 0, 10002 and 10003 show message_prompt. A msg_tag of
			// suppress_gts_msg_prompt hides either dialog.
			int status = Integer.parseInt(message.status);

			if (status == 1) {

				if (message.error != null) {
					if (message.error.length() > 0 && this.uiContext != null) {

						if (message.msg_tag == null
								|| !message.msg_tag
										.equals("suppress_gts_msg_prompt")) {

							UiUtils.getInstance().showMessageDialog(
									this.uiContext, message.error);
						}

					}
				}
			} else if (status == 0 || status == 1
					|| status == 10002 || status == 10003) {

				if (message.message_prompt != null
						&& message.message_prompt.length() > 0) {
					if (this.uiContext != null) {

						if (message.msg_tag == null
								|| !message.msg_tag
										.equals("suppress_gts_msg_prompt")) {
							UiUtils.getInstance().showMessageDialog(
									this.uiContext, message.message_prompt);
						}

					}

					// For these two codes, the session is also logged out with the prompt as the
					// reason, but only when the prompt is non-empty.
					if (status == 10002 || status == 10003) {
						ExtendedApplication.getInstance().logout(
								message.message_prompt);
					}
				}
			} else if (status == 11000) {

				// Shows a confirmation on the current activity rather than uiContext. Confirming
				// opens target_url in a browser activity through ACTION_VIEW.
				final String s1 = message.message_prompt;
				final String targetUrl = message.target_url;

				UiUtils.getInstance().showConfirmDialog(
						ExtendedApplication.getCurrentActivity(), s1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW, Uri
												.parse(targetUrl));
								ExtendedApplication
										.getCurrentActivity()
										.startActivity(
												browserIntent);
							}
						});
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}

		try {

			if (_responseType.equals("duplicate_login_notification")) {

				duplicate_login_notification m = (duplicate_login_notification) message;

				System.out.println("XMLApiResponseMessage _responseType1-2 : "
						+ m.client_acc_id);

				// A duplicate-login notice logs out only when its account id equals the current
				// account code. Notices for other accounts, or notices received while not logged
				// in, are only logged.
				if (m.client_acc_id != null
						&& m.client_acc_id.equals(this.clientAccCode)) {

					System.out.println("XMLApiResponseMessage _responseType1-3 : "
							+ m.client_acc_id);

					String s = String.format(ExtendedApplication.getAppContext()
							.getResources().getString(StringIds.duplicate_login_message),
							this.clientAccName);

					ExtendedApplication.getInstance().logout(s);
				}
			}

			if (_responseType.equals("client_auth_response")) {

				// Without a user setting, the auth reply goes straight to the base class.
				// clientAccCode stays unchanged and no listener is told about the reply.
				if (userSetting == null) {
					return super.parseResponse(b, offset, length);
				}

				client_auth_response casr = (client_auth_response) message;

				// A reply without client_acc_code leaves the session logged out and sends none of
				// the follow-up requests below.
				if (casr.client_acc_code != null) {
					this.clientAccCode = casr.client_acc_code;

					if (casr.client_acc_name != null) {
						this.clientAccName = casr.client_acc_name;
					} else {
						this.clientAccName = casr.client_acc_code;
					}

					this.clientAuthResponse = casr;

					// CME info is requested only in derivatives mode and only when master_user is
					// non-empty. In all other cases the wait flag is cleared at once.
					boolean isDerivaticeMode = userSetting
							.isDerivativesMode();

					if (isDerivaticeMode) {

						if (casr.master_user == null
								|| casr.master_user.equals("")) {
							setShouldWaitForCMEInfo(false);
						} else {
							RequestMessageBuilder.getInstance().requestCmeInfo();
						}
					} else {
						setShouldWaitForCMEInfo(false);
					}

					// Stays false until the currency enquiry sent below gets its reply.
					initCompleted = false;

					// Bond enquiries depend on the news flag, and fund enquiries depend on the
					// prices flag.
					if (ExtendedApplication.getInstance().newsEnabled){
						RequestMessageBuilder.getInstance().requestBondIssuerEnquiry();
                        RequestMessageBuilder.getInstance().requestBondEnquiry();
					}

					if (ExtendedApplication.getInstance().pricesEnabled) {
						RequestMessageBuilder.getInstance().requestFundhouseEnquiry();
						RequestMessageBuilder.getInstance().requestFundEnquiry();
					}



					// Reads the user setting through the singleton, which here is the same object
					// as userSetting.
					if (TradeSessionManager.getInstance().getUserSetting().DZHSSOEnabled()){
						RequestMessageBuilder.getInstance().requestClientOrders();
					}

					if (ExtendedApplication.getInstance().pricesEnabled ||
							TradeSessionManager.getInstance().getUserSetting().LanberelCaccRemarkPriceEntitlementEnabled()) {
						RequestMessageBuilder.getInstance().requestCaccRemark();
					}

					RequestMessageBuilder.getInstance().requestBankMaster();
					RequestMessageBuilder.getInstance().requestCurrencyEnquiry();
					RequestMessageBuilder.getInstance().requestPriceQuoteInfo();


					// This is true only if the auth reply's client_acc_code was non-empty. For
					// example, an empty code leaves isLoggedIn false and skips device
					// registration.
					if (this.isLoggedIn()) {
						try {
							String s = hk.com.lanberel.quote.AppSettings.getInstance().getFcmToken();

							// A null push token only produces a warning, and the login continues.
							if (s != null) {
								RequestMessageBuilder.getInstance().requestPushDeviceRegister(s);
							} else {
								Log.w("TradeStreamingManager", "fcmToken is null");
							}
						} catch (Throwable th) {
							th.printStackTrace();
						}
					}

					// the product page names its groups from this list in either mode
					RequestMessageBuilder.getInstance().requestPgList();

					// watchlist
					if (userSetting.isDerivativesMode()) {

						// In derivatives mode, the saved watchlist's expiry is checked and
						// tradable product groups are requested. In securities mode, the H/A-share
						// mapping is downloaded and the quote meter is checked instead.
						WatchlistModel watchlistModel = WatchlistManager
								.getInstance().getWatchList();

						RequestMessageBuilder.getInstance().requestWatchlistExpiry(
								watchlistModel.item);

						RequestMessageBuilder.getInstance().requestTradablePgList();

					} else {
						AHMapping
								.getInstance()
								.downloadHKSHProduct();
						
						QuoteMeterManager.getInstance().checkIfEnabled();
					}

					int exchangeHolidayCountDate = TradeSessionManager
							.getInstance().getUserSetting()
							.OrderExpiryDateOffsetIncHoliday();

					// The holiday count is requested only for a positive offset, so zero or
					// negative leaves exchangeHolidayCount null.
					if (exchangeHolidayCountDate > 0) {

						RequestMessageBuilder.getInstance().requestExchangeHolidayCount(exchangeHolidayCountDate);
					}

					RequestMessageBuilder.getInstance().requestExchangeMaster(
							"I");

					if (this.isLoggedIn()) {

						userSetting.getPortfolioAutoRefreshTimeInterval();

					}

					// The license is worked out from the entitlement string just stored, plus any
					// cacc remark response already held.
					updateLicenseType();
				}
			}

			if (_responseType.equals("client_2nd_auth_response")) {
				this.client2ndAuthResponse = (client_2nd_auth_response) message;

			}

			if (_responseType.equals("connection_session_setting")) {

				connection_session_setting_response m = (connection_session_setting_response) message;
				connectionSessionSetting = m;

				// The server's PubKey must match the device-side hash. On a mismatch,
				// buildErrorReply(4) disconnects, shows the connection error and posts the
				// connection-lost message. null is returned with no further handling.
				if (!DeviceInfo.matchesServerHash(connectionSessionSetting.PubKey)) {

					this.buildErrorReply(4);
					return null;

				} else {

					// requests queued before the session setting arrived; only the auth related ones are sent
					while (this.pendingRequests.size() > 0) {

						// The queue is assumed to hold RequestPacket instances. Entries are always
						// taken from the head and removed after being checked.
						RequestPacket protocolMessage = (RequestPacket) pendingRequests
								.get(0);

						// Only these auth-related a_type values are sent. Everything else is
						// dropped. For example, a queue of [client_auth, pg_list] sends
						// client_auth and discards pg_list.
						if (protocolMessage.getRequestMessage().a_type
								.equals("device_client_auth")
								|| protocolMessage
										.getRequestMessage().a_type
										.equals("client_auth")
								||
								protocolMessage
											.getRequestMessage().a_type
											.equals("device_check_register")

								|| protocolMessage.getRequestMessage().a_type
										.equals("data_to_sign")

								|| protocolMessage.getRequestMessage().a_type
											.equals("eid_auth")

								|| protocolMessage.getRequestMessage().a_type
												.equals("etnet_token_enq")
						|| protocolMessage.getRequestMessage().a_type
								.equals("pre_auth")
						|| protocolMessage.getRequestMessage().a_type
								.equals("resend_otp")
						|| protocolMessage.getRequestMessage().a_type
								.equals("client_info_auth")
							  ) {

							// Each replayed request gets a fresh site device id and a rebuilt
							// body. It is sent with sendMessage directly, because going through
							// sendRequest would only queue it again.
							protocolMessage.getRequestMessage().site_device_id = DeviceInfo
									.buildSiteDeviceId();
							protocolMessage.buildContent();
							this.sendMessage(protocolMessage);

						}


						pendingRequests.remove(0);
					}
				}

			}

			if (_responseType.equals("user_setting")) {

				// Storing the setting also records the session id. It then reconnects price
				// streaming to the host, port and token given in the setting.
				userSetting = (user_setting_response) message;
				sessionId = userSetting.SessionID;
				this.connectPriceStreaming();

				try {
					hk.lanberel.ketradepro.marketinfo.AppSettings
							.getInstance()
							.setIndexesTable(
									userSetting.getIndexesTable());

					// The server gives the interval in seconds, and it has a floor of 10000 ms.
					// For example, "5" gives 5000, which is raised to 10000, while "30" gives
					// 30000.
					int iIndexbarQuoteRequestInterval = Integer
							.parseInt(userSetting.indexbar_refresh_time_interval) * 1000;

					if (iIndexbarQuoteRequestInterval < 10000) {
						iIndexbarQuoteRequestInterval = 10000;
					}

					hk.lanberel.ketradepro.marketinfo.AppSettings
							.getInstance()
							.setIndexbarQuoteRequestInterval(
									iIndexbarQuoteRequestInterval);

					hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance().setAutoCompleteSearch(userSetting.AutoCompleteSearchEnabled());

					// Each realtime flag is set only when the server sent it, and "Y" means true.
					if (userSetting.is_hk_indexes_realtime != null) {
						hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance().setHKIndexesRealTime(
								"Y".equals(userSetting.is_hk_indexes_realtime) ? true : false);
					}

					if (userSetting.is_china_indexes_realtime != null) {
						hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance().setChinaIndexesRealTime(
								"Y".equals(userSetting.is_china_indexes_realtime) ? true : false);
					}

					if (userSetting.is_world_indexes_realtime != null) {
						hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance().setWorldIndexesRealTime(
								"Y".equals(userSetting.is_world_indexes_realtime) ? true : false);
					}

					hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance().setHKIndexesCode(userSetting.getHKIndexesCode());
					hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance().setChinaIndexesCode(userSetting.getChinaIndexesCode());
					hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance().setWorldIndexCode(userSetting.getWorldIndexCode());
					hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance().demoMode = userSetting.IsFullVersion();
				} catch (Exception e) {
					// Any failure in the block, such as a non-numeric interval, sets the interval
					// to 10000. Settings after the failing line are not applied.
					hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance().setIndexbarQuoteRequestInterval(10000);
				}

			}

			if (_responseType.equals("ccy_enq_response")) {

				// The stored currency list is replaced only when the reply has one, but
				// initialisation is marked complete either way.
				if (((ccy_enq_response) message).currency != null) {
					this.currencyResponse = (ccy_enq_response) message;
				}

				initCompleted = true;
			}

			if (_responseType.equals("user_cme_info_enq_response")) {
				this.userCMEInfo = (user_cme_info_enq_response) message;
				this.setShouldWaitForCMEInfo(false);
			}

			if (_responseType.equals("exchange_master_response")) {
				try {
					System.out.println("didLoginInitCompleted : "
							+ this.callback);
				} catch (Throwable th) {
					th.printStackTrace();
				}

				this.exchangeMaster = (exchange_master_response) message;

			}

			if (_responseType.equals("order_notification")
					|| _responseType.equals("trade_notification")) {

				// The toast text is built from exchange, product, status label, executed quantity,
				// outstanding quantity and price, in that order.
				order_trade_notification_response nitem = (order_trade_notification_response) message;

				String exchangeCode = nitem.exchange_code;
				String productCode = nitem.product_code;
				String sOutstand_qty = nitem.outstand_qty;
				String sExec_qty = nitem.exec_qty;
				String sExec_price = nitem.exec_price;
				String _input_channel = nitem.input_channel;

				// when the flag is set, only notifications with input channel "I" are shown
				if ( !ExtendedApplication.suppressOtherChannelNotifications || "I".equals( _input_channel ) ) {

					String orderStatus =
							nitem.order_status;
					String orderStatusLabel =   TradeHelper.getInstance().getOrderStatusLabel(orderStatus, false);

					String tradeInfoItem = String
							.format(ExtendedApplication.getAppContext()
									.getString(StringIds.order_notification_format),
									exchangeCode, productCode, orderStatusLabel,
								sExec_qty, sOutstand_qty, sExec_price);

					try {
						// Identical text is shown only once in a row, and lastOrderMessage changes
						// only after a toast is shown.
						if (!lastOrderMessage.equals(tradeInfoItem)) {

							AndroidUtils.showToast(tradeInfoItem);
							lastOrderMessage = tradeInfoItem;

							UiUtils.getInstance();
							ExtendedApplication.getAppContext().getString(
									StringIds.order_notification_title);
							ExtendedApplication.getCurrentActivity();
							Integer.parseInt(nitem.order_no);
							UiUtils.doNothing();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			if (_responseType.equals("bank_master_response")) {
				this.setBankMaster((bank_master_enq_response) message);
			}

			if (_responseType.equals("client_bank_acc_response")) {
				this.setClientBankAccount((client_bank_acc_enq_response) message);
			}

			if (_responseType.equals("pg_list_response")) {
				pg_list_response _pg_list_response = (pg_list_response) message;

				this.setProductGroup(_pg_list_response);
			}

			if (_responseType.equals("pg_list_tradable_response")) {
				pg_list_response _pg_list_response = (pg_list_response) message;
				this.setTradableProductGroup(_pg_list_response);
			}

			if (_responseType.equals("product_expiry_enq_response")) {
				try {
					// Products listed in the expiry reply are removed from the watchlist. Any
					// failure there is ignored, so the cache check below still runs.
					WatchlistManager.getInstance().removeProducts(
							(product_lite_response) message);

				} catch (Throwable th) {

				}

				boolean clearProductMasterCache = false;

				AppSettings.getInstance();

				// AppSettings decides from the reply's last process time whether the product
				// master cache is stale. When it says so, the whole cache is cleared.
				clearProductMasterCache = AppSettings.updateLastProcessProductMasterTime(((product_lite_response) message).last_process_product_master_time);

				if (clearProductMasterCache) {
					ProductMasterCache.getInstance()
							.clearAllProductMasterCache();
				}
			}

			if (_responseType.equals("market_data_login_notification")) {

				market_data_login_notification m = (market_data_login_notification) message;

				// New market-data sessions are passed on only for the current account and only
				// when the user type is "C".
				if (m.cacc_user_code != null && m.cacc_user_code.length() > 0
						&& m.cacc_user_code.equals(this.clientAccCode)
						&& "C".equals(m.cacc_user_type)) {
					hk.com.lanberel.quote.DzhiEntitlement.getInstance()
							.checkNewSession(m.session_id);
				}

			}

			if (_responseType.equals("client_auth_session_response")) {

				hk.com.lanberel.quote.DzhiEntitlement.getInstance().login();
			}

			if (_responseType.equals("price_quote_info_enq_response")) {

				price_quote_info_enq_response p = (price_quote_info_enq_response) message;

				// The price quote info is loaded into DzhiEntitlement before login is called, so
				// that login sees the new data.
				hk.com.lanberel.quote.DzhiEntitlement
						.getInstance()
						.setDZHIPriceQuoteInfoFromArray(p);
				hk.com.lanberel.quote.DzhiEntitlement.getInstance().login();
			}

			if (_responseType.equals("cacc_remark_enq_response")) {

				this.caccRemarkEnqResponse = (cacc_remark_enq_response) message;
			}

			if (_responseType.equals("fundhouse_enq_response")) {

				fundhouse_enq_response response = (fundhouse_enq_response) message;

				// Stored exactly as received, so a reply without items makes this list null.
				fundHouseList = response.item;

				if (fundHouseList != null) {
					System.out.println("--------------fund : fundhouse_enq_response ended : " + fundHouseList.size());
				}
			}

			if (_responseType.equals("fund_enq_response")) {

				fund_enq_response fund = (fund_enq_response) message;

				if ( fund.item != null) {

					// Unlike the fund house list, a reply without items gives an empty list here.
					fundList = fund.item;
				}
				else {
					fundList = new ArrayList<fund_enq_response_item> ();
				}

				if (fundList != null) {
					System.out.println("--------------fund : fund_enq_response ended : " + fundList.size());
				}
			}

			if (_responseType.equals("clientfeerate_enq_response")) {
				clientfeerate_enq_response item = (clientfeerate_enq_response) message;

				item.print();
			}

			if (_responseType.equals("bond_issuer_enq_response")) {

                bond_issuer_enq_response response = (bond_issuer_enq_response) message;

                // Stored as received; a reply without items gives null.
                bondIssuerList = response.item;

                if (bondIssuerList != null) {
                    System.out.println("--------------bond : bond_issuer_enq_response ended : " + bondIssuerList.size());
                }
            }

            if (_responseType.equals("bond_enq_response")) {

                bond_enq_response bond = (bond_enq_response) message;

                if ( bond.item != null) {

                    bondList = bond.item;
                }
                else {
                    // A reply without items becomes an empty list rather than null.
                    bondList = new ArrayList<bond_enq_response_item> ();
                }

                if (bondList != null) {
                    System.out.println("--------------bond : bond_enq_response ended : " + bondList.size());
                }
            }

			if (_responseType.equals("exchange_holiday_count_response")) {
				this.exchangeHolidayCount = (exchange_holiday_count_response) message;
			}

			// hand the parsed response to the callbacks on the main thread
			Message msg = new Message();
			// arg1 -1 is passed to the primary listener as its type argument. The request entry is
			// always null because responses are not matched to requests here.
			msg.arg1 = -1;
			HashMap<String, XMLApiResponseMessage> map = new HashMap<String, XMLApiResponseMessage>();
			map.put("request", null);
			map.put("response", message);

			msg.obj = map;
			// what 1000 marks a parsed response in messageHandler; 1001 marks connection loss.
			msg.what = 1000;
			messageHandler.sendMessage(msg);

		} catch (Throwable th) {
			th.printStackTrace();
		}

		// Closing a ByteArrayInputStream frees nothing, but the call is kept inside its own try.
		try {
			inputStream.close();
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return super.parseResponse(b, offset, length);
	}

	/**
	 * Tells DzhiEntitlement about the disconnect, closes the socket, which also clears the session
	 * setting, and shows a connection error if an activity is set. It then posts what 1001 with
	 * the error code in arg2. Always returns null.
	 */
	@Override
	protected final MessageResult buildErrorReply(final int paramInt) {
		hk.com.lanberel.quote.DzhiEntitlement.getInstance().onDisconnected();

		this.disconnect();
		if (this.uiContext != null) {
			this.uiContext.hideProgress();
			UiUtils.getInstance().showMessageDialogById(uiContext, StringIds.connection_error_message);
		}

		Message msg = new Message();
		msg.arg1 = -1;
		msg.arg2 = paramInt;
		msg.obj = null;
		msg.what = 1001;
		messageHandler.sendMessage(msg);
		return null;

	}

	/**
	 * Runs after each successful connect. A session that was logged in and has a stored id
	 * re-authenticates with that id. A fresh connection before login sends nothing here.
	 */
	@Override
	protected final void onConnected() {

		System.out
				.println("handleOutputSteramReadyToWrite start disconnection 1 : "
						+ isLoggedIn());
		System.out
				.println("handleOutputSteramReadyToWrite start disconnection 1 : "
						+ (sessionId != null));

		if (isLoggedIn() && sessionId != null) {

			// already logged in: re-authenticate the session
			RequestMessageBuilder.getInstance().authenticateSession(sessionId);
		}
	}

	/**
	 * Bound to the main looper, so listeners and dialogs they open run on the UI thread whichever
	 * thread parsed the packet.
	 */
	final Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public final void handleMessage(Message message) {
			
			try {

				// Listeners are called in a fixed order: callback, second, third, logout. Each of
				// the first three is wrapped on its own so one failure does not skip the rest. The
				// logout listener's exceptions reach only the outer catch.
				if (message.what == 1000) {

					int type = message.arg1;

					// The request entry is put in as null, so the primary listener receives a null
					// request.
					RequestPacket request = ((HashMap<String, RequestPacket>) message.obj).get("request");


					XMLApiResponseMessage response = ((HashMap<String, XMLApiResponseMessage>) message.obj)
							.get("response");



				
					try {
						if (callback != null) {
							callback.onResponse2(request, response, type);
						}

					} catch (Throwable th) {

					}
					
					try {
						if (secondCallback != null) {
							secondCallback.onResponse2(null, response, -1);
						}

					} catch (Throwable th) {

					}
					
					
					try {
						if (thirdCallback != null) {
							thirdCallback.onResponse2(null, response, -1);
						}

					} catch (Throwable th) {

					}
					
					if (logoutCallback != null) {
						logoutCallback.onResponse2(null, response, -1);
					}


				}

				// Connection loss undoes a pending alternate-mode retry. loginMode is toggled back
				// if a retry had been sent, and the state returns to stateNone before each
				// listener's onConnectionLost is called.
				if (message.what == 1001) {

					// connection lost ..

					try {

						if (ExtendedApplication.getInstance().alternateLoginEnabled) {

							if (clientAuthState == ClientAuthState.stateLoggedIn) {
								ExtendedApplication.getInstance().loginMode = toggleLoginFlag(); 
							}

							clientAuthState = ClientAuthState.stateNone;
						}
						if (callback != null) {
							callback.onConnectionLost();
						}

					} catch (Throwable th) {

					}
					try {

						if (secondCallback != null) {
							secondCallback.onConnectionLost();
						}

					} catch (Throwable th) {

					}
					
					try {

						if (thirdCallback != null) {
							thirdCallback.onConnectionLost();
						}

					} catch (Throwable th) {

					}
					
					if (logoutCallback != null) {
						logoutCallback.onConnectionLost();
					}

				}
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	};

	/**
	 * Clearing the session setting first makes later sendRequest calls queue until the next
	 * handshake.
	 */
	@Override
	public final boolean disconnect() {
		this.connectionSessionSetting = null;
		return super.disconnect();
	}

	/**
	 * Logged in simply means a non-empty account code. reset and a fresh instance both leave it
	 * false.
	 */
	public final boolean isLoggedIn() {

		return this.clientAccCode != null
				&& this.clientAccCode.equals("") == false;
	}

	/**
	 * Takes the first currency marked base_ccy "Y" that has a code. With no currency data, or no
	 * marked entry, it returns HKD.
	 */
	public final String getBaseCCY() {
		String baseCCY = "HKD";
		List<hk.com.lanberel.xml.model.ccy_enq_response_currency> ccyList = getCurrencyList();

		if (ccyList != null) {
			for (hk.com.lanberel.xml.model.ccy_enq_response_currency item : ccyList) {
				if ("Y".equals(item.base_ccy)) {
					if (item.ccy != null) {
						baseCCY = item.ccy;
						break;
					}
				}
			}
		}

		return baseCCY;
	}

	/**
	 * Returns the parsed rate of the first entry whose code matches. For example, a rate of "7.8"
	 * gives 7.8. A null code, no match or an unparsable rate all give 1.
	 */
	public final double getCurrencyRate(String _ccy) {

		try {

			List<hk.com.lanberel.xml.model.ccy_enq_response_currency> ccyList = getCurrencyList();

			if (ccyList != null) {
				for (hk.com.lanberel.xml.model.ccy_enq_response_currency item : ccyList) {

					if (_ccy != null && _ccy.equals(item.ccy)) {
						return Double.parseDouble(item.rate);
					}
				}
			}
		} catch (Throwable th) {

		}

		return 1;
	}

	/**
	 * Returns currency codes in reply order, skipping null codes. Without currency data the result
	 * is an empty array.
	 */
	public final String[] getCurrencyTitleArray() {
		List<String> res = new ArrayList<String>();

		try {

			List<hk.com.lanberel.xml.model.ccy_enq_response_currency> ccyList = getCurrencyList();

			if (ccyList != null) {
				for (hk.com.lanberel.xml.model.ccy_enq_response_currency item : ccyList) {

					if (item.ccy != null) {
						res.add(item.ccy);
					}
				}
			}
		} catch (Throwable th) {

		}

		return res.toArray(new String[res.size()]);
	}

	/**
	 * For the four listed futures exchanges, the answer comes from the stored CME info. If that
	 * info is absent, the failure is caught and the result is false. Every other exchange returns
	 * true.
	 */
	public static boolean isProductCodeQuoteAccessEnabled2(
			String _exchangeCode, String _productCode) {

		try {

			if ("CME".equals(_exchangeCode) || "CBOT".equals(_exchangeCode)
					|| "NYMEX".equals(_exchangeCode)
					|| "COMEX".equals(_exchangeCode)) {

				System.out
						.println("isProductCodeQuoteAccessEnabled : isProductCodeQuoteAccessEnabledForExchange <> || "
								+ _exchangeCode
								+ " "
								+ _productCode
								+ " "
								+ TradeSessionManager.getInstance()
										.getUserCMEInfo());

				return TradeSessionManager.getInstance().getUserCMEInfo()
						.isProductCodeQuoteAccessEnabled(_exchangeCode,
								_productCode);
			} else {
				System.out
						.println("isProductCodeQuoteAccessEnabled : isProductCodeQuoteAccessEnabledForExchange ex : "
								+ _exchangeCode
								+ " "
								+ _productCode);

				return true;
			}
		} catch (Throwable th) {
			return false;
		}
	}

	public final user_setting_response getUserSetting() {
		return userSetting;
	}

	/**
	 * Port parsing happens before the old stream is closed. A missing user setting or a
	 * non-numeric port therefore leaves the current price connection untouched, and the failure is
	 * only printed.
	 */
	public final void connectPriceStreaming() {

		try {
			System.out.println("conststst StreamingManager "
					+ userSetting.PriceAPIHost + " "
					+ userSetting.PriceAPIPort);

			String host = null;
			int port = 0;

			host = userSetting.PriceAPIHost;
			port = Integer.parseInt(userSetting.PriceAPIPort);
			String PriceToken = userSetting.PriceToken;

			PriceStreamingManager.getInstance().disconnect();
			PriceStreamingManager.getInstance()
					.setPriceLoginToken(PriceToken);
			PriceStreamingManager.getInstance().connectTo(host,
					port);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * Parses price_entitlement as comma-separated entries with pipe-separated fields, keyed by
	 * field 0. For example, "HKEX|R|a|b|c" maps HKEX to a five-field array whose field 1 is R.
	 * Entries with fewer than five fields are skipped. Cacc remark entries then replace any with
	 * the same key. A null clientAuthResponse throws to the caller.
	 */
	private HashMap<String, String[]> parsePriceEntitlementMap() {
		HashMap<String, String[]> priceEntitlementMap = new HashMap<String, String[]>();

		if (clientAuthResponse.price_entitlement != null) {
			String[] exchangeArray = clientAuthResponse.price_entitlement
					.split(",");

			for (int i = 0; i < exchangeArray.length; i++) {
				String[] itemArray = exchangeArray[i].split("\\|");

				if (itemArray.length >= 5) {
					priceEntitlementMap.put(itemArray[0], itemArray);
				}
			}
		}

		if (this.caccRemarkEnqResponse != null) {
			priceEntitlementMap.putAll(caccRemarkEnqResponse
					.getPriceEntitlement());
		}

		return priceEntitlementMap;
	}

	/**
	 * True when field 1 of the exchange's entry is "R". If the map cannot be built or the exchange
	 * is missing, fixed defaults apply: HKEX false, SHA and SZA true, and other exchanges true
	 * only outside securities mode. That last case reads the user setting, so it needs one to be
	 * stored.
	 */
	public final boolean hasRealtimeEntitlement(String _exchangeCode) {
		boolean priceEntitlement = false;

		try {

			HashMap<String, String[]> priceEntitlementMap = parsePriceEntitlementMap();

			String[] e = priceEntitlementMap.get(_exchangeCode);

			priceEntitlement = e[1].equals("R");

		} catch (Throwable th) {
			th.printStackTrace();

			if (_exchangeCode.equals("HKEX")) {
				priceEntitlement = false;
			} else if (_exchangeCode.equals("SHA")) {
				priceEntitlement = true;
			} else if (_exchangeCode.equals("SZA")) {
				priceEntitlement = true;
			} else {

				if (instance.getUserSetting()
						.isSecuritiesMode()) {
					priceEntitlement = false;
				} else {
					priceEntitlement = true;
				}
			}

		}

		return priceEntitlement;
	}

	/**
	 * True only for "S". There is no fallback, so any failure gives false.
	 */
	public final boolean hasSnapshotEntitlement(String _exchangeCode) {

		boolean priceEntitlement = false;

		try {

			HashMap<String, String[]> priceEntitlementMap = parsePriceEntitlementMap();

			String[] e = priceEntitlementMap.get(_exchangeCode);

			priceEntitlement = e[1].equals("S");

		} catch (Throwable th) {
			th.printStackTrace();
		}

		return priceEntitlement;
	}

	/**
	 * True for "D". On failure it gives the opposite of the realtime defaults: HKEX true, SHA and
	 * SZA false, and other exchanges true only in securities mode.
	 */
	public final boolean hasDelayedEntitlement(String _exchangeCode) {
		boolean priceEntitlement = false;

		try {

			HashMap<String, String[]> priceEntitlementMap = parsePriceEntitlementMap();

			String[] e = priceEntitlementMap.get(_exchangeCode);

			priceEntitlement = e[1].equals("D");

		} catch (Throwable th) {
			if (_exchangeCode.equals("HKEX")) {
				priceEntitlement = true;
			} else if (_exchangeCode.equals("SHA")) {
				priceEntitlement = false;
			} else if (_exchangeCode.equals("SZA")) {
				priceEntitlement = false;
			} else {

				if (instance.getUserSetting()
						.isSecuritiesMode()) {
					priceEntitlement = true;
				} else {
					priceEntitlement = false;
				}

			}

		}

		return priceEntitlement;
	}

	/**
	 * Returns field 3 of the exchange's entry, or "" when the entry or the auth response is
	 * missing.
	 */
	public final String getEntitlementInfo(String _exchangeCode) {
		String info = "";
		try {

			HashMap<String, String[]> priceEntitlementMap = parsePriceEntitlementMap();

			String[] e = priceEntitlementMap.get(_exchangeCode);

			info = e[3];

		} catch (Throwable th) {
		}
		return info;
	}

	public final client_2nd_auth_response getClient2ndAuthResponse() {
		return this.client2ndAuthResponse;
	}

	public final client_auth_response getClientAuthResponse() {
		return this.clientAuthResponse;
	}

	public final ccy_enq_response getClientCCY() {
		return this.currencyResponse;
	}

	/**
	 * The license type is 1 only for HKEX realtime entitlement, and 0 in every other case. For
	 * example, with no auth response yet, the realtime fallback for HKEX is false, so 0 is set.
	 */
	private void updateLicenseType() {

		if (this.hasRealtimeEntitlement("HKEX")) {
			hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance()
					.setLicenseType(1);
		} else if (this.hasSnapshotEntitlement("HKEX")) {
			hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance()
					.setLicenseType(0);
		} else {
			hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance()
					.setLicenseType(0);
		}

	}

	/**
	 * Before the session setting arrives, it asks for a keep-alive and adds the request to the
	 * queue. Only auth-related requests leave that queue later. The return value is false in every
	 * path.
	 */
	public final boolean sendRequest(ProtocolMessage request) {

		try {
			if (this.connectionSessionSetting != null) {
				this.sendMessage(request);
			} else {

				// no session setting yet: queue the request until it arrives
				RequestMessageBuilder.getInstance().requestKeepAlive();

				this.pendingRequests.add(request);
			}

		} catch (Throwable th) {
			th.printStackTrace();
		}

		return false;
	}

	/**
	 * Replaces the stored entitlement string and recomputes the license type. Without an auth
	 * response, the exception is swallowed and nothing changes.
	 */
	public final void updatePriceEntitlement(String _priceEntitlement) {
		try {
			System.out.println("updatePriceEntitlement 1 : "
					+ clientAuthResponse.price_entitlement);

			this.clientAuthResponse.price_entitlement = _priceEntitlement;

			updateLicenseType();

			System.out.println("updatePriceEntitlement 2 : "
					+ clientAuthResponse.price_entitlement);

		} catch (Throwable th) {

		}
	}

	/**
	 * Any null field or non-numeric status makes this false, so only a well-formed status 1 with
	 * that error code counts as a bad credential.
	 */
	private static boolean isInvalidUserOrPassword(
			XMLApiResponseMessage message) {
		boolean b = false;

		try {

			int _status = Integer.parseInt(message.status);

			String errorCode = message.errorCode;

			if (_status == 1 && errorCode.equals("Error.InvalidUserOrPassword")) {
				b = true;
			}

		} catch (Throwable th) {

		}

		return b;
	}

	/**
	 * Maps "0" to "1" and "1" to "0". Any other mode value becomes "0".
	 */
	private static String toggleLoginFlag() {
		return ExtendedApplication.getInstance().loginMode.equals( "0" ) ? "1" :
				( ExtendedApplication.getInstance().loginMode.equals( "1") ? "0" : "0");
	}

}
