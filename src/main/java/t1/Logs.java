package t1;

import android.util.Log;

/**
 * Writes a measured value with its unit to the debug log.
 */
public final class Logs {
    private Logs() {
    }

    public static void log(long value, String unit) {
        Log.d("Player", value + " " + unit);
    }
}
