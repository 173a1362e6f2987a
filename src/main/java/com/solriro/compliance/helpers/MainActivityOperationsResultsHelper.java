/*
 * Ends a MainActivity operation. Both outcomes hide the progress dialog; success then pops the
 * fragment back stack, while failure shows and logs a localized alert.
 */
package com.solriro.compliance.helpers;

import com.solriro.compliance.MainActivity;
import com.solriro.compliance.common.LogsUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class MainActivityOperationsResultsHelper {

    public static void Success(MainActivity mainActivity) {
        mainActivity.hideProgressDialog();
        mainActivity.getFragmentManager().popBackStack();
    }

    public static void Fail(MainActivity mainActivity, int languageKeyResId) {
        mainActivity.hideProgressDialog();
        // Cancelling first keeps only this alert on screen.
        Crouton.cancelAllCroutons();
        Crouton.makeText(mainActivity, languageKeyResId, Style.ALERT).show();
        LogsUtil.log.info(mainActivity, mainActivity.getString(languageKeyResId));
    }
}
