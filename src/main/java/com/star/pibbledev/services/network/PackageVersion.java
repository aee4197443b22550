package com.star.pibbledev.services.network;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.star.pibbledev.utils.Utils;

/**
 * Installed version of this app.
 */
public class PackageVersion {

    /**
     * The package's versionName, e.g. "2.1.18"; "" when the package info cannot be read.
     */
    public static String getPackageVersion(Context context) {
        PackageInfo pInfo = Utils.getCurrentPackageInfo(context);
        if (pInfo == null || pInfo.versionName == null) {
            return "";
        }
        return pInfo.versionName;
    }
}
