package app.weather;

import java.lang.reflect.Method;

/**
 * Device quirks checks.
 */
public final class DeviceCheck {

    private DeviceCheck() {
    }

    /**
     * True on a MIUI build: it sets the system property ro.miui.ui.version.name.
     */
    public static boolean isMiuiDevice() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String version = (String) get.invoke(null, "ro.miui.ui.version.name");
            return version != null && !version.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
