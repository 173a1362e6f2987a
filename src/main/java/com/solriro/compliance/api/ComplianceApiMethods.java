/*
 * Names the server methods the client calls; each constant's toString looks up its method name in
 * the app's string resources through the ComplianceApp instance, on every call and with no
 * caching.
 */
package com.solriro.compliance.api;

import com.solriro.compliance.ComplianceApp;
import com.solriro.compliance.R;

public enum  ComplianceApiMethods {
    /**
     * name() and valueOf still use the Java identifiers such as AUTH; only toString yields the
     * resource text, so the two differ.
     */
    AUTH {
        @Override
        public String toString() {
            // Needs the application instance when called, and the lookup follows the current
            // resource configuration.
            return ComplianceApp.getInstance().getString(R.string.method_auth);
        }
    },
    SIGN_IN {
        @Override
        public String toString() {
            return ComplianceApp.getInstance().getString(R.string.method_sign_in);
        }
    },
    GET_FILTERS {
        @Override
        public String toString() {
            return ComplianceApp.getInstance().getString(R.string.method_get_filters);
        }
    },
    GET_REFERENCED_VALUES {
        @Override
        public String toString() {
            return ComplianceApp.getInstance().getString(R.string.method_get_reference_values);
        }
    },
    GET_LIST {
        @Override
        public String toString() {
            return ComplianceApp.getInstance().getString(R.string.method_get_list);
        }
    },
    READ {
        @Override
        public String toString() {
            return ComplianceApp.getInstance().getString(R.string.method_read);
        }
    },
    SAVE {
        @Override
        public String toString() {
            return ComplianceApp.getInstance().getString(R.string.method_save);
        }
    },
    ADD_IMAGE {
        @Override
        public String toString() {
            return ComplianceApp.getInstance().getString(R.string.method_add_image);
        }
    },
    ADD_LOG {
        @Override
        public String toString() {
            return ComplianceApp.getInstance().getString(R.string.method_add_log);
        }
    }
}
