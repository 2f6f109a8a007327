package app.broadcast;

import app.base2.Callback2;

/**
 * A no-op Callback2 for callers that must pass a callback but ignore the outcome.
 */
public final class EmptyCallback implements Callback2 {

    @Override
    public void onSuccesfull(Object... params) {
    }

    @Override
    public void onFailed(Object... params) {
    }
}
