/*
 * Maps a "method" element of market-data settings and builds a quote login URL from them.
 * getDZHILoginURL joins the base URL from getDZHILoginBaseURL with the auth code from
 * getDZHIQuoteLoginWebServiceAuthCode. The auth code is a pipe-joined string of broker, login,
 * password, group and time, padded and then encrypted with the user setting's QuoteMeterSecretKey
 * through WebServiceAuth. A null from either part yields a null URL.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.WebServiceAuth;
import hk.com.lanberel.net.TradeSessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "method", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class price_quote_info_enq_response_method extends XMLApiResponseMessage {
	
	@Override
	public void validate() {
		new StringBuilder("XMLApiResponseMessage ").append(this.getClass());
		
	}
	
	public String md_brokercode;
	
	public String md_ivcode;
	
	public String md_iv_distributor_id;
	
	public String md_iv_conn_info;
	
	public String md_mob_conn_info;
	
	public String md_offset_time;
	
	public String md_login;
	
	public String md_password;
	
	public String md_exchange_code;
	
	public String md_gts_acc;
	
	public String md_brokername;
	
	public String getDZHILoginBaseURL() {
		if (this.md_iv_conn_info != null) {
			// Example: md_iv_conn_info "X" gives "X?ac=", ready for the auth code to be appended.
			return String.format("%s?ac=", this.md_iv_conn_info);
		}
		return null;
	}
	
	public String getDZHILoginURL() {
		String baseDzhiQuoteLoginURL = getDZHILoginBaseURL();
		String loginAuthCode = getDZHIQuoteLoginWebServiceAuthCode();

		String dzhiQuoteURL = null;
		if (baseDzhiQuoteLoginURL != null && loginAuthCode != null) {

			dzhiQuoteURL = String.format("%s%s", baseDzhiQuoteLoginURL, loginAuthCode);
		}
		return dzhiQuoteURL;
	}
	
	public String getDZHIQuoteLoginWebServiceAuthCode() {
		String dzhiNewLoginAuthCode = null;
		String quoteLoginID = this.md_login;
		String quoteLoginPwd = this.md_password;
		
		// Without md_login, no code is built and null is returned.
		if (quoteLoginID != null) {
			String secretKey = TradeSessionManager.getInstance().getUserSetting().QuoteMeterSecretKey;
			
			String groupID = "1";
			String brokerID = this.md_brokercode;
			int time_setting = 0;
			try {
				// A null or non-numeric md_offset_time leaves the offset at 0.
				time_setting = Integer.parseInt(this.md_offset_time);
			} catch (Throwable t) {
			}
			// brokerID|loginID|password|groupID|time (GMT+8 plus offset in seconds)

			String loginInfo = null;
			// Get current time
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
			
			// The timestamp is always formatted in GMT+8, whatever the device time zone.
			f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			long now = System.currentTimeMillis();
			// The offset is in seconds; for example, 30 adds 30000 ms before formatting.
			now += 1000 * time_setting;
			Date d = new Date(now);
			String date = f.format(d);

			// Pad string to divisible by 8 (align)
			loginInfo = String.format("%s|%s|%s|%s|%s", brokerID, quoteLoginID, quoteLoginPwd, groupID, date);
			// Example: a 21-character string gives 21 % 8 = 5, so pad = 3 and the length becomes
			// 24. A length already divisible by 8 gets a full 8 spaces, because pad is never 0.
			int pad = 8 - (loginInfo.length() % 8);
			for(int i = 0 ; i < pad ; ++i){
				loginInfo += " ";
			}
			// Encrypt string
			String encLoginAuthCode = null;

			try {
				
				byte[] enc = WebServiceAuth.getInstance().encryptBytes(loginInfo.getBytes("UTF-8"),secretKey);

				encLoginAuthCode = WebServiceAuth.getInstance().encodeToString(enc);

			} catch (Throwable t) {
				
			}


			// Stays null if encryption or encoding threw.
			dzhiNewLoginAuthCode = encLoginAuthCode;

		}
		return dzhiNewLoginAuthCode;
	}
}
