/*
 * Returns the device API level, cached after the first call. It is read by reflection from
 * Build.VERSION.SDK_INT, and falls back to parsing the Build.VERSION.SDK string if that fails; -1
 * marks not yet read.
 */
package gallalin.android.defaultappset;

import android.os.Build;

public final class SdkVersion {
    private static int sdkInt = -1;
    
    public static int getSdkInt() {
        if (sdkInt == -1) {
            try {
                sdkInt = Class.forName("android.os.Build$VERSION")
                    .getField("SDK_INT")
                    .getInt(null);
            } catch (Exception e) {
                sdkInt = Integer.parseInt(Build.VERSION.SDK);
            }
        }
        return sdkInt;
    }
}
