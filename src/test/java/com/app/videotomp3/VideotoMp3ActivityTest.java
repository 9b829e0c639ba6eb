/*
 * Exercises VideotoMp3Activity under Robolectric through Start.open: playback and its time labels,
 * seeking, closing by back or at the video's end, mp3 extraction with the real ffmpeg and ffprobe
 * programs, and the store-only interstitial. Work the activity posts to the main thread runs only
 * when a test idles the main looper, so checks that depend on it idle first.
 */
package com.app.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Log;
import android.view.Window;

import com.app.util.UtilFunctions;
import com.syteto.videotomp3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideotoMp3ActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs every task already due on the main looper without moving its clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playsTheVideoAndShowsItsTimes() throws Exception {
		VideotoMp3Activity activity = Start.open("/videos/clip.mp4");
		ShadowVideoView video = shadowOf(activity.videoview);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals("/videos/clip.mp4", video.getVideoPath());
		assertTrue(activity.videoview.isPlaying());

		// 3725000 ms is 1 h 2 min 5 s, shown unpadded as "1:2:5".
		video.setDuration(3725000);
		activity.videoview.seekTo(2000);
		// The shadow view never prepares on its own, so the listener is fired by hand; it sets the
		// seek bar's maximum to the duration.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(3725000, activity.seekbar.getMax());
		// A second of looper time lets the periodic update copy the 2000 ms position into the seek
		// bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2000, activity.seekbar.getProgress());

		// The labels are checked only after a real second has passed and posted work has run; 2000
		// ms shows as "0:0:2".
		Thread.sleep(1100);
		idle();
		assertEquals("0:0:2", activity.txt_video_current.getText().toString());
		assertEquals("1:2:5", activity.txt_video_length.getText().toString());
	}

	@Test
	public void seeksOnlyWhenTheUserDrags() {
		VideotoMp3Activity activity = Start.open("/videos/clip.mp4");
		activity.videoview.pause();
		// With fromUser true the activity seeks to the value and resumes playback.
		shadowOf(activity.seekbar).getOnSeekBarChangeListener()
				.onProgressChanged(activity.seekbar, 40, true);
		assertEquals(40, activity.videoview.getCurrentPosition());
		assertTrue(activity.videoview.isPlaying());

		activity.videoview.pause();
		// A programmatic setProgress reports fromUser false, so no seek and no resume follow.
		activity.seekbar.setProgress(70);
		assertEquals(40, activity.videoview.getCurrentPosition());
		assertFalse(activity.videoview.isPlaying());
	}

	@Test
	public void backClosesTheScreen() throws Exception {
		VideotoMp3Activity activity = Start.open("/videos/clip.mp4");
		activity.findViewById(R.id.img_back).performClick();
		assertTrue(activity.isFinishing());
		// Called by hand because finish alone does not destroy the activity here; the worker
		// thread t must then end within two seconds.
		activity.onDestroy();
		activity.t.join(2000);
		assertFalse(activity.t.isAlive());
	}

	@Test
	public void endOfVideoStopsThePlayerAndCloses() {
		VideotoMp3Activity activity = Start.open("/videos/clip.mp4");
		MediaPlayer player = new MediaPlayer();
		shadowOf(player).setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
		// The activity stops the completed player, moving it to STOPPED, and finishes.
		shadowOf(activity.videoview).getOnCompletionListener().onCompletion(player);
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void extractsTheSoundToAnMp3() throws Exception {
		File video = new File(folder.getRoot(), "clip.mp4");
		// This needs ffmpeg on the PATH: it builds a one-second 64x48 test-pattern video with a
		// sine-tone track and requires exit status 0.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
				"testsrc=duration=1:size=64x48", "-f", "lavfi", "-i", "sine=duration=1",
				video.getPath()).inheritIO().start().waitFor());
		VideotoMp3Activity activity = Start.open(video.getPath());

		activity.findViewById(R.id.img_done).performClick();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Extracting mp3 from video..", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		// Playback pauses while the extraction runs and resumes after it.
		assertFalse(activity.videoview.isPlaying());
		Start.awaitExtraction();

		assertFalse(dialog.isShowing());
		assertTrue(activity.videoview.isPlaying());
		// Success releases the wake lock and shows no toast.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertNull(ShadowToast.getLatestToast());
		File[] mp3s = new File(UtilFunctions.getPathString(activity)).listFiles();
		assertEquals(1, mp3s.length);
		assertTrue(mp3s[0].getName().matches("audio\\d+\\.mp3"));
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
				"stream=codec_name,sample_rate,channels", "-of", "csv=p=0", mp3s[0].getPath()).start();
		// With csv=p=0, ffprobe prints codec, sample rate and channels per stream, so this one
		// line means a single stereo 44100 Hz mp3 stream.
		assertEquals("mp3,44100,2", new String(probe.getInputStream().readAllBytes()).trim());
	}

	@Test
	public void aFailedExtractionIsLoggedAndTheScreenGoesOn() throws Exception {
		// The file is never made, so ffmpeg fails; its output names the file and is logged with
		// the exception under "ffmpeg4android".
		VideotoMp3Activity activity = Start.open(new File(folder.getRoot(), "missing.mp4").getPath());
		activity.findViewById(R.id.img_done).performClick();
		Start.awaitExtraction();

		assertTrue(ShadowLog.getLogsForTag("ffmpeg4android").stream().anyMatch(
				item -> item.type == Log.ERROR && item.throwable.getMessage().contains("missing.mp4")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Could not extract mp3", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.videoview.isPlaying());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aStoreInstallShowsTheInterstitialUnlessTheScreenIsFinishing() {
		// Recording an installer makes isStoreVersion true for this app.
		RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.syteto.videotomp3",
				"com.android.vending");
		VideotoMp3Activity activity = Start.open("/videos/clip.mp4");
		idle();
		// Idling runs the posted load callback; the ad shown then logs its unit id under "Ads".
		assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.contains(activity.getString(R.string.ad_unit_id)));

		// This second activity is finished before its load callback runs, so it must show no ad
		// and the log count stays one.
		Robolectric.buildActivity(VideotoMp3Activity.class, new Intent().putExtra("filepath", "/videos/clip.mp4"))
				.create().get().finish();
		idle();
		assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
	}

	@Test
	public void aSideloadedAppRequestsNoAd() {
		VideotoMp3Activity activity = Start.open("/videos/clip.mp4");
		idle();
		// With no installer recorded, no interstitial is ever created.
		assertNull(activity.mInterstitialAd);
		assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
	}
}
