/*
 * Handles clicks on the story popup menu by dispatching on the item id to one action on the shared
 * StoryActions host: delete confirmation, editing, three settings toggles, reporting, saving to
 * the gallery, the storyPicker share dialog and sharing the story file. Each action runs inside
 * its own try block that sends failures to CrashReporter, and an outer catch covers anything
 * raised before a case starts, so no exception escapes the listener. Every path, unknown ids
 * included, returns false.
 */
package app.story;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.base2.PrefsManager;
import app.call.ResultCallback;
import app.call.UiTaskRunnable;
import app.dialogs.DialogManager;
import app.ui.CallbackDispatcher;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Order;
import com.mobile.eris.profile.ProfileReporter;

/**
 * Holds only the host reference; story, activity and storyPicker are read from host at click time,
 * so a listener built once sees later changes to host.story.
 */
public final class StoryMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
    public final StoryActions host;

    public StoryMenuItemListener(StoryActions host)
    {
        this.host = host;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        try
        {
            StoryActions host = this.host;
            switch (item.getItemId())
            {

            case R.id.story_menu_delete:
                try
                {
                    // getClass() only dereferences host, so a null host throws here and lands in
                    // this case's catch before any dialog is shown.
                    host.getClass();

                    DialogManager dialogManager = DialogManager.instance;
                    // The confirm dialog has no title (null) and the user's choice goes to a
                    // CallbackDispatcher bound to host with code 5; this case itself changes
                    // nothing.
                    dialogManager.showConfirmDialog(null, AppUtils.getString(R.string.story_delete_confirm), new CallbackDispatcher(host, 5));

                }
                catch (Exception e1)
                {
                    CrashReporter.instance.report(e1, true);
                }
                return false;

            case R.id.story_menu_edit:
                try
                {
                    StoryActions.openEditor(host);
                }
                catch (Exception e1)
                {
                    CrashReporter.instance.report(e1, true);
                }
                return false;

            case R.id.story_menu_hidestories:
                try
                {
                    host.getClass();
                    {
                        // The label dialog starts from the current hide-stories value in
                        // storyStore and StorySettingsCallback code 2 handles its outcome; codes 1
                        // and 0 below play the same role for the notify and stealth toggles.
                        host.showLabelDialog(AppUtils.getString(R.string.story_showstories_desc),PrefsManager.getInstance().storyStore.getHideStories(),new StorySettingsCallback(2));
                    }
                }
                catch (Exception e1)
                {
                    CrashReporter.instance.report(e1, true);
                }
                return false;

            case R.id.story_menu_notifystories:
                try
                {
                    StoryActions cb = host;
                    cb.getClass();
                    // Unlike the other two toggles, the current value here comes from beautyStore,
                    // not storyStore.
                    cb.showLabelDialog(AppUtils.getString(R.string.notify_stories),PrefsManager.getInstance().beautyStore.isNotifyStories(),new StorySettingsCallback(1));
                }
                catch (Exception e1)
                {
                    CrashReporter.instance.report(e1, true);
                }
                return false;

            case R.id.story_menu_report:
                try
                {
                    Order m = host.story;
                    // The inner try covers building the reporter and showing the abuse-type
                    // picker, so a failure there is reported once by the inner catch; the outer
                    // catch only sees a failure reading host.story.
                    try
                    {
                        (new ProfileReporter(host.activity, m.getItemId(),
                                                            m.getUserId())).showAbuseTypePicker("SP", null);
                    }
                    catch (Exception e2)
                    {
                        CrashReporter.instance.report(e2, true);
                    }
                }
                catch (Exception e1)
                {
                    CrashReporter.instance.report(e1, true);
                }
                return false;

            case R.id.story_menu_saveto_gallery:
                try
                {
                    // The work runs on a newly started thread holding a UiTaskRunnable with code
                    // 12; the handler returns at once without waiting for it.
                    host.getClass();
                    {
                        (new Thread(new UiTaskRunnable(host, 12))).start();
                    }
                }
                catch (Exception e1)
                {
                    CrashReporter.instance.report(e1, true);
                }
                return false;

            case R.id.story_menu_settings:
                try
                {
                    host.storyPicker.showShareDialog(null);
                }
                catch (Exception e1)
                {
                    CrashReporter.instance.report(e1, true);
                }
                return false;

            case R.id.story_menu_share:
                try
                {
                    String story_type = host.story.isConfirmed()? "video/*": "image/*";
                    host.activity.showProgressBar();
                    host.prepareStoryFile(new ResultCallback(host, story_type, 6));
                }
                catch (Exception e1)
                {
                    CrashReporter.instance.report(e1, true);
                }
                return false;

            case R.id.story_menu_stealthmode:
                try
                {
                    host.getClass();

                    {
                        // Stealth mode is offered only when storyStore allows it; otherwise the
                        // user sees an error message and no settings dialog opens.
                        if(PrefsManager.getInstance().storyStore.canUseStealthMode())
                        {
                            host.showLabelDialog(AppUtils.getString(R.string.story_stealthmode_desc),PrefsManager.getInstance().storyStore.getStealthMode(),new StorySettingsCallback(0));
                        }
                        else
                        {
                            host.activity.showMsg(R.string.story_stealthmode_error);
                        }
                    }
                }
                catch (Exception e1)
                {
                    CrashReporter.instance.report(e1, true);
                }
                return false;
            }
            // Ids not matched by any case arrive here and are ignored.
            return false;
        }
        catch (Exception ex)
        {
            CrashReporter.instance.report(ex, true);
        }
        return false;
    }
}
