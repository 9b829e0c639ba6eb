/*
 * Reports, from an Android Context, whether an installer is recorded for the app, and which
 * external-storage folder receives mp3 output.
 */
package com.app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * App-wide helpers: whether the app came from a store, and where extracted mp3s go.
 */
public class UtilFunctions {

	/**
	 * @return true when the package manager names an installer for this app, false when sideloaded
	 */
	public static boolean isStoreVersion(Context context) {
		return context.getPackageManager().getInstallerPackageName(context.getPackageName()) != null;
	}

	/**
	 * @return the folder on external storage for extracted mp3s, created when missing
	 */
	public static String getPathString(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), "VideotoMp3");
		// Its false result for a folder that already exists is ignored, so repeated calls return
		// the same path.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
