/*
 * Handles clicks on a relation grid row for one album. The kind value chosen by
 * RelationGridAdapter decides the action: removing the relation through the presenter, or opening
 * the person's profile.
 */
package com.mobile.eris.profile;

import android.view.View;

import app.util.AppGlobals.ErrorLogger;

import com.mobile.eris.model.Album;

import java.util.ArrayList;

public final class RelationClickListener implements View.OnClickListener {

    public final int kind;
    public final RelationGridAdapter adapter;
    public final Album item;

    public RelationClickListener(RelationGridAdapter adapter, Album item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 sends a one-item list to unfollowMultiple, so a single removal goes through the
        // same type-36 request as a batch. Every other kind opens the profile, and its failures
        // are only logged.
        switch (kind) {
            case 0: {
                RelationListPresenter presenter = adapter.presenter;
                presenter.getClass();
                ArrayList items = new ArrayList();
                items.add(item);
                presenter.unfollowMultiple(items);
                break;
            }
            default:
                try {
                    adapter.presenter.openProfile(item);
                } catch (Exception e) {
                    ErrorLogger.instance.logError(e, true);
                }
                break;
        }
    }
}
