/*
 * Callback pair through which API calls report completion or a failure state.
 */
package com.solriro.compliance.api;

public interface ComplianceApiOperationResult {
    void onComplete();
    void onFail(ComplianceApiClientState type);
}
