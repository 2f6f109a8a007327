package app.ui;

import android.view.View;

import app.base2.AsyncCallback;

/**
 * Gives a view back the visibility it had before an effect covered it; the effect calls it when
 * it ends, kind tells the callers apart.
 */
public final class VisibilityRestorer implements AsyncCallback {
    public final View view;
    public final int visibility;
    public final int kind;

    public VisibilityRestorer(View view, int visibility, int kind) {
        this.view = view;
        this.visibility = visibility;
        this.kind = kind;
    }

    @Override
    public void onSuccesfull(Object... args) {
        view.setVisibility(visibility);
    }

    @Override
    public void onFailed(Object... args) {
        view.setVisibility(visibility);
    }
}
