package com.star.pibbledev.services.global;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission helpers.
 */
public class PermissionUtil {

    /**
     * True when there is at least one result and every result is PERMISSION_GRANTED.
     */
    public static boolean verifyPermission(int[] grantResults) {
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The current grant state of each permission, in the order given.
     */
    public static int[] getSelfPermission(Context context, String[] permissions) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
        }
        return results;
    }
}
