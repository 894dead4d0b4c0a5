/*
 * On creation, scans the Video_MP3_Mix folder in external storage and plays the .mp4 with the
 * latest modification time; with no folder or no .mp4, the video view gets no path and stays idle.
 */
package vj.mix.mp3withvideo;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.widget.VideoView;

import com.ixratia.mp3withvideo.R;

import java.io.File;

/** Plays the newest mix in Video_MP3_Mix, the one just made. */
public class AudioVideoMixOut extends ActionBarActivity {
	VideoView video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_videomix_out);
		video = (VideoView) findViewById(R.id.videoView1);

		File[] mixes = new File(Environment.getExternalStorageDirectory(),
				"/Video_MP3_Mix").listFiles();
		File newest = null;
		// listFiles gives null when the folder is missing or unreadable.
		if (mixes != null) {
			for (File f : mixes) {
				if (f.getName().endsWith(".mp4")
						&& (newest == null || f.lastModified() > newest.lastModified())) {
					newest = f;
				}
			}
		}
		if (newest != null) {
			video.setVideoPath(newest.getAbsolutePath());
			video.start();
		}
	}
}
