/*
 * Turns an AuthJWTRequests result into the model, the error and the raw body that callers read.
 * handleAPIResponse fills an instance the caller made, in place. It parses the body once and takes
 * out an "error" object. It parses the whole body as the model only when something besides the
 * error is present, and it sets success last, from the status and the data.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse;

/**
 * A shop API answer: the model the body holds, and the body's "error" object if any. A refused payment holds
 * both (its status, and why).
 */
public class CommerceAPIResponse<T> {
    private boolean success;
    private T dataResponse;
    private ErrorAPIResponse errorResponse;
    private String jsonResponse;

    /**
     * Fills [into] from [result]: the body parsed as [clazz] when it holds more than an error, and its error.
     * It is a success when the status is 2xx and the data parsed, or, with [allowEmptyData], with no data.
     */
    public static <T> void handleAPIResponse(AuthJWTRequests.Result result, Class<T> clazz, boolean allowEmptyData, CommerceAPIResponse<T> into) {
        into.jsonResponse = result.getBody();
        JsonElement json = null;
        try {
            // A null or empty body skips parsing; a body that isn't JSON throws here and leaves
            // json null.
            json = into.jsonResponse == null || into.jsonResponse.isEmpty() ? null : JsonParser.parseString(into.jsonResponse);
        } catch (RuntimeException ignored) {
            // Not JSON: no data and no error data.
        }
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("error")) {
            JsonObject error = json.getAsJsonObject().getAsJsonObject("error");
            into.errorResponse = CommerceAPIUtils.gson.fromJson(error, ErrorAPIResponse.class);
        }
        // Counts the keys besides error: {"error":{…}} gives 1 > 1, so no data;
        // {"error":{…},"status":"refused"} gives 2 > 1 and is parsed; {} gives no data; an array
        // or any other non-object value always counts.
        boolean hasData = json != null && (!json.isJsonObject() || json.getAsJsonObject().size() > (into.errorResponse != null ? 1 : 0));
        try {
            if (hasData) into.dataResponse = CommerceAPIUtils.gson.fromJson(json, clazz);
        } catch (RuntimeException ignored) {
            // Not the expected model: no data.
        }
        // A 404 with a parsed body still fails; a 204 with an empty body succeeds only when
        // allowEmptyData is set.
        into.success = result.is2XX() && (into.dataResponse != null || allowEmptyData);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getDataResponse() {
        return dataResponse;
    }

    public boolean hasErrorData() {
        return errorResponse != null;
    }

    public ErrorAPIResponse getErrorResponse() {
        return errorResponse;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }
}
