// Stand-in for the Umeng share SDK: an image to share, written as a PNG to the app's cache folder and served by UMImageProvider.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMImage {

	/** The file in the cache folder that holds the latest image to share. */
	static final String FILE_NAME = "share_image.png";

	private Uri uri;

	/** Saves the bitmap now (a view's drawing cache changes later); with no bitmap there is no image. */
	public UMImage(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), FILE_NAME));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			uri = Uri.parse("content://" + UMImageProvider.authority(context) + "/" + FILE_NAME);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The saved image as a content Uri, or null when there is none. */
	public Uri getUri() {
		return uri;
	}
}
