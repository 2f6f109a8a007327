/*
 * Listens for value changes of the share dialog's labelled switches, and on each change passes the
 * four audience boxes and four switches it was built with to StoryShareDialog.saveSettings, in the
 * order friends, followers, contacts, chosen contacts.
 */
package app.story;

import android.widget.CheckBox;

import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.OnValueChangeListener;

/**
 * Writes the share dialog's boxes back into its settings whenever one of its switches changes.
 */
public final class CheckBoxSyncListener implements OnValueChangeListener {
    /**
     * The boxes and switches handed over as they are on every save, so saveSettings reads their
     * current checked state each time.
     */
    public final StoryShareDialog dialog;
    public final CheckBox friends, followers, contacts, chosenContacts;
    public final LabelWithCheckBox keepOnProfile, allowScreenshots, commentsEnabled, showComments;

    public CheckBoxSyncListener(StoryShareDialog dialog, CheckBox friends, CheckBox followers, CheckBox contacts, CheckBox chosenContacts,
                                LabelWithCheckBox keepOnProfile, LabelWithCheckBox allowScreenshots, LabelWithCheckBox commentsEnabled, LabelWithCheckBox showComments) {
        this.dialog = dialog;
        this.friends = friends;
        this.followers = followers;
        this.contacts = contacts;
        this.chosenContacts = chosenContacts;
        this.keepOnProfile = keepOnProfile;
        this.allowScreenshots = allowScreenshots;
        this.commentsEnabled = commentsEnabled;
        this.showComments = showComments;
    }

    /** The listener a face swap of the camera stickers keeps (StickerRenderer.startFaceSwap): it holds no boxes. */
    public CheckBoxSyncListener() {
        this(null, null, null, null, null, null, null, null, null);
    }

    @Override
    public boolean onValueChanged(String label, boolean checked) {
        // The label and new state are ignored: the whole set is saved again, so the argument order
        // here must match saveSettings' parameters.
        StoryShareDialog.saveSettings(dialog, friends, followers, contacts, chosenContacts, keepOnProfile, allowScreenshots, commentsEnabled, showComments);
        // Returns true on every call.
        return true;
    }
}
