/*
 * Finishes a card selection once its animation ends. It tags the card as selected, selects it on
 * the PhotoStackActivity, votes based on swipeOffset and then resets the stack.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.view.animation.Animation;

public final class SelectionAnimationListener implements Animation.AnimationListener {
    public final PhotoStackActivity activity;
    public final View view;

    public SelectionAnimationListener(PhotoStackActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        View currentView = view;
        PhotoStackActivity photoStackActivity = activity;
        try {
            currentView.setTag("selected");
            photoStackActivity.selectCard(currentView, false);
            // The threshold is 5: below 5 votes false, above 5 votes true, and exactly 5 casts no
            // vote. For example, an offset of 0 from a button reset votes false.
            if (photoStackActivity.swipeOffset < 5) {
                photoStackActivity.applyVote(false, true, false);
            } else if (photoStackActivity.swipeOffset > 5) {
                photoStackActivity.applyVote(true, true, false);
            }

            PhotoStackActivity.resetCards(photoStackActivity);
        } catch (Exception e) {
            // Errors here only print a stack trace and are not sent to the crash reporter as they
            // are elsewhere.
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
