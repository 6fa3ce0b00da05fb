/*
 * Declares the single callback that every shop API call answers through, whether it succeeds or
 * fails.
 */
package com.obvizo.v2.commerce.core.data.requests.interfaces;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;

/** The answer of a shop API call, given on the pool thread. */
public interface CommerceAPIManagerListener<T> {
    void onRequestResponse(CommerceAPIResponse<T> response);
}
