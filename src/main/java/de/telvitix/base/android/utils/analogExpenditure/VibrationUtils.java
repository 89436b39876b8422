package de.telvitix.base.android.utils.analogExpenditure;

import android.content.Context;
import android.os.Vibrator;

/**
 * Util class to trigger vibration on the device.
 */
public class VibrationUtils {

    /**
     * Triggers vibration with the given duration.
     *
     * @param context  Context used to get the vibrator service.
     * @param duration Duration of the vibration.
     */
    public static void vibration(Context context, int duration) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Duration is in milliseconds. The app needs the VIBRATE permission, otherwise vibrate
        // throws a SecurityException.
        vibrator.vibrate(duration);
    }
}
