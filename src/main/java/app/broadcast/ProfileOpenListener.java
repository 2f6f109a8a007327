package app.broadcast;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.util.AppHelper;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.GroupMember;

import java.util.HashMap;

/** Opens a {@link ProfileActivity} for a grid item tap on a group member. */
public final class ProfileOpenListener implements AdapterView.OnItemClickListener {

    /** Outer task whose adapter and item click handling are used here. */
    public final GroupLoadTask task;
    
    /** Activity used to launch the profile screen. */
    public final MainActivity activity;

    /**
     * @param task outer task for adapter access and item click handling
     * @param a    activity used to launch profile screens
     */
    public ProfileOpenListener(GroupLoadTask task, MainActivity a) {
        this.task = task;
        this.activity = a;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseActivity activity = this.activity;
        GroupLoadTask task = this.task;

        try {
            // When the task's long-click logic handles the tap, no profile is opened.
            if (task.handleItemLongClick(view, position)) {
                return;
            }

            Object item = task.adapter.getItem(position);
            if (item instanceof GroupMember) {
                Long memberId = ((GroupMember) item).getUser().getId();

                // Tapping your own entry opens nothing, but the grid is still refreshed.
                if (!AppHelper.isCurrentUser(memberId)) {
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    intent.putExtra("PROFILE_ID", memberId);

                    ((HashMap) CallbackTask.getInstance().payload).put("PERSON", ((GroupMember) task.adapter.getItem(position)).getUser());
                    activity.startActivity(intent);
                }

                task.adapter.notifyDataSetChanged();
            }
        } catch (Throwable e) {
            CrashReporter.reportSafely(e, true);
        }
    }
}
