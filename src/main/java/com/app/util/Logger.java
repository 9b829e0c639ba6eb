package com.app.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static logging helpers. Every method except fullsystemLog and writetofile prints only while
 * isDebug is true.
 */
public class Logger {

	private static boolean isDebug = true;
	/**
	 * print message on console(logcats)
	 * 
	 * @param msg
	 */
	public static void systemLog(String msg) {
		if (isDebug) {
			System.out.println("Party App : " + msg);
		}
	}

	/**
	 * print message placed in logcats
	 * 
	 * @param msg
	 */
	public static void logger(String msg) {
		if (isDebug) {
			Log.e("Party App : ", msg);
		}
	}

	/**
	 * print message placed in logcats
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void logger(String tag, String msg) {
		if (isDebug) {
			Log.e("Party App: " + tag, msg);
		}
	}

	/**
	 * show exception message in logcats
	 * 
	 * @param t
	 */
	public static void printStackTrace(Exception t) {
		if (isDebug) {
			t.printStackTrace();
		}
	}

	/**
	 * show error message in logcats
	 * 
	 * @param t
	 */
	public static void printStackTrace(Error t) {
		if (isDebug) {
			t.printStackTrace();
		}
	}

	public static void fullsystemLog(String msg) {
		// Output is split into 4000-character chunks, e.g. 9000 chars prints as 4000, 4000 and
		// 1000. This prints even when isDebug is false. An empty message prints nothing.
		int maxLogSize = 4000;
		for (int i = 0; i < msg.length(); i += maxLogSize) {

			if (i + maxLogSize <= msg.length()) {
				System.out.println(msg.substring(i, i + maxLogSize));
			} else {
				System.out.println(msg.substring(i, msg.length()));
			}
		}
	}

	public static void writetofile(String message) {
		// The file name uses only the two-digit year, so all messages in one year append to the
		// same file.
		SimpleDateFormat sdf = new SimpleDateFormat("yy");

		File f = new File(Environment.getExternalStorageDirectory(),
				"Trailerpop_" + sdf.format(new Date()) + ".txt");
		try {
			if (!f.exists())
				f.createNewFile();
			FileWriter writer = new FileWriter(f, true);
			try {
				writer.write("\n\r " + message);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
