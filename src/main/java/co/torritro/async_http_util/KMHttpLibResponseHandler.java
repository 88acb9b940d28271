/*
 * Callbacks a KMHttpLib request reports to: its start, and its JSON success or error body.
 */
package co.torritro.async_http_util;

import org.json.JSONObject;

public interface KMHttpLibResponseHandler {
    public void onStart();
    public void onSuccess(JSONObject response);
    public void onFailure(JSONObject errorResponse);
}
