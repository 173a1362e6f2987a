/*
 * Holds shared string constants: fragment tags, SharedPreferences keys, the preferences file name,
 * the app data directory and a key file extension. The fields are public static but not final, so
 * any code can reassign them.
 */
package com.solriro.compliance.common;

/**
 * Class, that use for save the important global(const).
 */
public class Globals {

    // Fragment Tag
    public static String ADD_LOG_FRAGMENT = "add_log_fragment";
    public static String CREATE_ISSUE_FRAGMENT = "create_issue_fragment";
    public static String EDIT_ISSUE_FRAGMENT = "edit_issue_fragment";
    public static String ISSUES_LIST_FRAGMENT = "issues_list_fragment";
    public static String ISSUE_VIEW_FRAGMENT = "issues_view_fragment";

    // Preference keys
    public static String UUID = "uuid";
    public static String TOKEN = "token";
    /**
     * ComplianceUrlsBuilder and ImageInMemory read the value stored under this key to build
     * request URLs, so it decides every server address.
     */
    public static String DOMAIN = "domain";
    public static String PASSWORD = "password";
    public static String SAVE_PASSWORD = "save_password";
    public static String USER_ID = "user_id";
    public static String LOGIN = "login";
    public static String LAST_ISSUE_ID = "last_issue_id";

    public static String APPLICATION = "application";

    public static String SHARED_PREFERENCES = "ComplianceSharedPref";
    // data root in the phone file system
    public static String DATA_ROOT = "/data/data/com.solriro.compliance/";

    public static String KEY_EXT = ".key";

}
