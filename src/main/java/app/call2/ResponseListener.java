/*
 * Callback for a sent request: either a parsed JSON reply or no reply at all.
 */
package app.call2;

import org.json.JSONObject;

public interface ResponseListener
{
    void onNoResponse();
    
    void onResponse(final JSONObject p0);
}
