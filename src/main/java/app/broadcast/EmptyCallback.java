package app.broadcast;

import app.base2.AsyncCallback;

/**
 * A no-op AsyncCallback for callers that must pass a callback but ignore the outcome.
 */
public final class EmptyCallback implements AsyncCallback {

    @Override
    public void onSuccesfull(Object... params) {
    }

    @Override
    public void onFailed(Object... params) {
    }
}
