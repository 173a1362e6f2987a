package com.solriro.compliance.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Decodes on the calling thread at full size, with no scaling.
 */
public class LogIconLoader {

    private Context mContext;
    private ImageView imageView;
	private String imgPath;

	/**
	 * Load Icon from a local file.
	 * 
	 * @param context
	 *            Context.
	 * @param imageView
	 *            an ImageView for show the icon
	 * @param imgPath
	 *            a file path of the icon
     */
	public LogIconLoader(Context context, ImageView imageView, String imgPath) {
		mContext = context;
		this.imageView = imageView;
		this.imgPath = imgPath;
		File file;
		Bitmap bitmap;

		file = new File(imgPath);
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
		// If the file is missing or cannot be decoded, decodeFile returns null, and the view is
		// cleared.
		imageView.setImageBitmap(bitmap);
	}
}
