/*
 * Signaling response listener whose kind decides the role of its target. Kind 0 forwards both
 * outcomes to another ResponseCallback. Any other kind treats the target as a UiTaskRunnable
 * wrapping a ReconnectHandler.
 */
package app.call2;

import app.call.UiTaskRunnable;
import app.util.CrashReporter;

import org.json.JSONObject;

public final class ResponseCallback implements ResponseListener {
    public final int kind;
    public final Object target;

    public ResponseCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onNoResponse() {
        switch (this.kind) {
            case 0:
                ((ResponseCallback) this.target).onNoResponse();
                break;
            // No answer counts as a failed attempt and continues the retry backoff.
            case 1:
            default:
                ((ReconnectHandler) ((UiTaskRunnable) this.target).target).retry();
                break;
        }
    }

    @Override
    public final void onResponse(JSONObject jsonObject) {
        switch (this.kind) {
            case 0:
                ((ResponseCallback) this.target).onResponse(jsonObject);
                break;
            case 1:
            default:
                UiTaskRunnable uiTaskRunnable = (UiTaskRunnable) this.target;
                ReconnectHandler reconnectHandler = (ReconnectHandler) uiTaskRunnable.target;
                try {
                    reconnectHandler.listener.reconnect();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                } finally {
                    // pending is cleared even if reconnect throws, so later scheduleRetry calls
                    // are not blocked.
                    reconnectHandler.pending = false;
                }
                break;
        }
    }
}
