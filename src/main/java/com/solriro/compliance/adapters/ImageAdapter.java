package com.solriro.compliance.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solriro.compliance.R;
import com.solriro.compliance.storages.SizeStorage;

import java.util.ArrayList;

/**
 * Shows image files by path from the caller's list; deleting a row removes the path from that same
 * list, so the caller sees the removal.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> filesList;
    /**
     * Delete button revealed by the last row tap, kept so that it is hidden when another row is
     * tapped.
     */
    private ImageButton previousImageButton;

	public ImageAdapter(Context c, ArrayList<String> list) {
		mContext = c;
		filesList = list;
	}

	@Override
	public int getCount() {
		return filesList.size();
	}

	@Override
	public String getItem(int position) {
		return filesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTapOnRow(view, position);
            }
        });

		ImageView imageView = (ImageView) row.findViewById(R.id.image);
		generateBitmap(imageView, position);

		return row;
	}
		
	/**
	 * A tap toggles this row's delete button; tapping the same row again hides it, and tapping
	 * another row hides the earlier row's button.
	 */
	private void onTapOnRow(View view, final int position) {
        final ImageButton imageButtonDelete = (ImageButton) view.findViewById(R.id.imageButton_delete);
        imageButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePicture(position);
                invertVisibility(imageButtonDelete);
            }
        });
        invertVisibility(imageButtonDelete);
        if (previousImageButton != null && previousImageButton != imageButtonDelete) {
            previousImageButton.setVisibility(View.INVISIBLE);
        }
        this.previousImageButton = imageButtonDelete;
	}

    /**
     * Anything not VISIBLE (INVISIBLE or GONE) becomes VISIBLE.
     */
    private void invertVisibility(ImageButton imageButtonDelete) {
        switch(imageButtonDelete.getVisibility()) {
            case (View.VISIBLE):
                imageButtonDelete.setVisibility(View.INVISIBLE);
                break;
            default:
                imageButtonDelete.setVisibility(View.VISIBLE);
                break;
        }
    }

	/**
	 * generates the bitmap for the ImageView Object
	 * 
	 * @param imageView uses that imageView to load up the generated Bitmap
	 * @param position to keep track of the proper object to pull its path and finally generate the bitmap 
	 */
	private void generateBitmap(ImageView imageView, int position) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// decodeFile returns null for a missing or undecodable file; the view is then left without
		// an image.
		Bitmap bmp = BitmapFactory.decodeFile(getItem(position), options);

		if (bmp != null) {
			int width = (int) SizeStorage.getInstance().getAvatarWidth();
			int height = (int) SizeStorage.getInstance().getAvatarHeight();
			// Scaled to the stored avatar size whatever the source aspect ratio, with filtering
			// off.
			Bitmap iconBitmap = Bitmap.createScaledBitmap(bmp, width, height, false);
			imageView.setImageBitmap(iconBitmap);
			bmp.recycle();
		}
	}
	
	/**
	 * removes one of the photos from the list
	 * 
	 * @param position position of the photo to be removed from the list
	 */
	private void removePicture(int position) {
		filesList.remove(position);
		// Redraws the rows so the ones after the removed path take their new positions.
		notifyDataSetChanged();
	}
}
