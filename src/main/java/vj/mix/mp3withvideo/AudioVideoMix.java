/*
 * Replaces the audio track of a chosen video with a chosen song, previewing both first. The two
 * picker intents return through onActivityResult, which stores videoPath1 and audioPath. joinBtn
 * checks that both are set and opens fileNameDlg. That dialog fixes mixFile and starts
 * JoinAsyncTask. The task shows the timeDlg progress dialog, runs two Videokit commands off the UI
 * thread, and then dismisses the dialog, stops the countdown and opens AudioVideoMixOut on
 * success. The dlg, countdown, durationSeconds and elapsedSeconds fields tie the task to the
 * countdown display.
 */
package vj.mix.mp3withvideo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cengalabs.flatui.FlatUI;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixratia.mp3withvideo.R;

import fr.belroto.videokit.Videokit;

import java.io.File;
import java.io.IOException;

public class AudioVideoMix extends ActionBarActivity {
	/**
	 * The progress dialog built by timeDlg and dismissed by onPostExecute. fileNameDlg uses a
	 * local of the same name, so it never touches this field.
	 */
	Dialog dlg;
	ImageView addvideo1, addSong;
	VideoView video1;
	TextView selectedSongs, joinBtn, clearBtn;
	Videokit vi;
	private final int APP_THEME = R.array.dark;
	/**
	 * An empty string means nothing is selected, and the join and clear buttons test for "" rather
	 * than null. selectedVideo only tags which picker ran, for the log lines.
	 */
	String videoPath1 = "", selectedVideo, audioPath = "";
	String videoPath;
	/**
	 * The song preview player, reused across picks through reset and released in onDestroy.
	 */
	MediaPlayer mMediaPlayer = new MediaPlayer();
	private InterstitialAd interstitial;
	File mixFile;
	/**
	 * Counts the countdown ticks and is incremented on the UI thread.
	 */
	int elapsedSeconds = 0;
	/**
	 * The video duration in whole seconds, as text. onPrepared sets it, and timeDlg parses it; the
	 * countdown shows nothing while it is not set.
	 */
	String durationSeconds;
	/** The countdown thread of the progress dialog, interrupted when the mix ends. */
	Thread countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		FlatUI.initDefaultValues(this);
		FlatUI.setDefaultTheme(APP_THEME);
		getSupportActionBar().setBackgroundDrawable(
				FlatUI.getActionBarDrawable(this, APP_THEME, false,
						2.0F));
		getSupportActionBar().setHomeButtonEnabled(true);
		vi = Videokit.getInstance();
		setContentView(R.layout.audio_videomix);
		addvideo1 = (ImageView) findViewById(R.id.addVideo1);
		addSong = (ImageView) findViewById(R.id.addvideo2);
		video1 = (VideoView) findViewById(R.id.videoView1);
		selectedSongs = (TextView) findViewById(R.id.videoView2);
		joinBtn = (TextView) findViewById(R.id.joinBtn);
		clearBtn = (TextView) findViewById(R.id.clearBtn);

