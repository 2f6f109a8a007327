/*
 * An AsyncCallback whose success and failure handlers both ignore their arguments and do nothing;
 * the int given to the constructor is only stored.
 */
package app.payout;

import app.base2.AsyncCallback;

public final class NoOpCallback implements AsyncCallback {
    public final int action;

    public NoOpCallback(int triggerType) {
        action = triggerType;
    }

    // No action reacts to a result.
    @Override
    public void onSuccesfull(Object... args) {
    }

    @Override
    public void onFailed(Object... args) {
    }
}
