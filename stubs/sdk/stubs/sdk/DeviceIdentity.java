// Shared by the QQ and Weibo sign-in stand-ins: the identity they answer with comes from this device.
package stubs.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public final class DeviceIdentity {
    private DeviceIdentity() {
    }

    /** ANDROID_ID, or an id made once for this install when the device gives none. */
    public static String deviceId(Context c) {
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null) {
            return id;
        }
        SharedPreferences sp = c.getSharedPreferences("sdk_device", Context.MODE_PRIVATE);
        id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("id", id).apply();
        }
        return id;
    }
}