		// Restores both pickers and clears both paths, so join refuses to run until a new video
		// and song are picked.
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				addvideo1.setVisibility(View.VISIBLE);
				addSong.setVisibility(View.VISIBLE);
				video1.setVisibility(View.GONE);
				selectedSongs.setVisibility(View.GONE);
				videoPath1 = "";
				audioPath = "";
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}

			}
		});

		addvideo1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedVideo = "Video1";
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*");
				// Request code 12345 routes the result to the video branch of onActivityResult.
				startActivityForResult(intent, 12345);
			}

		});

		addSong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedVideo = "Audio";
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("audio/*");
				// Request code 12346 routes the result to the audio branch.
				startActivityForResult(intent, 12346);
			}

		});

		joinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {

				// The video is checked before the audio, so only one toast shows. The name dialog
				// opens only when both are set.
				if (videoPath1.equalsIgnoreCase("")) {
					Toast.makeText(AudioVideoMix.this, "Please select Video",
							Toast.LENGTH_SHORT).show();
				} else if (audioPath.equalsIgnoreCase("")) {
					Toast.makeText(AudioVideoMix.this, "Please select Audio",
							Toast.LENGTH_SHORT).show();
				} else {
					fileNameDlg();
				}
			}
		});

		// The interstitial is requested when the activity is created, and its listener does
		// nothing on load.
		interstitial = new InterstitialAd(AudioVideoMix.this);
		interstitial
				.setAdUnitId(getResources().getString(R.string.inter_ad_unit_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
			}

		});

	}

	@Override
	protected void onDestroy() {
		mMediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick fails the RESULT_OK check and keeps the previous selection.
		if (requestCode == 12345) {
			if (resultCode == RESULT_OK) {
				Uri selectedVideo1 = data.getData();
				String path_img = ImageFilePath.getPath(getApplicationContext(),
						selectedVideo1);
				Log.e("Image File Path", "######## ::" + path_img
						+ selectedVideo);
				// This path becomes the "-i" input of the first command in doInBackground.
				videoPath1 = path_img;
				addvideo1.setVisibility(View.GONE);
				video1.setVisibility(View.VISIBLE);
				video1.setVideoPath(path_img);
				video1.start();

				MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer m) {
						try {
							if (m.isPlaying()) {
								m.stop();
								m.release();
								m = new MediaPlayer();
							}
							// The video preview plays muted and once, so only the song preview is
							// heard.
							m.setVolume(0f, 0f);
							m.setLooping(false);
							m.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// getDuration is in milliseconds. For example, 125400 ms gives 125 s, stored
						// as "125".
						int finalTime = m.getDuration() / 1000;
						durationSeconds = finalTime+"";
						Log.e("duration", "duration :: "+finalTime);
					}
				};

				// durationSeconds gets a value only once the VideoView has prepared. Until then
				// the countdown shows nothing.
				video1.setOnPreparedListener(preparedListener);

			}
		} else if (requestCode == 12346) {
			if (resultCode == RESULT_OK) {
				Uri selectedSong = data.getData();
				String path_img = ImageFilePath.getPath(getApplicationContext(),
						selectedSong);
				Log.e("Image File Path", "######## ::" + path_img
						+ selectedVideo);
				audioPath = path_img;
				addSong.setVisibility(View.GONE);
				selectedSongs.setVisibility(View.VISIBLE);
				selectedSongs.setText("Selected Song : " + path_img);

				// The preview, playing or stopped, is reset before a new data source is set on the
				// same player.
				mMediaPlayer.reset();
				try {
					mMediaPlayer.setDataSource(path_img);
					mMediaPlayer.prepare();
					// Start the Media Player
					mMediaPlayer.start();

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Reset on completion: the next song uses this player, onDestroy releases it
						mp.reset();

					}
				});
			}
		}
	}

	/**
	 * Queries the DATA column of the given content URI and returns that column from the first row.
	 * managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri) {

		String resultdata = "";

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		resultdata = cursor.getString(column_index);

		return resultdata;
	}

	/**
	 * Sets the action bar background for the given FlatUI color reference and takes the title from
	 * the FlatUI app_name string.
	 */
	private void changeTheme(int colorReference) {
		getSupportActionBar().setBackgroundDrawable(
				FlatUI.getActionBarDrawable(this, colorReference, false));
		setTitle(getResources().getString(com.cengalabs.flatui.R.string.app_name));
	}

	public void fileNameDlg() {
		final Dialog dlg = new Dialog(AudioVideoMix.this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.filename_dialog);
		final EditText fileName = (EditText) dlg.findViewById(R.id.editText1);
		TextView okBtn = (TextView) dlg.findViewById(R.id.fileNameBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {

				// Stop the song preview
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}

				// The output folder sits under the external storage root. mkdir creates only this
				// last level.
				File fileLoc = new File(
						Environment.getExternalStorageDirectory(),
						"/Video_MP3_Mix");
				if (fileLoc.exists()) {
					Log.e("Merge", "exit############");
				} else {
					Log.e("Merge", "Make############");
					fileLoc.mkdir();
				}

				// The typed name gets ".mp4" added, so "trip" becomes Video_MP3_Mix/trip.mp4. An
				// existing file only brings up a toast and leaves the dialog open.
				mixFile = new File(fileLoc, "/" + fileName.getText().toString() + ".mp4");
				if (mixFile.exists()) {
					Toast.makeText(AudioVideoMix.this,
							"File Name already exits..", Toast.LENGTH_SHORT)
							.show();
				} else {
					
					JoinAsyncTask joinTask = new JoinAsyncTask();
					// Runs on the thread pool executor rather than AsyncTask's serial default, so
					// the task does not queue behind other tasks.
					joinTask
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					dlg.dismiss();
				}

			}
		});
		dlg.show();
	}

	public void displayInterstitial() {
		interstitial.isLoaded();
	}

	/**
	 * The result stays null on failure, and onPostExecute uses that to choose between the failure
	 * toast and the output screen.
	 */
	private class JoinAsyncTask extends AsyncTask<Void, Integer, String> {
		String result;
		File temp1, temp2;

		@Override
		protected void onPreExecute() {

			// Runs first so that the dlg and countdown fields exist before onPostExecute dismisses
			// and interrupts them.
			timeDlg();
			// Leftover temp files from an earlier run are deleted, so the first command writes
			// tempY2.MP4 fresh.
			temp1 = new File(Environment.getExternalStorageDirectory(),
					"/temp0.ts");
			if (temp1.exists()) {
				temp1.delete();
				Log.e("Merge", "exit############");
				temp1 = new File(Environment.getExternalStorageDirectory(),
						"/temp0.ts");
			}

			temp2 = new File(Environment.getExternalStorageDirectory(),
					"/tempY2.MP4");
			if (temp2.exists()) {
				temp2.delete();
				Log.e("Merge", "exit############");
				temp2 = new File(Environment.getExternalStorageDirectory(),
						"/tempY2.MP4");

			}

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Strip the audio from the selected video
			String[] complexCommand = { "-i", videoPath1, "-vcodec", "copy", "-an",
					temp2.getAbsolutePath() };

			// Mux the silent video with the selected audio
			String[] complexCommand1 = { "-i", temp2.getAbsolutePath(), "-i", audioPath,
					"-shortest", "-vcodec", "copy", "-strict", "-2",
					mixFile.getAbsolutePath() };

			// The order is required because the second command reads temp2, which the first
			// command writes. "-shortest" ends the output with the shorter input, "-vcodec copy"
			// keeps the video unencoded, and "-strict -2" permits ffmpeg's experimental encoders.
			// The result stays null unless both commands succeed.
			if (vi.process(complexCommand) == 0 && vi.process(complexCommand1) == 0) {
				result = "Successfully mixed";
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			dlg.dismiss();
			// The interrupt ends the countdown loop, either through InterruptedException during
			// the sleep or at the next isInterrupted check.
			countdown.interrupt();
			if (result == null) {
				Toast.makeText(AudioVideoMix.this, "Mixing failed",
						Toast.LENGTH_LONG).show();
			} else {
				// On success this activity finishes, and the output screen takes its place.
				Intent in = new Intent(AudioVideoMix.this, AudioVideoMixOut.class);
				startActivity(in);
				finish();
				Toast.makeText(AudioVideoMix.this, "Successfully mixed",
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds a progress dialog that cannot be cancelled, and starts a thread that updates its text
	 * every second.
	 */
	public void timeDlg() {
		dlg = new Dialog(AudioVideoMix.this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.progress_dlg);
		dlg.setCancelable(false);
		final TextView countdownText = (TextView) dlg.findViewById(R.id.textView1);

		// Counts down the estimated remaining seconds once per second
		countdown = new Thread() {

			@Override
			public void run() {
				try {
					// Ticks once per second until onPostExecute interrupts the thread.
					while (!isInterrupted()) {
						Thread.sleep(1000);
						// The tick runs on the UI thread because it changes the TextView, and the
						// same thread handles elapsedSeconds and durationSeconds.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								elapsedSeconds++;
								// Shows the duration plus 20 seconds minus the elapsed ticks. With
								// "125" after 30 ticks it shows 115. Updates stop once this
								// reaches 0, and wait while no duration is known.
								if(durationSeconds != null && Integer.parseInt(durationSeconds)+20-elapsedSeconds>0){
								countdownText.setText((Integer.parseInt(durationSeconds)+20-elapsedSeconds)+"");
							
						
              		  }}
						});
					}
				} catch (InterruptedException e) {
				}
			}
		};

		// The thread starts before the dialog shows. Its first update comes after one second of
		// sleep.
		countdown.start();

		dlg.show();
	}
}
