/*
 * Runs the download on AsyncTask's background thread and sets the bitmap on the UI thread in
 * onPostExecute. The view is kept from construction, and each instance serves one execute call.
 */
package com.fenroLix.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image and shows it in the given view. A failed download leaves the view as it was.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView;

	public DownloadImageTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			// Only the first URL is read; any further arguments are ignored.
			InputStream in = new URL(urls[0]).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closed in finally, so the stream is released even when decoding throws.
				in.close();
			}
		} catch (Exception e) {
			Log.e("DownloadImageTask: ", urls[0], " ", String.valueOf(e.getMessage()));
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// decodeStream gives null for data it can't decode, and the catch gives null on any
		// failure; either way the view keeps its current image.
		if (result != null) {
			imageView.setImageBitmap(result);
		}
	}
}
