// Stand-in for the Umeng share SDK: serves the saved share image (UMImage) to the app a share goes to, read-only, by granted Uri.
package com.umeng.socialize.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class UMImageProvider extends ContentProvider {

	/** The authority the manifest gives this provider: the app's package + ".umimage". */
	static String authority(Context context) {
		return context.getPackageName() + ".umimage";
	}

	private File image() {
		return new File(getContext().getCacheDir(), UMImage.FILE_NAME);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(image(), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/** The name and size that receiving apps ask for. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
		cursor.addRow(new Object[] {UMImage.FILE_NAME, image().length()});
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
