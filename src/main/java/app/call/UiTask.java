/*
 * Applies one integer value to an untyped owner, the branch chosen by kind. Kind 0 moves a surface
 * renderer horizontally, 1 sets the story pager page, and 2 animates an invitation item using
 * fields of a game UiTask. Any other kind sets a ConstraintLayout's height, and only branch 2 and
 * this default branch catch exceptions.
 */
package app.call;

import app.util.CrashReporter;
import app.story.StoryPagerAdapter;
import app.broadcast.invite.InvitationManager;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mobile.eris.custom.CustomSurfaceViewRenderer;

public final class UiTask
        implements Runnable {
    public final int kind;

    public final Object owner;

    public final int value;

    /**
     * Arguments come as owner, value, kind, which differs from the field order.
     */
    public UiTask(Object owner, int value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((CustomSurfaceViewRenderer) owner).setX(value);
                break;
            case 1:
                ((StoryPagerAdapter) owner).storyActivity.setCurrentPage(value);
                break;
            case 2:
                try {
                    app.broadcast.game.UiTask task = (app.broadcast.game.UiTask) this.owner;
                    InvitationManager.animateItemTo((InvitationManager) task.target, (ViewGroup) task.extra,
                            (View) task.view, value);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                ConstraintLayout layout = (ConstraintLayout) owner;
                // A layout without params is left alone. Otherwise the height is changed in place
                // and the params are set again so the view lays out anew, and a value of 0
                // collapses it.
                if (layout.getLayoutParams() == null) return;
                try {
                    layout.getLayoutParams().height = value;
                    layout.setLayoutParams(layout.getLayoutParams());
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
}
