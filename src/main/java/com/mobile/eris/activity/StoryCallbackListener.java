/*
 * Completion callback for story operations, chosen by mode: mode 0 reloads the story controller,
 * and any other mode treats the first result as a target id, sends action 1 for it and marks the
 * like icon on the current page. Failures are ignored.
 */
package com.mobile.eris.activity;

import app.base2.AsyncCallback;
import app.story.StoryPagerAdapter;
import app.util.CrashReporter;

public final class StoryCallbackListener implements AsyncCallback {
    public final int mode;
    public final StoryActivity activity;


    public StoryCallbackListener(StoryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onSuccesfull(Object... params) {

        StoryActivity fragment = this.activity;

        switch (this.mode) {
            case 0:
                fragment.storyController.reload();
                break;
            default:
                try {
                    // params must have a String at index 0; an empty array or another type throws
                    // and is reported.
                    String targetId = (String) params[0];
                    fragment.sendAction(1, targetId, null, null);
                    StoryPagerAdapter adapter = fragment.pagerAdapter;
                    adapter.updateLikeIcon(adapter.findPageHolder(), true);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }

    @Override
    public final void onFailed(Object... params) {

    }
}
