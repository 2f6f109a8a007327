/*
 * Turns touches on the top photo card of a PhotoStackActivity into drag-to-vote gestures. Gesture
 * state is kept in the activity's fields lastX, lastY, startX, startY, pendingAction, animating
 * and swipeOffset, which other listeners also read and reset. DOWN records the start, MOVE follows
 * the finger and tilts the card, and UP either votes by direction or snaps the card back. A touch
 * that barely moved is treated as a tap and opens the current profile.
 */
package com.mobile.eris.activity;

import android.view.MotionEvent;
import android.view.View;

import app.util.CrashReporter;

public final class PhotoCardDragListener implements View.OnTouchListener {

    public final PhotoStackActivity activity;
    /**
     * A distance in pixels. The vote threshold is a third of it and the tap threshold is a tenth.
     */
    public final int touchSlop;

    public PhotoCardDragListener(PhotoStackActivity activity, int touchSlop) {
        this.activity = activity;
        this.touchSlop = touchSlop;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int deltaX;
        int deltaY;

        try {
            // With no profiles left, events are not consumed, so the card cannot be dragged.
            if (!activity.hasMoreProfiles()) {
                return false;
            }

            int evtAction = motionEvent.getAction();
            switch (evtAction) {
                case MotionEvent.ACTION_DOWN:
                    activity.lastX = motionEvent.getRawX();
                    activity.lastY = motionEvent.getRawY();
                    // This is the offset between the card's position and the finger, so the card
                    // keeps the same grip point while it follows the finger.
                    activity.startX = view.getX() - motionEvent.getRawX();
                    activity.startY = view.getY() - motionEvent.getRawY();
                    // re-setting the flag
                    activity.pendingAction = false;
                    // The touch counts as a tap until a move passes a tenth of touchSlop.
                    activity.animating = true;
                    activity.swipeOffset = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    deltaX = Math.round(motionEvent.getRawX() - activity.lastX);
                    deltaY = Math.round(motionEvent.getRawY() - activity.lastY);
                    activity.swipeOffset = deltaX;

                    try {
                        if (!activity.pendingAction) {
                            // Once set, the flag stays set for the rest of the gesture. For
                            // example, touchSlop 30 gives a 10 px threshold on either axis.
                            boolean movedEnough = Math.abs(deltaX) > touchSlop / 3 || Math.abs(deltaY) > touchSlop / 3;
                            if (movedEnough) {
                                activity.pendingAction = true;
                            }
                        }

                        // With touchSlop 30, a move over 3 px on either axis means the touch is no
                        // longer a tap. Passing the vote threshold always passes this smaller one
                        // too, so a vote never also opens the profile.
                        boolean movedFreely = Math.abs(deltaX) > touchSlop / 10 || Math.abs(deltaY) > touchSlop / 10;

                        if (movedFreely) {
                            activity.animating = false;
                        }

                        activity.selectCard(view, true);

                        if (activity.swipeOffset != 0) {
                            // This scales the horizontal pixel offset to a rotation in degrees
                            // using integer math. With touchSlop 30 and deltaX 45, 45*20/30 gives
                            // 30, which is then clamped to 15.
                            activity.swipeOffset = activity.swipeOffset * 20 / touchSlop;
                        }

                        // This clamp and the next keep the tilt within plus or minus 15 degrees.
                        if (activity.swipeOffset > 15) {
                            activity.swipeOffset = 15;
                        }
                        if (activity.swipeOffset < -15) {
                            activity.swipeOffset = -15;
                        }

                        float newX = motionEvent.getRawX() + activity.startX;
                        float newY = motionEvent.getRawY() + activity.startY;

                        view.setRotation(activity.swipeOffset);
                        view.setX(newX);
                        view.setY(newY);

                    } catch (Throwable e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The sign of the last offset picks the vote: negative votes false and
                    // positive votes true. An offset of zero casts no vote, but the cards are
                    // still reset.
                    if (activity.pendingAction) {
                        if (activity.swipeOffset < 0) {
                            activity.applyVote(false, true, false);
                        } else if (activity.swipeOffset > 0) {
                            activity.applyVote(true, true, false);
                        }
                        PhotoStackActivity.resetCards(activity);
                    } else {
                        view.setTag(null);
                        view.setRotation(0);
                        view.setX(0);
                        view.setY(0);
                    }
                    // True only if no move passed a tenth of touchSlop, which includes a DOWN
                    // followed by UP with no MOVE.
                    if (activity.animating) {
                        PhotoStackActivity.openCurrentProfile(activity);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled drag snaps the card back to its origin without voting.
                    view.setTag(null);
                    view.setRotation(0);
                    view.setX(0);
                    view.setY(0);
                    break;
                // Other actions are not consumed.
                default:
                    return false;
            }
            // The handled actions are consumed. After an exception the method also returns true,
            // so the gesture still belongs to this view.
            return true;
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
        return true;
    }
}
