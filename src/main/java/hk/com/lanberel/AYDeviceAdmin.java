package hk.com.lanberel;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device-admin receiver named by DeviceInfo.lockDeviceIfNeeded; its policy (force-lock) is in
 * res/xml/device_admin.xml.
 */
public class AYDeviceAdmin extends DeviceAdminReceiver {
}
