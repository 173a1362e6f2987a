package com.solriro.compliance.api;

import com.solriro.compliance.common.Globals;
import com.solriro.compliance.storages.PreferencesStorage;

public class ComplianceUrlsBuilder {

    /**
     * Prefix for build url.
     */
    private static String PREFIX = "https://www.";

    /**
     * Builds the URL from the string form of the method.
     */
    public static String getMethodUrl(ComplianceApiMethods method) {
        return getFullUrl(method.toString());
    }

    public static String getFullUrl(String targetUrl) {
        String domain = PreferencesStorage.getInstance().getPreference(Globals.DOMAIN);
        StringBuilder sb = new StringBuilder(PREFIX).append(domain).append(targetUrl);
        return sb.toString();
    }
}
