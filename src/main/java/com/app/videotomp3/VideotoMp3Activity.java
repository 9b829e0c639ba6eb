/*
 * Plays the video whose path arrives in the "filepath" intent extra, keeps a seekbar and two time
 * labels in step with playback, and, on store builds, shows an interstitial ad as soon as it
 * loads. A background thread and a self-rescheduling runnable drive the labels and the seekbar,
 * and the shared VideoView and SeekBar fields tie them together. Pressing done pauses playback and
 * runs TranscodingBackground, which calls ffmpeg through LoadJNI to write the audio track as an
 * mp3 and then resumes playback. setSeekbar must run in onCreate, because onDestroy interrupts the
 * thread it creates.
 */
package com.app.videotomp3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.app.util.UtilFunctions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;
import com.syteto.videotomp3.R;

import java.util.Random;

public class VideotoMp3Activity extends Activity implements OnClickListener {
	SeekBar seekbar;
	TextView txt_video_length, txt_video_current;
	VideoView videoview;
	String filepath;
	Thread t;
	InterstitialAd mInterstitialAd;
	AdRequest.Builder adRequestBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_videotomp3);

		// The same path serves as the playback source and as the ffmpeg input in
		// TranscodingBackground.
		filepath = getIntent().getStringExtra("filepath");
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.img_done).setOnClickListener(this);

		videoview = findViewById(R.id.videoview);
		seekbar = findViewById(R.id.seekbar_video_flow);
		txt_video_current = findViewById(R.id.txt_video_current_time);
		txt_video_length = findViewById(R.id.txt_video_length);
		videoview.setVideoPath(filepath);

		videoview.requestFocus();
		videoview.start();
		setSeekbar();
		loadAd();

	}

	@Override
	protected void onDestroy() {
		// Interrupting ends the thread's one-second sleep with InterruptedException, which stops
		// the label updates once the activity is gone.
		t.interrupt();
		super.onDestroy();
	}

	public void loadAd() {

		// Ads are requested only when isStoreVersion returns true; otherwise mInterstitialAd stays
		// null.
		if (UtilFunctions.isStoreVersion(VideotoMp3Activity.this)) {
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
			adRequestBuilder = new AdRequest.Builder();
			mInterstitialAd.loadAd(adRequestBuilder.build());
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The ad can finish loading after the user has left, so it is shown only while
					// the activity is not finishing.
					if (!isFinishing()) {
						mInterstitialAd.show();
					}

				}

				@Override
				public void onAdClosed() {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_done:
			videoview.pause();
			// Each click starts a new task, and that task resumes playback when it completes.
			new TranscodingBackground(this).execute();
			break;

		default:
			break;
		}
	}

	protected void setProgressText() {
		int durationInMillis = videoview.getDuration();
		int currentInMillis = videoview.getCurrentPosition();

		// For example, 3,725,000 ms gives hour 1, a remainder of 125,000 giving minute 2, and
		// second 5, which shows as "1:2:5" with no zero padding.
		int durationHour = durationInMillis / (1000 * 60 * 60);
		int durationMinute = (durationInMillis % (1000 * 60 * 60)) / (1000 * 60);
		int durationSec = ((durationInMillis % (1000 * 60 * 60)) % (1000 * 60) / 1000);

		int currentHour = currentInMillis / (1000 * 60 * 60);
		int currentMinute = (currentInMillis % (1000 * 60 * 60)) / (1000 * 60);
		int currentSec = ((currentInMillis % (1000 * 60 * 60)) % (1000 * 60) / 1000);

		txt_video_length.setText(durationHour + ":" + durationMinute + ":"
				+ durationSec);
		txt_video_current.setText(currentHour + ":" + currentMinute + ":"
				+ currentSec);
	}

	public void setSeekbar() {

		// refreshes the time labels once a second
		t = new Thread() {

			@Override
			public void run() {
				try {
					// This loop runs off the UI thread, so setProgressText is posted through
					// runOnUiThread, because the views may only be touched on the UI thread.
					while (!isInterrupted()) {
						// This loop runs until onDestroy interrupts the thread, updating the labels
						// once a second.
						Thread.sleep(1000);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setProgressText();

							}
						});
					}
				} catch (InterruptedException e) {
				}
			}
		};
		t.start();

		videoview.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				// The max is the duration in milliseconds, so progress equals the playback
				// position and can be passed straight to seekTo.
				seekbar.setMax(videoview.getDuration());
				seekbar.postDelayed(onEverySecond, 1000);

			}
		});

		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// setProgress in onEverySecond also triggers this listener; without the fromUser
				// check, every tick would seek and restart playback.
				if (fromUser) {
					videoview.seekTo(progress);
					videoview.start();
				}
			}
		});

		videoview.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// When playback reaches the end, the screen closes.
				mp.stop();
				finish();
			}
		});
	}

	/**
	 * It reschedules itself every 100 ms only while the video is playing, so after a pause the
	 * chain stops and has to be posted again, as onPrepared and onPostExecute do.
	 */
	private Runnable onEverySecond = new Runnable() {
		@Override
		public void run() {
			if (seekbar != null) {
				seekbar.setProgress(videoview.getCurrentPosition());
			}
			if (videoview.isPlaying()) {
				seekbar.postDelayed(onEverySecond, 100);
			}
		}
	};

	/**
	 * r supplies a number from 0 to 9999 that becomes part of the output name audio<number>.mp3.
	 */
	Random r = new Random();

	public class TranscodingBackground extends AsyncTask<String, Integer, Integer> {

		ProgressDialog progressDialog;
		Activity _act;

		public TranscodingBackground(Activity act) {
			_act = act;
		}

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(_act);
			progressDialog.setProgress(0);
			progressDialog.setMessage("Extracting mp3 from video..");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... paths) {

			// A partial wake lock keeps the CPU running during the conversion if the screen turns
			// off; the finally block releases it on both the success path and the failure path.
			PowerManager powerManager = (PowerManager) _act.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = powerManager
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");

			Log.d("ffmpeg4android", "Acquire wake lock");
			wakeLock.acquire();

			int number = r.nextInt(10000);

			LoadJNI vk = new LoadJNI();

			try {
				String filename = UtilFunctions.getPathString(VideotoMp3Activity.this)
						+ "/audio" + number + ".mp3";
				// The arguments drop the video stream (-vn) and write 44100 Hz stereo mp3 at
				// bitrate 192 into the app folder; that folder is also passed as the second
				// argument.
				vk.run(GeneralUtils.utilConvertToComplex(new String[] {
						"ffmpeg", "-i", filepath, "-vn", "-ar", "44100",
						"-ac", "2", "-ab", "192", "-f", "mp3", filename }),
						UtilFunctions.getPathString(VideotoMp3Activity.this),
						getApplicationContext());

			} catch (CommandValidationException e) {
				Log.e("ffmpeg4android", "vk run exeption.", e);
				// Any failure returns 1, and the finally block still runs before the method
				// returns.
				return 1;
			} catch (Throwable e) {
				Log.e("ffmpeg4android", "vk run exeption.", e);
				return 1;
			} finally {
				// The lock is released only if it is still held; otherwise the method just logs.
				if (wakeLock.isHeld()) {
					wakeLock.release();
				} else {
					Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
				}
			}
			// 0 means success; a failure is logged and returns 1 above.
			return 0;
		}

		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);
			// A published value such as 40 shows as "40% Extracting mp3 from video..".
			progressDialog.setMessage(progress[0] + "% Extracting mp3 from video..");
			Log.e("Process", progress[0] + "%");
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();
			// A non-zero result comes only from the catch blocks. In either case playback and
			// seekbar polling resume, since onClick paused the video.
			if (result != 0) {
				Toast.makeText(_act, "Could not extract mp3", Toast.LENGTH_LONG).show();
			}
			videoview.start();
			seekbar.postDelayed(onEverySecond, 1000);
			super.onPostExecute(result);
		}
	}

}
