/*
 * Tests that run the real ffmpeg through Videokit under Robolectric and check its output with
 * ffprobe. media and probe are shared with AudioVideoMixTest: media puts -y first, so an existing
 * output is overwritten, and the output path last; probe returns ffprobe's CSV values without
 * section prefixes.
 */
package fr.belroto.videokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;

import org.bytedeco.javacpp.Loader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class VideokitTest {

	/** Makes a media file with ffmpeg, e.g. from its lavfi sources. */
	public static File media(File out, String... args) {
		List<String> command = new ArrayList<String>(Arrays.asList(args));
		command.add(0, "-y");
		command.add(out.getPath());
		Videokit.getInstance().process(command.toArray(new String[0]));
		return out;
	}

	/** ffprobe's values of these entries, one stream a line. */
	public static String probe(File file, String entries) throws Exception {
		Process p = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffprobe.class), "-v", "error",
				"-show_entries", entries, "-of", "csv=p=0", file.getPath()).start();
		// The \\A delimiter makes next() return the whole output as one token; it is read before
		// waitFor so that a full pipe cannot stall ffprobe.
		String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next().trim();
		p.waitFor();
		return out;
	}

	static File clip(String name, int seconds) {
		return media(new File(Environment.getExternalStorageDirectory(), name), "-f", "lavfi",
				"-i", "testsrc=d=" + seconds + ":s=160x120:r=10", "-c:v", "mpeg4");
	}

	@Test
	public void concatenateJoinsTwoVideos() throws Exception {
		File out = new File(Environment.getExternalStorageDirectory(), "joined.mp4");
		MainActivity.concatenate(clip("a.mp4", 1).getPath(), clip("b.mp4", 2).getPath(), out.getPath());
		// Clips of 1 s and 2 s, once joined, should last about 3 s.
		assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.15);
	}

	@Test
	public void processReturnsWhenFfmpegFails() {
		File out = media(new File(Environment.getExternalStorageDirectory(), "none.mp4"), "-i", "missing.mp4");
		// The missing input makes ffmpeg exit non-zero; process returns instead of throwing, and
		// nothing is written.
		assertFalse(out.exists());
	}

	@Test
	public void demoStartsWithItsMixMissing() {
		assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get());
	}
}
