package com.solriro.compliance.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.solriro.compliance.api.ComplianceApiClient;
import com.solriro.compliance.storages.SizeStorage;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * The download starts in the constructor. The instance only keeps the target view for the
 * callback.
 */
public class IconLoader {

	private ImageView imageView;
	private Context mContext;

	/**
	 * Load Icon from url.
	 * 
	 * @param context
	 *            Context.
	 * @param imageView
	 *            an ImageView for show the icon
	 * @param imgPath
	 *            an URL path for icon
	 */
	public IconLoader(Context context, ImageView imageView, String imgPath) {
		mContext = context;
		this.imageView = imageView;
		ComplianceApiClient complianceApiClient = new ComplianceApiClient();

		complianceApiClient.getFile(imgPath, new FileAsyncHttpResponseHandler(mContext) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				Bitmap bitmap;
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);

				// scale and show the bitmap only if it could be decoded
				if (bitmap != null)
				{
					// The result is a square. The avatar height is used for both width and height.
					bitmap = Bitmap.createScaledBitmap(bitmap,
							(int) SizeStorage.getInstance().getAvatarHeight(),
							(int) SizeStorage.getInstance().getAvatarHeight(), true);
					IconLoader.this.imageView.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// Inside the handler, this is the anonymous handler, so the logger takes its class
				// name. On failure the view keeps its previous image.
				LogsUtil.log.exception(this, "error in icon loader file loading", throwable);
			}
		});
	}
}
