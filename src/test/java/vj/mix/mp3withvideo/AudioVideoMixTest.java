/*
 * Robolectric tests of the AudioVideoMix activity, its output screen and ImageFilePath. Helpers
 * replay the user's steps: pick registers a duration for a path with ShadowMediaPlayer, clicks a
 * button and answers the started picker with a file Uri; pickVideo also fires the video view's
 * prepared listener; saveAs clicks join and submits a name in the latest dialog. Mixing results
 * arrive asynchronously, so tests sleep and idle the main looper in bounded loops until a new
 * activity appears or the countdown thread ends.
 */
package vj.mix.mp3withvideo;

import static fr.belroto.videokit.VideokitTest.media;
import static fr.belroto.videokit.VideokitTest.probe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixratia.mp3withvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioVideoMixTest {
	File storage = Environment.getExternalStorageDirectory();
	/**
	 * A fresh activity is built for each test, since JUnit creates a new instance of the class for
	 * every test method.
	 */
	AudioVideoMix activity = Robolectric.buildActivity(AudioVideoMix.class).setup().get();

	void pick(View button, File file, int durationMs) {
		// The info is registered before the click, so any MediaPlayer the activity points at this
		// path reports durationMs as its duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		button.performClick();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The captured picker intent is answered with RESULT_OK and a file Uri, as if the user had
		// chosen the file.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	void pickVideo(File file, int durationMs) throws Exception {
		pick(activity.addvideo1, file, durationMs);
		// A player prepared from the registered info is handed to video1's listener, so the
		// activity's onPrepared code runs with that duration.
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(file.getPath());
		player.prepare();
		shadowOf(activity.video1).getOnPreparedListener().onPrepared(player);
	}

	void saveAs(String name) {
		activity.joinBtn.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(name);
		dialog.findViewById(R.id.fileNameBtn).performClick();
	}

	@Test
	public void startsAndAsksForAVideoFirst() {
		assertTrue(activity.getSupportActionBar().isShowing());
		activity.displayInterstitial();
		activity.joinBtn.performClick();
		assertEquals("Please select Video", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mixesTheSongUnderTheVideo() throws Exception {
		File video = media(new File(storage, "clip.mp4"), "-f", "lavfi", "-i", "testsrc=d=3:s=160x120:r=10",
				"-f", "lavfi", "-i", "sine=f=440:d=3", "-c:v", "mpeg4");
		File song = media(new File(storage, "song.mp3"), "-f", "lavfi", "-i", "sine=f=880:d=2", "-ar", "22050");
		pickVideo(video, 3000);
		pick(activity.addSong, song, 2000);
		assertEquals("Selected Song : " + song.getPath(), activity.selectedSongs.getText().toString());
		saveAs("holiday");

		Intent next = null;
		// 600 tries of 100 ms give ffmpeg up to about a minute; each idle runs the callbacks
		// posted to the main thread.
		for (int tries = 0; next == null && tries < 600; tries++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(AudioVideoMixOut.class.getName(), next.getComponent().getClassName());
		assertEquals("Successfully mixed", ShadowToast.getTextOfLatestToast());
		File out = new File(storage, "Video_MP3_Mix/holiday.mp4");
		// 22050 Hz on the aac stream shows the audio came from the song, not from the clip's own
		// 440 Hz track, which ffmpeg's lavfi sine source makes at 44100 Hz by default.
		assertEquals("mpeg4,video\naac,audio,22050", probe(out, "stream=codec_name,codec_type,sample_rate"));
		// About 2 s, the song's length rather than the video's 3 s, so the output stops with the
		// shorter input.
		assertEquals(2.0, Double.parseDouble(probe(out, "format=duration")), 0.2);
	}

	@Test
	public void joinChecksTheSongAndTheName() throws Exception {
		// clip.mp4 need not exist here: the shadow player only needs the registered info.
		pickVideo(new File(storage, "clip.mp4"), 3000);
		activity.joinBtn.performClick();
		assertEquals("Please select Audio", ShadowToast.getTextOfLatestToast());

		pick(activity.addSong, new File(storage, "song.mp3"), 2000);
		// ASSERT makes any call on the player in an invalid state fail the test; idling 3 s runs
		// past the song's registered 2000 ms, so its playback completes first.
		shadowOf(activity.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		new File(storage, "Video_MP3_Mix").mkdir();
		new File(storage, "Video_MP3_Mix/taken.mp4").createNewFile();
		saveAs("taken");
		assertEquals("File Name already exits..", ShadowToast.getTextOfLatestToast());
		// A taken name must stop the flow before the progress dialog is made.
		assertNull(activity.dlg);
	}

	@Test
	public void failedMixIsReportedAndStopsTheCountdown() throws Exception {
		// Nothing creates unplayable.mkv, so ffmpeg is expected to fail.
		pick(activity.addvideo1, new File(storage, "unplayable.mkv"), 3000);
		pick(activity.addSong, new File(storage, "song.mp3"), 2000);
		saveAs("failed");
		// Up to 100 tries of 100 ms, about 10 s, for the countdown thread to end.
		for (int tries = 0; activity.countdown.isAlive() && tries < 100; tries++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(activity.countdown.isAlive());
		assertEquals("Mixing failed", ShadowToast.getTextOfLatestToast());
		// A failed mix keeps the activity open instead of moving on to the output screen.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void progressCountsDownFromDurationPlusTwenty() throws Exception {
		// 125400 ms is 125 whole seconds; plus 20 the countdown starts at 145 and the shown value
		// is 145 minus elapsedSeconds.
		pickVideo(new File(storage, "clip.mp4"), 125400);
		activity.timeDlg();
		// The sleep lets elapsedSeconds pass zero; the idle then applies the text that was posted
		// to the dialog.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		TextView countdown = (TextView) activity.dlg.findViewById(R.id.textView1);
		assertTrue(activity.elapsedSeconds > 0);
		assertEquals(String.valueOf(125 + 20 - activity.elapsedSeconds), countdown.getText().toString());
	}

	@Test
	public void clearBringsBackTheAddButtons() throws Exception {
		pickVideo(new File(storage, "clip.mp4"), 3000);
		pick(activity.addSong, new File(storage, "song.mp3"), 2000);
		activity.clearBtn.performClick();
		assertEquals(View.VISIBLE, activity.addvideo1.getVisibility());
		assertEquals(View.VISIBLE, activity.addSong.getVisibility());
		assertEquals(View.GONE, activity.video1.getVisibility());
		assertEquals(View.GONE, activity.selectedSongs.getVisibility());
		assertFalse(activity.mMediaPlayer.isPlaying());
	}

	/**
	 * Query returns a cursor with only the _data column, the name MediaStore uses for DATA, and
	 * with a row only for id 7, so both the found and the no-row lookups can be checked.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			if (uri.getLastPathSegment().equals("7")) cursor.addRow(new Object[] { "/music/song.mp3" });
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void filePathsOfPickedUris() {
		Robolectric.setupContentProvider(MediaProvider.class, "media.test");
		Uri content = Uri.parse("content://media.test/audio/7");
		assertEquals("/music/song.mp3", ImageFilePath.getPath(activity, content));
		assertEquals("/music/song.mp3", activity.getRealPathFromURI(content));
		// Id 8 gives an empty cursor, so moveToFirst fails and getPath returns null.
		assertNull(ImageFilePath.getPath(activity, Uri.parse("content://media.test/audio/8")));
		// A file Uri never reaches the resolver: its own path comes back unchanged.
		assertEquals("/sdcard/clip.mp4", ImageFilePath.getPath(activity, Uri.parse("file:///sdcard/clip.mp4")));
	}

	@Test
	public void outputScreenPlaysTheNewestMix() throws Exception {
		// With no mix folder yet, no .mp4 is found and the view is left without a path.
		assertNull(shadowOf(Robolectric.setupActivity(AudioVideoMixOut.class).video).getVideoPath());
		File folder = new File(storage, "Video_MP3_Mix");
		folder.mkdir();
		File old = new File(folder, "old.mp4"), made = new File(folder, "new.mp4");
		old.createNewFile();
		made.createNewFile();
		// old is set 60 s before new, so the lastModified comparison must pick new.mp4.
		old.setLastModified(made.lastModified() - 60000);
		AudioVideoMixOut out = Robolectric.setupActivity(AudioVideoMixOut.class);
		assertEquals(made.getPath(), shadowOf(out.video).getVideoPath());
	}
}
