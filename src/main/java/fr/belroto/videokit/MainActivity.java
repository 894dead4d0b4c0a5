/*
 * Mixes and joins media through Videokit, which takes ffmpeg-style argument arrays. onCreate sends
 * one fixed command at once: it muxes a video and an mp3 from fixed /sdcard paths into a new file,
 * and the output ends with the shorter input. concatenate joins two files in sequence. It first
 * has generateList write their paths into a temporary list file, then passes that file to the
 * concat demuxer.
 */
package fr.belroto.videokit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class MainActivity extends Activity {
	
	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Mix the audio track into the video
		
		Videokit vk = Videokit.getInstance();

		 String[] command  =
		 {"-i","/sdcard/output91.mp4","-i","/sdcard/vijay.mp3","-shortest","-strict","-2","/sdcard/vijay0000.mp4"};
		
		 vk.process(command);
	}
	
	/** Merge video files **/
	public static void concatenate(String inputFile1, String inputFile2, String outputFile) {
		String txtFileListPath = generateList(new String[]{inputFile1, inputFile2});
		Log.d("MainActivity", "Concatenating " + txtFileListPath);

		Videokit vk = Videokit.getInstance();

		// "-safe 0" lets the list hold absolute paths, and "-c copy" joins the streams without
		// re-encoding them.
		String[] command = {"-f", "concat", "-safe", "0", "-i", txtFileListPath, "-c", "copy", outputFile};

		vk.process(command);
	}

	/** Writes the inputs into a temporary list file for the concat demuxer, returns "/" on failure */
	private static String generateList(String[] stringFileArray)
	{
	    Writer bw = null;
	    File listFile = null;

	    try {
	       listFile = File.createTempFile("ffmpeg-list", ".txt");
	       bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listFile)));

	       for(String stringFile : stringFileArray){
	           // Each path becomes one single-quoted "file" line, which is the form the concat
	           // demuxer reads.
	           bw.write("file '" + stringFile + "'\n");
	       }

	    } catch (IOException e) {
	      e.printStackTrace();
	      return "/";
	    } finally {
	      // Closing in finally flushes the buffered lines, so the list is complete before the path
	      // is returned.
	      if (bw != null) {
	        try {
	          bw.close();
	        } catch (IOException e) {
	          e.printStackTrace();
	        }
	      }
	    }
	  // Reached only when the writes succeeded, so listFile is set here.
	  return listFile.getAbsolutePath();
	}
}
