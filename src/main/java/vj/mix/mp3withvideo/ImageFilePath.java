/*
 * Resolves a picked Uri to a path: file Uris give their own path, others are queried for the DATA
 * column, reading only the first row.
 */
package vj.mix.mp3withvideo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageFilePath {

	/** The file path behind a file: or content: Uri, null when the provider has no row. */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String[] proj = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		// The cursor is closed on every exit, including a throw from getColumnIndexOrThrow.
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
