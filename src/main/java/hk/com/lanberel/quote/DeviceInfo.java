/*
 * Gathers device and app identity for the trading session. This covers a persisted random device
 * id, the OS, model and app version strings, a multi-line diagnostic text, and an encrypted
 * site-device id built from the session's SiteID and ConnectionKey. It also locks the screen
 * through device admin after a trade login, and checks a server-supplied hash against MD5 digests
 * of two bundled asset files. The id, OS, model and version getters are synchronized and keep
 * their first result in a static field, so later calls return the cached value.
 */
package hk.com.lanberel.quote;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import hk.com.lanberel.AYDeviceAdmin;
import hk.com.lanberel.AppUtil;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.ExtendedApplication.PageMode;
import hk.com.lanberel.WebServiceAuth;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.res.R;

import com.securepreferences.SecurePreferences;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class DeviceInfo {
	private static String cachedValue = null;
	private static String uniqueId = null;
	private static String osVersion = null;
	private static String appVersion = null;
	private static String deviceModel = null;
	private final static String uniqueIdPrefKey = ExtendedApplication.getAppContext()
	        .getPackageName() + "PREF_UNIQUE_ID";

	// for lock device
	private static long lastLockTimeMillis = 0;
	/**
	 * At least 30000 ms (30 s) must pass between two locks; lastLockTimeMillis starts at 0, so the
	 * first check passes.
	 */
	private static long lockIntervalMillis = 30000;

	public static synchronized String getUniqueId() {
		if (uniqueId == null) {
			String sharedPrefFilename = ExtendedApplication.getAppContext().getPackageName() + "_spref.xml";
			// The id lives in an encrypted preferences file whose password derives from the
			// package name. The UUID is generated only when that file holds none, then committed,
			// so it stays the same across launches while the file exists. Synchronization keeps
			// two threads from creating two ids.
			String password = AppUtil.md5Hex(ExtendedApplication.getAppContext().getPackageName()) + "-lanberel";
			SharedPreferences sharedPrefs = new SecurePreferences(ExtendedApplication.getAppContext(),
			        password, sharedPrefFilename);
			uniqueId = sharedPrefs.getString(uniqueIdPrefKey, null);

			if (uniqueId == null) {
				uniqueId = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(uniqueIdPrefKey, uniqueId);
				editor.commit();
			}
		}
		return uniqueId;
	}

	public static synchronized String getOsVersion() {
		if (osVersion == null) {
			// For example a release of "13" gives "Android_13".
			osVersion = "Android_" + Build.VERSION.RELEASE;
		}

		return osVersion;
	}

	public static synchronized String getDeviceModel() {
		if (deviceModel == null) {
			// Concatenating with an empty string turns a null model into the text null.
			deviceModel = "" + Build.MODEL;
		}
		return deviceModel;
	}

	private static synchronized String getMetaData(String key) {
		String value = "";
		Context context = ExtendedApplication.getAppContext();
		try {
			context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
			        PackageManager.GET_META_DATA);
			// A missing key yields null; a missing meta-data bundle or a non-String value throws
			// and yields "NULL".
			Object object = ai.metaData.get(key);
			value = (String) object;
		} catch (Throwable throwable) {
			value = "NULL";
			throwable.printStackTrace();
		}
		return value;
	}

	public static synchronized String getAppVersion() {
		if (appVersion == null) {
			Context context = ExtendedApplication.getAppContext();
			String versionName = null;
			try {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				// the version name stays if the build code cannot be read
				appVersion = versionName;
				int buildVersionCode = 0;
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				        PackageManager.GET_META_DATA);
				buildVersionCode = ((Integer) ai.metaData.get("buildVersionCode")).intValue();
				appVersion = String.format("%s.%d", versionName, buildVersionCode);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
			if (appVersion == null) {
				appVersion = "empty";
			}
		}
		return appVersion;
	}

	/**
	 * build the device info
	 */
	public static synchronized String buildDeviceInfo() {
		// Lines end with CRLF; the log directory line is added only when file logging is enabled.
		StringBuilder deviceInfo = new StringBuilder();

		deviceInfo.append(String.format("%s\r\n", getAppLabel()));
		deviceInfo.append(String.format("%s %s\r\n", "Version Hash : ", getMetaData("AYVersionHash")));
		deviceInfo.append(String.format("%s %s\r\n", "Build PC : ", getMetaData("AYBuildPC")));
		deviceInfo.append(String.format("%s %s\r\n", "Build Time : ", getMetaData("AYBuildDateTime")));
		deviceInfo.append(String.format("%s %s\r\n", "ServerHost : ", TradeSessionManager.getInstance()
		        .getDefaultTradeServerAddress()));
		deviceInfo.append(String.format("%s %s\r\n", "DZHI Price : ", DzhiEntitlement.getInstance().getStateName()));

		// File\Storage
		if( ExtendedApplication.fileLogEnabled ) {
			deviceInfo.append(String.format("%s %s\r\n", "File Log Dir : ", UiUtils.getFileDirPathName()));
		} // endif fileLogEnabled

		return deviceInfo.toString();
	}

	public synchronized static String getAppLabel() {
		Context context = ExtendedApplication.getAppContext();
		String version = getAppVersion();
		String label = context.getResources().getString( R.string.app_label );

		String env = "";
		int curPageMode = PageMode.values()[ExtendedApplication.getInstance().pageMode - 1];
		switch (curPageMode) {
			case PageMode.MODE_A:
				env = "ST";
				break;
			case PageMode.MODE_B:
				env = "UAT";
				break;
			case PageMode.MODE_D:
				env = "QA";
				break;
			default:
				break;
		}

		return String.format("%s %s %s", label, version, env);
	}

	/**
	 * Get IPv4 address from first non-localhost interface
	 *
	 * @return address or empty string
	 */
	public static String getIPAddress() {
		try {
			// Returns the first non-loopback address without a colon, in interface order, which
			// excludes IPv6 text forms; any exception, such as a null interface enumeration, gives
			// the empty string.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addresses = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addresses) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						boolean isIPv4 = sAddr.indexOf(':') < 0;

						if (isIPv4) {
							return sAddr;
						}
					}
				}
			}
		} catch (Throwable e) {
		}
		return "";
	}

	/**
	 * lock the android device when a trade account is logged in.
	 */
	public static void lockDeviceIfNeeded() {

		try {
			// Nothing happens unless a trade account is logged in; any failure, such as there
			// being no current activity, is caught and printed.
			if (TradeSessionManager.getInstance().isLoggedIn()) { // logined trade account
				Activity activity = ExtendedApplication.getCurrentActivity();
				DevicePolicyManager devicePolicyManager = (DevicePolicyManager) activity.getSystemService(
				        Context.DEVICE_POLICY_SERVICE);
				ComponentName deviceAdmin = new ComponentName(activity, AYDeviceAdmin.class);

				// check if admin actived
				if (devicePolicyManager.isAdminActive(deviceAdmin)) {
					// check if over the interval
					long curTimeMillis = System.currentTimeMillis();
					if ((curTimeMillis - lastLockTimeMillis) > lockIntervalMillis) {
						// OK, doLock
						devicePolicyManager.lockNow();
						PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
						// The wake lock is acquired and released at once; ACQUIRE_CAUSES_WAKEUP
						// switches the screen on, so the lock screen is shown after lockNow.
						PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
						wakeLock.acquire();
						wakeLock.release();

						// Stamped after locking, so the 30 s gap is counted from the end of this
						// lock.
						lastLockTimeMillis = System.currentTimeMillis();
					}
				} else {
					// Not active, so go for it.
					Intent adminIntent = new Intent();
					// Without active admin rights no lock happens on this call; instead, the
					// system screen asking the user to activate AYDeviceAdmin is opened.
					adminIntent.setAction(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					adminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
					activity.startActivity(adminIntent);
				}
			} // end if logined
		} catch (Throwable throwable) {
			new StringBuilder("showActPinLock ex : ").append(throwable.getMessage());
			throwable.printStackTrace();
		}
	}

	private static String buildSiteKey() {
		// Fallback returned when the session setting or the device id cannot be read.
		String siteKey = "1__2__3";
		try {
			String siteID = TradeSessionManager.getInstance().getConnectionSessionSetting().SiteID;
			String deviceId = DeviceInfo.getUniqueId();
			String siteDeviceKey = String.format("%s__%s", siteID, deviceId);
			// The result is SiteID__md5Hex(SiteID__deviceId); e.g. SiteID S1 and id abc give S1__
			// followed by the digest of S1__abc, so the raw device id does not appear in the key.
			siteDeviceKey = String.format("%s__%s", siteID, AppUtil.md5Hex(siteDeviceKey));
			siteKey = siteDeviceKey;
		} catch (Throwable e) {

		}
		return siteKey;
	}

	/**
	 * build siteDeviceID, encrypted with the connection key
	 * @return String
	 */
	public static String buildSiteDeviceId() {
		String result = "";
		try {
			// prepare
			long secondTimeStamp = System.currentTimeMillis() / 1000;
			Random random = new Random();
			int nextInt = random.nextInt(1000);

			String timeStampHex = Long.toHexString(secondTimeStamp);
			String randomHex = Integer.toHexString(nextInt);
			// The random value in 0–999 is written as hex (e.g. 999 becomes 3e7) and joined to the
			// hex seconds timestamp as timestampHex_randomHex.
			String codeAndKey = String.format("%s_%s", timeStampHex, randomHex);

			// plain text
			String siteKey = DeviceInfo.buildSiteKey();
			String plain = String.format("%s__%s", codeAndKey, siteKey);
			// encrypt key
			String connectionKey = TradeSessionManager.getInstance().getConnectionSessionSetting().ConnectionKey;

			// plain fill with spaces
			int fillCounts = 8 - (plain.length() % 8);
			// Always adds 1 to 8 spaces so the length becomes a multiple of 8: length 45 gets 3
			// spaces, while length 48 gets a full 8.
			for (int i = 0; i < fillCounts; i++) {
				plain = plain + " ";
			}

			// encrypt
			byte[] plainBytes = plain.getBytes("UTF-8");
			// Encrypted with the session ConnectionKey and then encoded to text; if any step
			// throws, the empty result is returned.
			byte[] encryptBytes = WebServiceAuth.getInstance().encryptBytes(plainBytes, connectionKey);

			// encode
			result = WebServiceAuth.getInstance().encodeToString(encryptBytes);

			// logging
			new StringBuilder("siteDeviceIDE : ").append(codeAndKey).append("<<>>").append(siteKey)
			        .append("<<>>").append(plain);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * check the server self hash if match my assets package hash
	 * @param svrSelfHash
	 * @return true if it matches or no check applies
	 */
	public  static boolean matchesServerHash(String svrSelfHash) {
		String primaryHashKey = getPrimaryHostKey();
		String secondaryHashKey = getSecondaryHostKey();

		// if no hash key is configured, disable all match checking
		if (primaryHashKey == null && secondaryHashKey == null) {
			// Both keys are null when neither asset can be read or hashed, and then any server
			// hash, even null, is accepted.
			return true;
		} else if (svrSelfHash == null) {
			return false;
		}
		// Otherwise the server value must exactly equal the md5HexLower output for either asset;
		// String.equals is case-sensitive.
		return svrSelfHash.equals(primaryHashKey) || svrSelfHash.equals(secondaryHashKey);
	}

	public  static String getPrimaryHostHash() {
		String primaryHashValue = null;
		try {
			ExtendedApplication.getCurrentActivity();
			// Null when the asset named by primaryHostHashFile cannot be read.
			primaryHashValue = AppUtil.readAssetFile(ExtendedApplication.primaryHostHashFile);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return primaryHashValue;
	}

	private  static String getPrimaryHostKey() {
		String key = null;
		try {
			String hashStr = DeviceInfo.getPrimaryHostHash();
			// The key is the digest of the file's text, not the text itself; any failure leaves it
			// null.
			key = AppUtil.md5HexLower(hashStr);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return key;
	}

	public  static String getSecondaryHostHash() {
		String primaryHashValue = null;
		try {
			ExtendedApplication.getCurrentActivity();
			// Same as the primary reader, but for secondaryHostHashFile.
			primaryHashValue = AppUtil.readAssetFile(ExtendedApplication.secondaryHostHashFile);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return primaryHashValue;
	}

	private  static String getSecondaryHostKey() {
		String key = null;
		try {
			String hashStr = DeviceInfo.getSecondaryHostHash();
			key = AppUtil.md5HexLower(hashStr);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return key;
	}

}
