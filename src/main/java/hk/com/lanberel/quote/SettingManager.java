/*
 * Holds the mobile setting's status, URL and version strings, a SettingCallback and a Simple XML
 * Persister. It also declares MobileSetting, the type that a <setting> XML element maps onto. The
 * storage paths come from the external storage directory when the class loads. settingVersionKey
 * is built from the application package name when the singleton is created, so the application
 * context must already exist when the class is first used.
 */
package hk.com.lanberel.quote;

import android.os.Environment;

import hk.com.lanberel.ExtendedApplication;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public final class SettingManager {
    private static SettingManager instance = new SettingManager();
    private static MobileSetting mobileSetting = null;
    /**
     * Resolved once, when the class is initialised.
     */
    public static String storageDir = Environment.getExternalStorageDirectory().toString();
    public static String settingZipName = "mobile_setting.zip";
    private String status;
    private String settingUrl;
    private String settingVersion;
    private SettingCallback callback = null;
    private Serializer serializer = new Persister();

    /**
     * The banner folder sits under the same external storage root, e.g. "/sd" gives
     * "/sd/ayersmobile/temp/banner".
     */
    static String bannerDir = Environment.getExternalStorageDirectory().toString() + "/ayersmobile/temp/banner";
    /**
     * Package-specific key, e.g. package "a.b" gives "a.b.app_setting_version".
     */
    public String settingVersionKey = ExtendedApplication.getAppContext().getPackageName() + ".app_setting_version";

    public static SettingManager getInstance() {
        return instance;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getSetting_url() {
        return settingUrl;
    }

    public final void setSetting_url(String settingUrl) {
        this.settingUrl = settingUrl;
    }

    public final String getSetting_version() {
        return settingVersion;
    }

    public final void setSetting_version(String settingVersion) {
        this.settingVersion = settingVersion;
    }

    public final MobileSetting getMobileSetting() {
        return mobileSetting;
    }

    public final void setCallback(SettingCallback settingCallback) {
        callback = settingCallback;
    }

    /**
     * strict=false ignores unknown XML content. Field mapping with required=false fills each field
     * by its name and leaves absent ones null.
     */
    @Root(name = "setting", strict = false)
    @Default(required = false, value = DefaultType.FIELD)
    public static final class MobileSetting{
        public String version;
        public String path;
        public String url;
        public String bannerUrl;
        public String bannerUrlTc;
        public String bannerUrlSc;

    }

    public interface SettingCallback {
    }

}
