/*
 * Checks ImageAdapter's row behaviour: a tap reveals the delete button, and delete removes the
 * path from the very list the caller passed in. After removal the adapter's count shrinks and the
 * button hides again.
 */
package com.solriro.compliance.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.solriro.compliance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageAdapterTest {

    @Test
    public void tapRevealsDeleteWhichRemovesThePathFromTheCallersList() {
        Context context = RuntimeEnvironment.getApplication();
        // The list is copied into an ArrayList because the adapter removes from it directly. The
        // fixed-size list from Arrays.asList would throw on remove.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/no/a.jpg", "/no/b.jpg", "/no/c.jpg"));
        ImageAdapter adapter = new ImageAdapter(context, paths);
        // Position 1 is "/no/b.jpg", the path the delete below must remove. The FrameLayout gives
        // the inflated row a parent for its layout params.
        View row = adapter.getView(1, null, new FrameLayout(context));
        View delete = row.findViewById(R.id.imageButton_delete);
        assertNotEquals(View.VISIBLE, delete.getVisibility());

        row.performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        assertEquals(Arrays.asList("/no/a.jpg", "/no/c.jpg"), paths);
        assertEquals(2, adapter.getCount());
        // The delete button is hidden again once the path has been removed.
        assertNotEquals(View.VISIBLE, delete.getVisibility());
    }
}
