/*
 * Runs one of several click behaviours chosen by the fixed action code: 0 cancels the coin popup,
 * 1 shows the about dialog, 2 opens a confirmation dialog, 3 toggles select-all, 4 forwards
 * selected chat messages, and any other value builds a CookieBar and applies a PopupView. The two
 * held objects have no fixed type. Each branch casts them, so callers must pair the code with
 * matching objects. Errors inside a branch's try go to the crash reporter rather than escaping.
 */
package app.base2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.FilterDialog;

import app.cookie.CookieBar;
import app.dialogs.DialogManager;
import popup.PopupView;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DeviceInfo2;

import java.util.Map;

/**
 * Shared click listener used by the coin dialogs and a few other handlers. The
 * behaviour is selected by {@link #action}; the two held objects are used
 * differently per action.
 */
public final class ActionClickListener implements View.OnClickListener {
    

    static final int ACTION_CANCEL = 0;               // dismiss the coin dialog and notify the callback
    static final int ACTION_ABOUT_DIALOG = 1;         // show the about/version dialog
    static final int ACTION_CONFIRM_DIALOG = 2;       // show a confirmation dialog
    static final int ACTION_TOGGLE_ALL_SELECTED = 3;  // toggle all/none selection
    static final int ACTION_FORWARD_MESSAGES = 4;     // forward selected chat messages

    /**
     * Selects the onClick branch; values 0 to 4 match the constants above and anything else falls
     * to the default branch.
     */
    public final int action;
    public final Object primary;
    public final Object secondary;

    /**
     * Note the argument order: secondary comes first. CoinDialogs passes (itself, callback, 0), so
     * secondary is the CoinDialogs whose dialog gets dismissed and primary is the ActionCallback
     * that hears onCancel.
     */
    public ActionClickListener(Object secondary, Object primary, int action) {
        this.action = action;
        this.secondary = secondary;
        this.primary = primary;
    }

    /** Creates a listener for {@link #ACTION_CONFIRM_DIALOG}. */
    public ActionClickListener(MainActivity activity, TextView textView) {
        this.action = ACTION_CONFIRM_DIALOG;
        this.primary = activity;
        this.secondary = textView;
    }

