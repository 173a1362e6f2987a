/*
 * Validates a description. When it is null or empty, any visible Crouton messages are replaced by
 * a single error alert and the method returns false; otherwise it returns true and shows nothing.
 */
package com.solriro.compliance.helpers;

import android.app.Activity;

import com.solriro.compliance.R;
import com.solriro.compliance.common.StringsUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class DescriptionCheckingHelper {

    public static boolean checkDescription(Activity currentActivity, String descr) {
        boolean res = true;
        if (StringsUtil.isNullOrEmpty(descr)) {
            res = false;
            Crouton.cancelAllCroutons();
            Crouton.makeText(currentActivity, R.string.error_description, Style.ALERT).show();
        }
        return res;
    }

}
