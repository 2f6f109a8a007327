/*
 * Turns AsyncCallback success results into UI updates for one of three targets chosen by kind, and
 * does nothing on failure. Each branch reads its values from args and reports any exception,
 * including a wrong target type or a missing argument, instead of propagating it.
 */
package app.base2;

import app.broadcast.ChatOrPopupClickListener;
import app.call.CacheFileManager;
import app.telbelor.edit.StoryUploader;
import app.util.AppUtils;
import app.util.CrashReporter;

import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.profile.UpdateUserFragment;

import java.io.File;

/**
 * Behavior depends on kind: 0 moves a TaskProgressDialog's circle, 1 updates two coin labels, and any other
 * value clears the player cache. target must have the type its kind expects, or the cast throws.
 */
public final class ViewClickListener implements AsyncCallback {
    public final int kind;
    public final Object target;

    public ViewClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFailed(Object... args) {
        int kind = this.kind;
    }

    @Override
    public final void onSuccesfull(Object... args) {
        switch (this.kind) {
            case 0:
                try {
                    ((TaskProgressDialog) this.target).setProgress(((Integer) args[0]).intValue(), 200);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                    return;
                }
            case 1:
                ChatOrPopupClickListener chatOrPopupClickListener = (ChatOrPopupClickListener) this.target;
                try {
                    // args[0] is the number of coins added and args[1] the amount spent. Example:
                    // unreadCount 500 with 120 spent puts 380 on the badge, and a current coin
                    // amount of 40 plus 100 added puts 140 in the owner label.
                    Integer addedCoins = (Integer) args[0];
                    Integer spentAmount = (Integer) args[1];
                    ((TextView) chatOrPopupClickListener.badge).setText(UpdateUserFragment.getInstance().getFormattedAmount(chatOrPopupClickListener.unreadCount - spentAmount.intValue()));
                    ((TextView) chatOrPopupClickListener.owner).setText(AppUtils.getString(R.string.account_amount_coins, UpdateUserFragment.getInstance().getFormattedAmount(UpdateUserFragment.getInstance().getCoinAmount() + addedCoins.intValue())));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            default:
                ActionClickListener renderer = (ActionClickListener) this.target;
                try {
                    // The player cache folder under CacheFileManager's root is deleted only if it
                    // exists. The toast and the refreshed label appear either way, with the size
                    // read again from StoryUploader after the deletion.
                    File file = new File(CacheFileManager.getRootDir(), "/playercache/");
                    if (file.exists()) {
                        app.util.AppUtils.deleteRecursively(file);
                    }
                    ((MainActivity) renderer.primary).showToast(AppUtils.getString(R.string.settings_clear_cache_result));
                    ((TextView) renderer.secondary).setText(AppUtils.getString(R.string.settings_video_cache) + " (" + StoryUploader.getVideoCacheSize() + ")");
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
        }
    }
}
