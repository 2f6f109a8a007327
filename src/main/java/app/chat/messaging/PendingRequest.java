/*
 * Mutable record of one queued request, created and read by RetryQueue; its timestamps come from
 * DateUtils.currentTimeMillis.
 */
package app.chat.messaging;

import org.json.JSONObject;

public final class PendingRequest
{
    public boolean acknowledged;
    public long createdAt;
    public int errorCode;
    public boolean expired;
    public long lastAttemptAt;
    public JSONObject payload;
    public long requestId;
    public int retryCount;
}
