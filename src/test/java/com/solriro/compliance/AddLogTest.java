package com.solriro.compliance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solriro.compliance.fragments.AddLogFragment;
import com.solriro.compliance.fragments.IssueViewFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** A log entry with a photo from the gallery, shown back on the issue. */
@RunWith(RobolectricTestRunner.class)
public class AddLogTest extends AppTestSupport {

    @Test
    public void logEntryWithAGalleryPhotoShowsOnTheIssue() throws Exception {
        MainActivity main = IssueViewTest.openFirstIssue(this);
        waitFor(() -> main.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fab).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof AddLogFragment);
        type(main, R.id.descr, "Pallets moved to the yard");

        // plays the gallery: a picture behind a content Uri
        main.findViewById(R.id.btn_get_gallery_photo).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        GridView grid = main.findViewById(R.id.grid);
        waitFor(() -> grid.getChildCount() == 1);

        main.findViewById(R.id.save).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof IssueViewFragment
                && ((TextView) main.findViewById(R.id.description)).length() > 0);
        JSONArray log = server.read(1).getJSONArray(string(R.string.key_log));
        assertEquals("Pallets moved to the yard", log.getJSONObject(log.length() - 1).getString("description"));

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ListView logs = main.findViewById(R.id.my_recycler_view);
        waitFor(() -> logs.getChildCount() == log.length());
        View entry = logs.getChildAt(log.length() - 1);
        assertEquals("Pallets moved to the yard", ((TextView) entry.findViewById(R.id.description)).getText().toString());
        ImageView image = (ImageView) ((LinearLayout) entry.findViewById(R.id.container)).getChildAt(0);
        // Ion fetches once its drawable is drawn
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            main.getWindow().getDecorView().draw(new Canvas(screen));
            return image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 40;
        });
    }
}