    @Override
    public final void onClick(View view) {
        // Expected pairs (primary/secondary): 0 ActionCallback/CoinDialogs, 1 MainActivity, 3
        // ImageView/SelectionManager, 4 ChatActivity/SelectionManager, others
        // BaseActivity/PopupView.
        final Object secondary = this.secondary;
        final Object primary = this.primary;
        switch (action) {

			case ACTION_CANCEL:
				try {
					CoinDialogs dialogs = (CoinDialogs) secondary;
					AlertDialog dlg = dialogs.dialog;
					// Dismissal comes first, so the callback runs with the popup already gone; if
					// dismiss throws, onCancel is skipped and only the report happens.
					dlg.dismiss();
					ActionCallback callback = (ActionCallback) primary;
					callback.onCancel();
				} catch (Exception e) {
					CrashReporter reporter = CrashReporter.instance;
					reporter.report(e, true);
				}
				break;
			
			
			case ACTION_ABOUT_DIALOG:{
				// This cast sits before the try, so a primary that is not a MainActivity throws
				// out of onClick instead of reaching the crash reporter.
				MainActivity activity = (MainActivity) primary;
				try {
					// Inflate the about layout and fill the five info fields.
					int layoutId = R.layout.app_about;
					View aboutView = activity.getViewFromLayout(Integer.valueOf(layoutId), null);
					int aboutViewId = R.id.about_app_name;
					TextView appNameView = (TextView) aboutView.findViewById(aboutViewId);
					int packageViewId = R.id.about_app_packagename;
					TextView packageNameView = (TextView) aboutView.findViewById(packageViewId);
					int versionViewId = R.id.about_app_version;
					TextView versionView = (TextView) aboutView.findViewById(versionViewId);
					int abiViewId = R.id.about_app_abi;
					TextView abiNameView = (TextView) aboutView.findViewById(abiViewId);
					int installerViewId = R.id.about_app_installer;
					TextView installerNameView = (TextView) aboutView.findViewById(installerViewId);
					int appNameStringId = R.string.app_name;
					String appName = AppUtils.getString(appNameStringId);
					appNameView.setText(appName);
					String packageName = activity.getPackageName();
					packageNameView.setText(packageName);
					String currentPackageName = activity.getPackageName();
					int pkgFlags = 0;
					android.content.pm.PackageManager packageManager = activity.getPackageManager();
					PackageInfo packageInfo = packageManager.getPackageInfo(currentPackageName, pkgFlags);
					// Version name followed by the versionCode in parentheses.
					String versionName = packageInfo.versionName;
					int versionCode = packageInfo.versionCode;
					// For example versionName 2.4 and versionCode 57 give the text 2.4(57).
					String versionText = versionName + "(" + versionCode + ")";
					versionView.setText(versionText);
					DeviceInfo2 deviceInfo = DeviceInfo2.INSTANCE;
					// supportedArches[0]
					String abi = Build.SUPPORTED_ABIS[0];
					abiNameView.setText(abi);
					String installer = deviceInfo.getInstallerPackage();
					installerNameView.setText(installer);
					// Show it as a themed dialog (full title is suppressed).
					Context dialogContext = aboutView.getContext();
					int dialogStyle = R.style.RoundedDialogNoTitle;
					FilterDialog dialog = new FilterDialog(dialogContext, dialogStyle);
					dialog.setContentView(aboutView);
					dialog.show();
				} catch (Exception e) {
					CrashReporter reporter = CrashReporter.instance;
					reporter.report(e, true);
				}
				break;
			}
			
				case ACTION_CONFIRM_DIALOG:{
				try {
					DialogManager dialogs = DialogManager.instance;
					// Title and message are passed as null; ViewClickListener with code 2 gets
					// this listener so it can reach the activity and text view set by the
					// two-argument constructor.
					dialogs.showConfirmDialog(null, null, new ViewClickListener(this, 2));
				} catch (Exception e) {
					CrashReporter reporter = CrashReporter.instance;
					reporter.report(e, true);
				}
				break;
			}
				case ACTION_TOGGLE_ALL_SELECTED:{
				// The image view's tag is the toggle state: null means not everything is selected
				// yet, and the string allSelected marks the opposite.
				ImageView primaryView = (ImageView) primary;
				Object primaryTag;
				try {
					primaryTag = primaryView.getTag();
				} catch (Exception e) {
					CrashReporter reporter = CrashReporter.instance;
					reporter.report(e, true);
					// If the tag cannot be read, the toggle is abandoned without touching the
					// selection or the toolbar.
					break;
				}
				SelectionManager sm = (SelectionManager) secondary;
				try {
					if (primaryTag == null) {
						BaseItemAdapter adapter = sm.adapter;
						Map viewMap = adapter.itemViews;
						// Select every registered item view.
						for (Object key : viewMap.keySet()) {
							BaseItemAdapter adapter2 = sm.adapter;
							Map viewMap2 = adapter2.itemViews;
							View itemView = (View) viewMap2.get(key);
							sm.selectItem(itemView, key);
						}
						SelectionCallback listener = sm.listener;
						if (listener != null) {
							// The selection listener is told through onClear after the bulk
							// select; a null listener is simply skipped.
							listener.onClear();
						}
						BaseItemAdapter adapter3 = sm.adapter;
						// Redraws the rows so the new selection state shows, and only then flips
						// the tag so the next click clears.
						adapter3.notifyDataSetChanged();
						String toggledTag = "allSelected";
						primaryView.setTag(toggledTag);
					} else {
						sm.clearSelection();
						primaryView.setTag(null);
					}
					sm.updateToolbarTitle();
				} catch (Exception e) {
					CrashReporter reporter = CrashReporter.instance;
					reporter.report(e, true);
				}
				break;
			}
			
				case ACTION_FORWARD_MESSAGES:{
				SelectionManager sm = (SelectionManager) secondary;
				try {
					ChatActivity chatActivity = (ChatActivity) primary;
					// Forwards first, then switches the toolbar using the manager's own toolbar
					// id; catching Throwable also reports errors, not only exceptions.
					SelectionManager.forwardSelectedMessages(sm, chatActivity);
					int toolbarId = sm.toolbarId;
					sm.switchToolbar(toolbarId);
				} catch (Throwable t) {
					CrashReporter reporter = CrashReporter.instance;
					reporter.report(t, true);
				}
				break;
			}
			default:{
				try {
					BaseActivity activity = (BaseActivity) primary;
					// The CookieBar is not kept in any field or variable; a failure here is
					// reported and execution continues.
					new CookieBar(activity, null);
				} catch (Exception e) {
					CrashReporter reporter = CrashReporter.instance;
					reporter.report(e, true);
				}
				// Outside the try, so the popup is applied even when creating the CookieBar failed.
				PopupView popup = (PopupView) secondary;
				// A secondary that is not a PopupView throws out of onClick here.
				popup.apply(null);
				break;
			}
        }
    }
    
}
