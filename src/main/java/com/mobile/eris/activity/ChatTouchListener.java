package com.mobile.eris.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The touch listener of the chat's message texts: the touched view becomes the activity's
 * anchorView, which ChatGestureListener reads, and the event goes to the gesture detector.
 */
public final class ChatTouchListener implements View.OnTouchListener {

    public final ChatActivity activity;
    public final GestureDetector detector;

    public ChatTouchListener(ChatActivity activity, GestureDetector detector) {
        this.activity = activity;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        activity.anchorView = view;
        return detector.onTouchEvent(event);
    }
}
