package app.story;

import android.view.View;
import android.widget.CheckBox;

import com.mobile.eris.custom.LabelWithCheckBox;

/**
 * A click on one audience box of the share dialog. Mode 0 is "chosen contacts": checking it clears
 * the three groups (first, second, third) and opens the contact picker. Modes 1-3 are friends,
 * followers and contacts: checking one clears "chosen contacts" (first). The settings follow.
 */
public final class AudienceClickListener implements View.OnClickListener {
    public final StoryShareDialog dialog;
    public final CheckBox first, second, third, fourth;
    public final LabelWithCheckBox keepOnProfile, allowScreenshots, commentsEnabled, showComments;
    public final int mode;

    public AudienceClickListener(StoryShareDialog dialog, CheckBox first, CheckBox second, CheckBox third, CheckBox fourth,
                                 LabelWithCheckBox keepOnProfile, LabelWithCheckBox allowScreenshots, LabelWithCheckBox commentsEnabled,
                                 LabelWithCheckBox showComments, int mode) {
        this.dialog = dialog;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.keepOnProfile = keepOnProfile;
        this.allowScreenshots = allowScreenshots;
        this.commentsEnabled = commentsEnabled;
        this.showComments = showComments;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 0) {
            if (fourth.isChecked()) {
                first.setChecked(false);
                second.setChecked(false);
                third.setChecked(false);
                StoryShareDialog.showContactsPopup(dialog, view);
            }
            StoryShareDialog.saveSettings(dialog, first, second, third, fourth, keepOnProfile, allowScreenshots, commentsEnabled, showComments);
        } else {
            if (((CheckBox) view).isChecked()) {
                first.setChecked(false);
            }
            StoryShareDialog.saveSettings(dialog, second, third, fourth, first, keepOnProfile, allowScreenshots, commentsEnabled, showComments);
        }
    }
}
