/*
 * Downloads every image of a list of issue logs into the app's private files directory when run.
 * run first gives each IssueImage its local path, then starts one asynchronous GET per image
 * through a shared AsyncHttpClient. Each completed download is decoded at reduced size and written
 * as PNG to that path. countImages rises per request and falls per successful response, and it is
 * only logged.
 */
package com.solriro.compliance.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.solriro.compliance.models.IssueImage;
import com.solriro.compliance.models.IssueLog;
import com.solriro.compliance.storages.PreferencesStorage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageInMemory implements Runnable {
    /**
     * One client is shared by every LoadFile request of this instance.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    private Context mContext;
    private ArrayList<IssueLog> mList;
    private File filePath;
    private int countImages = 0;

    public ImageInMemory(Context context, ArrayList<IssueLog> aList) {
        mContext = context;
        mList = aList;
        // getFilesDir is the app's private internal storage, so saving there needs no storage
        // permission.
        filePath = mContext.getFilesDir();
    }

    @Override
    public void run() {
        ArrayList<IssueImage> iList;
        File fileFromSave;

        // An empty log list or image list starts no requests, and a null image list throws.
        for (IssueLog listItemLog : mList) {
            iList = listItemLog.getImageList();
            for (IssueImage iterImage : iList) {
                // The file name is the whole URL path with '_' for '/', for example
                // "/uploads/a.png" gives "_uploads_a.png", so images in different folders keep
                // their own files.
                fileFromSave = new File(filePath, iterImage.getFullUrl().replace('/', '_'));
                // The path is set before the file exists, so a reader may find no file until the
                // download succeeds, or none at all if it fails.
                iterImage.setOnStoragePath(fileFromSave.getAbsolutePath());

                // The LoadFile constructor itself starts the request, and the object is not kept.
                new LoadFile(iterImage.getFullUrl(), fileFromSave);
                countImages++;
                Log.e("COMPL", "count images  "+ countImages);
            }
        }
    }


    /**
     * One download of one image URL into one target file.
     */
    class LoadFile {
        private String imageURL;
        private FileAsyncHttpResponseHandler mResponseHandler;
        private File fileFromSave;

        public LoadFile(String imgURL, File file) {
            imageURL = imgURL;
            fileFromSave = file;
            // The handler must exist before the get below passes it to the client.
            initHandler();

            /*
             * Get Domain
			 */
            PreferencesStorage preferencesStorage = PreferencesStorage.getInstance();
            String domain = preferencesStorage.getPreference(Globals.DOMAIN);
            // Same prefix-plus-domain scheme as ComplianceUrlsBuilder.getFullUrl, with imageURL
            // appended unchanged.
            String stringUrl = "https://www." + domain + imageURL;

            client.get(stringUrl, mResponseHandler);
        }

        private void initHandler() {
            // The library writes the downloaded body to a temporary file and passes that file to
            // onSuccess.
            mResponseHandler = new FileAsyncHttpResponseHandler(mContext) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    Bitmap bitmap;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // A sample size of 4 keeps every fourth pixel in each direction, so a
                    // 2000x1600 image decodes to 500x400, one sixteenth of the pixels.
                    opts.inSampleSize = 4;

                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

                    // If the body cannot be decoded, nothing is written, but the count still
                    // drops.
                    if (bitmap != null) {
                        try {
                            FileOutputStream fos = new FileOutputStream(fileFromSave);
                            // PNG is lossless, so the quality value 60 has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 60, fos);
                            fos.close();
                        } catch (IOException e) {
                            LogsUtil.log.exception(this, "io exception in init handler of load file instance", e);
                        }
                        // Frees the pixel memory right after saving, so the bitmap must not be
                        // used after this.
                        bitmap.recycle();
                    }

                    countImages--;
                    Log.e("COMPL", "count images  "+ countImages);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    // Failures are logged, and the count is not decremented.
                    LogsUtil.log.exception(this, "error in image in memory file loading", throwable);
                }
            };
        }
    }
}
