/*
 * Builds the about text from the installed application label, a version string and two string
 * resources, joined by the platform line separator. The result is cached in a static field, so
 * later calls return the same string.
 */
package com.solriro.compliance.helpers;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.solriro.compliance.MainActivity;
import com.solriro.compliance.R;

public class AboutInformationHelper {

    static String aboutInfo = "";

    public static String getAboutInfo(MainActivity activity, Resources res) {
        // The text is built only while aboutInfo still holds its initial literal. After the first
        // build, the cached string is returned and res is not read again. If the package lookup
        // fails, the app_name resource supplies the label.
        if (aboutInfo == "") {

            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(activity.getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ai = null;
            }
            String applicationName =
                    (String) (ai != null ? pm.getApplicationLabel(ai) : res.getString(R.string.app_name));

            StringBuilder aboutInfoBuilder = new StringBuilder(applicationName);
            aboutInfoBuilder.append(" v.").append("1.1.2").append(System.getProperty("line.separator"))
                    .append(res.getString(R.string.text_about_text)).append(System.getProperty("line.separator"))
                    .append(res.getString(R.string.text_about_text2));

            aboutInfo = aboutInfoBuilder.toString();
        }

        return aboutInfo;
    }
}
