package com.solriro.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solriro.compliance.api.ComplianceApiClientState;
import com.solriro.compliance.fragments.CreateIssueFragment;
import com.solriro.compliance.fragments.DatePickerFragment;
import com.solriro.compliance.helpers.DateTimeHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

/** Creating an issue with a camera photo, and the create form's rules. */
@RunWith(RobolectricTestRunner.class)
public class CreateIssueTest extends AppTestSupport {

    private MainActivity openCreateForm() {
        MainActivity main = signIn("alice", "secret");
        main.findViewById(R.id.fab).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof CreateIssueFragment);
        return main;
    }

    /** The device's media store, as far as a camera intent needs it: a scanned file keeps its Uri. */
    public static class MediaStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Plays the camera: writes a picture where the intent asks and answers RESULT_OK. */
    static void takePhoto(Activity activity, int button) throws Exception {
        Robolectric.buildContentProvider(MediaStandIn.class).create(MediaStore.AUTHORITY);
        activity.findViewById(button).performClick();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void newIssueWithAPhotoIsSavedAndListed() throws Exception {
        MainActivity main = openCreateForm();
        type(main, R.id.descr, "Loose cable across corridor");
        type(main, R.id.keywords, "cable");
        takePhoto(main, R.id.btn_get_camera_photo);
        GridView grid = main.findViewById(R.id.grid);
        waitFor(() -> grid.getChildCount() == 1);

        main.findViewById(R.id.save).performClick();
        RecyclerView list = waitForList(main);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        JSONObject saved = server.read(4);
        assertEquals("Loose cable across corridor", saved.getString("description"));
        assertEquals("medium", saved.getJSONObject("severity").getString("id"));
        assertEquals(1, saved.getJSONArray(string(R.string.key_log)).getJSONObject(0).getJSONArray("images").length());
        list.scrollToPosition(3);
        waitFor(() -> list.getLayoutManager().findViewByPosition(3) != null);
        ImageView thumb = list.getLayoutManager().findViewByPosition(3).findViewById(R.id.img);
        waitFor(() -> thumb.getDrawable() != null);
    }

    static RecyclerView waitForList(MainActivity main) {
        waitFor(() -> main.findViewById(R.id.my_recycler_view) != null
                && ((RecyclerView) main.findViewById(R.id.my_recycler_view)).getAdapter() != null);
        return main.findViewById(R.id.my_recycler_view);
    }

    @Test
    public void formRulesEmptyDescriptionServerRefusalAndDueDate() throws Exception {
        MainActivity main = openCreateForm();
        main.findViewById(R.id.save).performClick();
        waitFor(() -> shows(main.getWindow().getDecorView(), string(R.string.error_description)));
        assertEquals(ComplianceApiClientState.WEB_ERROR__NOT_ENOUGH_DATA.getStateId(), server.read(4).getInt(string(R.string.error_code_json_key)));

        type(main, R.id.descr, "   ");
        main.findViewById(R.id.save).performClick();
        waitFor(() -> shows(main.getWindow().getDecorView(), string(R.string.error_saving_issue)));
        assertFalse(main.progressDialog.isShowing());

        // an instance date past the due date moves the due date with it
        main.findViewById(R.id.instance_date).performClick();
        shadowOf(main.getMainLooper()).idle();
        DatePickerFragment picker = (DatePickerFragment) main.getSupportFragmentManager().findFragmentByTag("datePicker");
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 30);
        picker.onDateSet(null, later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        String instance = ((TextView) main.findViewById(R.id.instance_date)).getText().toString();
        assertEquals(instance, ((TextView) main.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void dueDatePickerOutlivesTheActivitysRecreation() {
        signIn("alice", "secret");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> main.listDownloaded);
        main.findViewById(R.id.fab).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof CreateIssueFragment);
        main.findViewById(R.id.date).performClick();
        shadowOf(main.getMainLooper()).idle();

        MainActivity again = controller.recreate().get();
        shadowOf(again.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ((DatePickerFragment) again.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 30);
        dialog.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(again.getMainLooper()).idle();
        assertEquals(DateTimeHelper.getSimpleDateFormat().format(later.getTime()),
                ((TextView) again.findViewById(R.id.date)).getText().toString());
    }
}
