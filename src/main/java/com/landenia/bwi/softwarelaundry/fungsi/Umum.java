package com.landenia.bwi.softwarelaundry.fungsi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * General helpers: the app's data folder on external storage and the installed version name.
 */
public class Umum {
    private final Context context;

    public Umum(Context context) {
        this.context = context;
    }

    /** The app's data folder, always ending with a separator so callers can append sub folders. */
    public static String getLokasiData() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "SoftwareLaundry" + File.separator;
    }

    /** The versionName of this package, or "" when it cannot be read. */
    public String getAppVersionName() {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
