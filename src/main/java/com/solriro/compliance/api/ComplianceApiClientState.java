/*
 * Lists the failure states passed to ComplianceApiOperationResult.onFail, each tied to a numeric
 * id; 1001 and 1002 are the two that ComplianceApiClient raises itself, for a missing stored
 * session and an unparsable response.
 */
package com.solriro.compliance.api;

import java.util.Dictionary;
import java.util.Hashtable;

public enum ComplianceApiClientState {

    WEB_NO_ERROR(0),
    WEB_UNKNOWN_ERROR(1),
    WEB_NO_INTERNET_CONNECTION(10),

    WEB_API_EXCEPTION__WRONG_MODULE(100),
    WEB_API_EXCEPTION__WRONG_METHOD(101),

    WEB_LOGIN__INTERNAL_ERROR(200),
    WEB_LOGIN__NOT_ENOUGH_DATA(201),
    WEB_LOGIN__USER_HAS_NO_ACCESS(202),
    WEB_LOGIN__USER_NOT_FOUND(203),
    WEB_LOGIN__INVALID_SESSION(204),
    WEB_AUTH__NOT_ENOUGH_DATA(205),
    WEB_LOGOUT__NOT_ENOUGH_DATA(206),

    WEB_ERROR__NOT_ENOUGH_DATA(901),

    JAVA_USER_NULL(1001),
    JSON_ERROR(1002);



    private final int stateId;
    /**
     * Maps each stateId to readable text; it is keyed by the int id, not by the constant, and ids
     * 100 and 101 share one message.
     */
    private static Dictionary stateNames = new Hashtable();

    static {
        stateNames.put(0, "No error");
        stateNames.put(1, "Unknown server error");
        stateNames.put(10, "No internet connection");

        stateNames.put(100, "Server API error");
        stateNames.put(101, "Server API error");

        stateNames.put(200, "Login error");
        stateNames.put(201, "Not enough data for login");
        stateNames.put(202, "User has no access");
        stateNames.put(203, "User not found");
        stateNames.put(204, "Invalid session");
        stateNames.put(205, "Not enough data for auth");
        stateNames.put(206, "Not enough data for logout");

        stateNames.put(901, "Not enough data for save issue item");

        stateNames.put(1001, "Latest user is NULL");
        stateNames.put(1002, "Unable to resolve server response");
    }

    ComplianceApiClientState(int stateId) {
        this.stateId = stateId;
    }

    public int getStateId() {
        return stateId;
    }

    /**
     * Scans all constants linearly for the id; an id with no constant gives WEB_UNKNOWN_ERROR, not
     * null. Example: 204 gives WEB_LOGIN__INVALID_SESSION, and 500 gives WEB_UNKNOWN_ERROR.
     */
    public static ComplianceApiClientState resolveErrorCode(int errorCode) {
        ComplianceApiClientState result = null;
        ComplianceApiClientState[] allValues = ComplianceApiClientState.values();
        for (ComplianceApiClientState item: allValues) {
            if(item.getStateId() == errorCode) {
                result = item;
                break;
            }
        }

        if(result == null)
            result = WEB_UNKNOWN_ERROR;

        return result;
    }
}
