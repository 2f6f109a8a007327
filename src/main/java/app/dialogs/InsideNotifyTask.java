/*
 * Shows an in-app notification banner for one incoming event, as a top-anchored AlertDialog that
 * does not dim the screen, and schedules its removal. Only the first entry of the data map is
 * read. Its key has the form "bookingId|type" and its value the form "username|count[|groupId]".
 * The entry fills inside_notify_layout with the profile image, name, "+count" and a type icon, and
 * every view gets the same click listener. The dialog is stored in controller.owner, and five
 * seconds after it is shown NotifyRunnable asks the controller to dismiss it with the handler. The
 * back view dismisses it at once through ViewClickListener type 1.
 */
package app.dialogs;

import app.base2.ActivityStack;
import app.base2.TaskCallback;
import app.call.ActionDispatcher;
import app.call.ClickDispatcher;
import app.storage.ImageLoader;
import app.ui.ActionClickListener2;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.ViewHelper;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;

import java.util.Map;

@SuppressWarnings("DataFlowIssue")
public final class InsideNotifyTask implements Runnable {

    public final BaseActivity activity;
    public final ActionDispatcher controller;
    public final Map data;
    public final TaskCallback handler;

    public InsideNotifyTask(ActionDispatcher controller, Map data, BaseActivity activity, TaskCallback handler) {
        this.controller = controller;
        this.data = data;
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        Map data = this.data;
        ActionDispatcher controller = this.controller;
        try {
            AppUtils.handleEvent(162);
            // Map iteration order decides which entry is first, and any further entries are
            // ignored. An empty map throws on index 0, and the outer catch reports it.
            String key = String.valueOf(data.keySet().toArray()[0]);
            String[] keys = key.split("\\|");
            String value = String.valueOf(data.values().toArray()[0]);
            String[] values = value.split("\\|");
            // Both the booking id and the count must be non-empty, or nothing is shown. For
            // example, key "42|TYPE_GIFT" with value "Ann|3" passes with groupId null. A value
            // without a '|', such as "Ann", throws on values[1] and is reported.
            if (!((AppUtils.isEmpty(keys[0])) || AppUtils.isEmpty(values[1]))) {
                final Long bookingId = Long.parseLong(keys[0]);
                final String bookingTypeRaw = keys[1];
                final String username = values[0];
                final Integer actionPerformed = Integer.parseInt(values[1]);
                Long groupId = null;
                // The group id is optional, and only a third non-empty part sets it. For example,
                // "Ann|3|7" gives 7. It switches message notifications to the group icon and is
                // passed to the message click listener.
                if (values.length > 2 && !AppUtils.isEmpty(values[2])) {
                    groupId = Long.parseLong(values[2]);
                }
                final Long finalGroupId = groupId;
                // The banner is inflated from the current top activity, while setOwnerActivity
                // below uses the activity given to the constructor.
                BaseActivity activity = ActivityStack.getTopActivity();
                View layout = activity.getLayoutInflater().inflate(R.layout.inside_notify_layout, null);
                if (layout != null) {
                    ImageView notificationImage =
                            (ImageView) layout.findViewById(R.id.notify_profile_img);
                    ImageView notificationTypeImage = (ImageView) layout.findViewById(R.id.notify_action_img);
                    TextView notificationUsernameText = (TextView) layout.findViewById(R.id.notify_profile_name);

                    ViewHelper.applyTextFix(notificationUsernameText);
                    TextView notificationCountText = (TextView) layout.findViewById(R.id.notify_action_count);
                    // A Booking with only the id set is passed to the image loader with the
                    // small-image and circle options to fill the profile image.
                    final Booking currentBooking = new Booking();
                    currentBooking.setBookingId(bookingId);
                    ((ImageLoader) MainActivity.services.imageLoader).loadImage(currentBooking, "smallImage=true", notificationImage, "circle");
                    if (username != null) {
                        notificationUsernameText.setText(username);
                    } else {
                        notificationUsernameText.setText(null);
                    }
                    // Prefixes the count with a plus sign, so 3 is shown as "+3".
                    notificationCountText.setText("+".concat(String.valueOf(actionPerformed)));
                    // Types not listed here keep whatever icon the layout defines.
                    if (bookingTypeRaw.equals("TYPE_MESSAGE")) {
                        if (finalGroupId != null) {
                            notificationTypeImage.setImageResource(R.drawable.icon_group_message);
                        } else {
                            notificationTypeImage.setImageResource(R.drawable.icon_msg2);
                        }
                    } else if (bookingTypeRaw.equals("TYPE_VISITOR")) {
                        notificationTypeImage.setImageResource(R.drawable.icon_visitors);
                    } else if (bookingTypeRaw.equals("TYPE_REACTION")) {
                        notificationTypeImage.setImageResource(R.drawable.icon_emotion);
                    } else if (bookingTypeRaw.equals("TYPE_GIFT")) {
                        notificationTypeImage.setImageResource(R.drawable.icon_gift);
                    } else if (bookingTypeRaw.equals("TYPE_INTEREST")) {
                        notificationTypeImage.setImageResource(R.drawable.icon_heart);
                    } else if (bookingTypeRaw.equals("TYPE_COMMENT")) {
                        notificationTypeImage.setImageResource(R.drawable.icon_comment);
                    } else if (bookingTypeRaw.equals("TYPE_PHOTO_LIKE")) {
                        notificationTypeImage.setImageResource(R.drawable.icon_thump_up);
                    }

                    final View.OnClickListener notificationClickListener;
                    // Message and reaction banners open through ActionClickListener2 type 7 with
                    // the group and booking ids. All other types go through ClickDispatcher type
                    // 18 with the booking id.
                    if ("TYPE_MESSAGE".equals(bookingTypeRaw) ||
                            "TYPE_REACTION".equals(bookingTypeRaw)) {
                        notificationClickListener =
                                new ActionClickListener2(7, activity, finalGroupId, bookingId, false);
                    } else {
                        notificationClickListener =
                                new ClickDispatcher(bookingId, 18, activity, false);
                    }
                    layout.setOnClickListener(notificationClickListener);
                    notificationImage.setOnClickListener(notificationClickListener);
                    notificationTypeImage.setOnClickListener(notificationClickListener);
                    notificationUsernameText.setOnClickListener(notificationClickListener);
                    notificationCountText.setOnClickListener(notificationClickListener);
                    layout.findViewById(R.id.notify_inside_back).setOnClickListener(new ViewClickListener(this, 1));
                    AlertDialog.Builder builder = new AlertDialog.Builder(layout.getContext(),
                            R.style.RoundedDialogTopSlideAnimated);
                    builder.setView(layout);
                    // The dialog is kept in controller.owner, the shared state on the controller
                    // that dismissDialog is later called on.
                    controller.owner = builder.create();
                    ((AlertDialog) controller.owner).setOwnerActivity(this.activity);
                    Window notifyDialogWindow = ((AlertDialog) controller.owner).getWindow();
                    // Top gravity, the slide animation and the cleared FLAG_DIM_BEHIND place the
                    // banner at the top without darkening the screen beneath it. setAttributes
                    // writes the changed parameters back so they take effect.
                    WindowManager.LayoutParams lp = notifyDialogWindow.getAttributes();
                    lp.windowAnimations = R.style.RoundedDialogTopSlideAnimated;
                    lp.gravity = Gravity.TOP;
                    notifyDialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    notifyDialogWindow.setAttributes(lp);
                    ((AlertDialog) controller.owner).show();
                    ((Handler) controller.data).postDelayed(new NotifyRunnable(this), 5000L);
                }
            }
        } catch (Throwable ex) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.reportSafely(ex, true);
        }
    }
}
