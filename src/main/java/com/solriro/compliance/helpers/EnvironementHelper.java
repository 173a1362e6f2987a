/*
 * Derives a per-device identifier, builds the paths of an RSA key pair from it, and reports
 * whether the active network counts as usable. generateData computes the identifier and both paths
 * together and caches them in static fields. Each getter runs it lazily when its own value is null
 * or empty. The accepted mobile subtypes are shared state, filled either by generateData or on
 * first use by hasInternetConnection.
 */
package com.solriro.compliance.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solriro.compliance.ComplianceApp;
import com.solriro.compliance.common.Globals;
import com.solriro.compliance.common.StringsUtil;

import java.util.HashSet;
import java.util.UUID;

public class EnvironementHelper {

    private static String uuid = "";
    public static String publicRsaDestination;
    public static String privateRsaDestination;
    /**
     * These are the mobile subtypes (TelephonyManager constants) for which hasInternetConnection
     * reports a connection. Any other subtype on a mobile network counts as offline.
     */
    public static HashSet<Integer> availableNetworkSubtypes;

    /**
     * Recomputes all three cached values at once, so a call from any one getter also refreshes the
     * other two and rebuilds the subtype set.
     */
    private static void generateData() {
        uuid = generateUUID();
        initNetworkSubtypesMap();

        publicRsaDestination = new StringBuilder(Globals.DATA_ROOT).append(uuid).append(Globals.KEY_EXT).toString();

        // The private key path is the reversed UUID inside the app data directory, e.g. "ab-12"
        // becomes "/data/data/com.solriro.compliance/21-ba.key".
        privateRsaDestination = new StringBuilder(uuid).reverse().insert(0, "/data/data/com.solriro.compliance/")
                .append(".key").toString();
    }

    private static void initNetworkSubtypesMap() {
        availableNetworkSubtypes = new HashSet<Integer>();

        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_EDGE);
        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_GPRS);
        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_1xRTT);
        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_CDMA);

        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_UMTS);
        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_EVDO_0);
        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_EVDO_A);
        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_EVDO_B);
        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_HSDPA);
        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_HSPA);
        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_HSPAP);
        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_HSUPA);

        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_LTE);
        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_EHRPD);
        availableNetworkSubtypes.add(TelephonyManager.NETWORK_TYPE_IDEN);
    }

    private static String generateUUID() {
        Context app = ComplianceApp.getInstance();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Prefixing with "" turns a null from any of the three sources into the text "null". This
        // keeps hashCode from failing on null, and a missing value still hashes the same way each
        // time.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The ANDROID_ID hash forms the high 64 bits. The device ID hash is shifted into the upper
        // half of the low 64 bits and ORed with the SIM serial hash. The same three inputs
        // therefore always give the same UUID.
        UUID uuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return uuid.toString();
    }

    /**
     * Wi-Fi counts as connected, and mobile only when its subtype is in availableNetworkSubtypes.
     * Any other type, or no connected active network, gives false. For example, a connected LTE
     * link gives true, while a mobile link reporting NETWORK_TYPE_UNKNOWN gives false.
     */
    public static boolean hasInternetConnection() {
        boolean result = true;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) ComplianceApp.getInstance().getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                int networkType = activeNetwork.getSubtype();
                result = isAvailableNetworkSubtype(networkType);
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    private static boolean isAvailableNetworkSubtype(int networkType) {
        // hasInternetConnection may run before any getter has called generateData, so the set is
        // built here on demand.
        if (availableNetworkSubtypes == null) {
            initNetworkSubtypesMap();
        }
        return availableNetworkSubtypes.contains(networkType);
    }

    public static String getUUID() {
        if (StringsUtil.isNullOrEmpty(uuid)) {
            generateData();
        }
        return uuid;
    }

    /**
     * The public fields publicRsaDestination and privateRsaDestination stay null until some getter
     * has run. These getters are what fill them on first use.
     */
    public static String getPrivateRsaDestination() {
        if (StringsUtil.isNullOrEmpty(privateRsaDestination)) {
            generateData();
        }
        return privateRsaDestination;
    }

    public static String getPublicRsaDestination() {
        if (StringsUtil.isNullOrEmpty(publicRsaDestination)) {
            generateData();
        }
        return publicRsaDestination;
    }

}
