/*
 * Checks which active networks EnvironementHelper.hasInternetConnection accepts by installing a
 * connected NetworkInfo of a chosen type and subtype on Robolectric's ConnectivityManager shadow.
 * Wi-Fi and LTE count; an unknown mobile subtype, Ethernet and no active network do not.
 */
package com.solriro.compliance.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentRulesTest {

    /**
     * Every info passed in is fully connected, so only the type and subtype decide the result.
     */
    private boolean connectedVia(int type, int subType) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED);
        setActive(info);
        return EnvironementHelper.hasInternetConnection();
    }

    private void setActive(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    @Test
    public void onlyWifiAndListedMobileSubtypesCount() {
        // For Wi-Fi, subtype 0 still counts, so the subtype is not consulted.
        assertTrue(connectedVia(ConnectivityManager.TYPE_WIFI, 0));
        assertTrue(connectedVia(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertFalse(connectedVia(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN));
        // Ethernet is refused even when it is connected.
        assertFalse(connectedVia(ConnectivityManager.TYPE_ETHERNET, 0));
        setActive(null);
        // A null active network gives false rather than throwing.
        assertFalse(EnvironementHelper.hasInternetConnection());
    }
}
