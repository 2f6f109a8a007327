package com.mobile.eris.custom;

import android.content.DialogInterface;
import android.view.View;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Rule;
import com.mobile.eris.profile.AccountFragment;
import com.mobile.eris.profile.ProfileActions;
import com.mobile.eris.profile.ProfileReporter;
import com.mobile.eris.profile.ProfileTagsHelper;

import java.util.ArrayList;
import java.util.List;

import app.storage.ImageLoader;
import app.util.CrashReporter;

/**
 * The positive button of four dialogs, chosen by kind: 1 a moderation action on a profile
 * (request 107 with the action type), 2 an abuse report (request 17 of its ProfileReporter), 3 the
 * profile tag picker (the chosen tags go to its TagSelectCallback), 4 the diamonds-to-VIP confirm
 * of the account tab (fragment, VIP popup, details popup, days).
 */
public final class AbuseTypeCallback implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object reporter;
    public final Object type;
    public final Object callback;
    public final Object target;

    /** kind 1: actions, moderation type, callback, profile; kind 2: reporter, context code, preselected type, activity. The reporter is read by the screenshot callback. */
    public AbuseTypeCallback(Object owner, Object type, Object callback, Object target, int kind) {
        this.kind = kind;
        this.reporter = owner;
        this.type = type;
        this.callback = callback;
        this.target = target;
    }

    /** The tag picker (kind 3): its helper, the result callback, the dialog content and the ids it opened with. */
    public AbuseTypeCallback(ProfileTagsHelper helper, TagSelectCallback callback, View content, String initialIds) {
        this(helper, initialIds, callback, content, 3);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            switch (this.kind) {
                case 1: {
                    Booking booking = (Booking) this.target;
                    ProfileActions actions = (ProfileActions) this.reporter;
                    actions.callback = (app.chat.request.ActionCallback) this.callback;
                    ((ImageLoader) MainActivity.requestHub.imageLoader).execute(actions, 107, true,
                            String.valueOf(booking.getBookingId()), (String) this.type);
                    break;
                }
                case 2:
                    ((ImageLoader) MainActivity.requestHub.imageLoader).execute((ProfileReporter) this.reporter, 17, true);
                    break;
                case 4: {
                    // Diamonds to VIP confirmed (AccountFragment.confirmVipConversion): the VIP
                    // popup and the details popup close, and the days (30, 90, 180) are converted.
                    ((DialogInterface) this.type).dismiss();
                    if (this.callback != null) {
                        ((DialogInterface) this.callback).dismiss();
                    }
                    AccountFragment fragment = (AccountFragment) this.reporter;
                    fragment.convertDiamondsToVip(fragment, String.valueOf(this.target));
                    break;
                }
                default: {
                    List<String> ids = new ArrayList<>();
                    List<Rule> chosen = new ArrayList<>();
                    for (Object item : ((ProfileTagsHelper) this.reporter).tags) {
                        Rule rule = (Rule) item;
                        if (rule.getRequired()) {
                            ids.add(rule.getKey());
                            chosen.add(rule);
                        }
                    }
                    ((TagSelectCallback) this.callback).onTagsSelected(String.join(",", ids), chosen);
                    break;
                }
            }
            dialog.dismiss();
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }
}
