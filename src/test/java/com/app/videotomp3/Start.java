/*
 * Runs the activity end to end and lends its helpers to VideotoMp3ActivityTest: open builds
 * VideotoMp3Activity with the path as its "filepath" extra and takes it through setup, and
 * awaitExtraction drives the main looper until the extraction dialog closes.
 */
package com.app.videotomp3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.app.util.UtilFunctions;
import com.syteto.videotomp3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start, with Robolectric as its host: opens VideotoMp3Activity on the video given as
 * -Dfilepath, taps Done as a user would and prints the mp3 written. External storage is a new folder
 * under target/, so the mp3 stays after the run.
 * mvn -q test -Dtest=Start -Dfilepath=/abs/path/video.mp4
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// This must come before open, because the mp3 folder is found through the external storage
		// directory.
		ShadowEnvironment.setExternalStorageDirectory(
				Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "storage"));
		VideotoMp3Activity activity = open(System.getProperty("filepath"));
		activity.findViewById(R.id.img_done).performClick();
		awaitExtraction();
		for (File mp3 : new File(UtilFunctions.getPathString(activity)).listFiles()) {
			System.out.println(mp3 + " (" + mp3.length() + " bytes)");
		}
	}

	static VideotoMp3Activity open(String filepath) {
		return Robolectric.buildActivity(VideotoMp3Activity.class,
				new Intent().putExtra("filepath", filepath)).setup().get();
	}

	/** Runs the main thread until the extraction's progress dialog closes, for at most a minute. */
	static void awaitExtraction() throws InterruptedException {
		// 1200 rounds of 50 ms make the one-minute limit; idling each round runs the results
		// posted from the extraction, which otherwise wait in the main looper.
		for (int i = 0; i < 1200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
