package hk.com.lanberel;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin receiver DeviceInfo.lockDeviceIfNeeded asks the user to activate so that it can
 * lock the screen (policies in res/xml/device_admin.xml).
 */
public class AYDeviceAdmin extends DeviceAdminReceiver {
}
