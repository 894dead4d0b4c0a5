/*
 * Runs the JavaCPP-bundled ffmpeg binary as a child process: process puts the binary's path ahead
 * of the caller's arguments and blocks until the child exits.
 */
package fr.belroto.videokit;

import android.util.Log;

import org.bytedeco.javacpp.Loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs the ffmpeg program that org.bytedeco:ffmpeg ships. */
public class Videokit {
	private static final Videokit instance = new Videokit();

	public static Videokit getInstance() {
		return instance;
	}

	/** Runs ffmpeg with these arguments and returns its exit value when it has finished, 0 on success. */
	public int process(String[] args) {
		List<String> command = new ArrayList<String>();
		command.add(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
		command.addAll(Arrays.asList(args));
		try {
			// ffmpeg reads keys from its input: it gets a pipe that stays empty.
			return new ProcessBuilder(command).inheritIO().redirectInput(ProcessBuilder.Redirect.PIPE)
					.start().waitFor();
		} catch (Exception e) {
			Log.e("Videokit", "ffmpeg failed", e);
			// Start or wait failures give -1 and are only logged, so callers see just a non-zero
			// result.
			return -1;
		}
	}
}
