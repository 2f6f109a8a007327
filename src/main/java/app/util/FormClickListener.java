/*
 * Handles clicks for several unrelated forms, with the action chosen by a mode fixed at
 * construction. Mode 0 follows or unfollows from a profile, mode 1 starts a reply to a selected
 * chat message, mode 2 sends an email-change verification code, and mode 3 sends a broadcast chat
 * message. Mode 4 confirms a seat choice, mode 5 shares content, and mode 6 or any other value
 * validates and submits game options. The generic fields hold different objects in each mode, so
 * each constructor fixes their meaning and onClick casts them back. Mode 0 works with
 * FollowCallback, which reads these same fields when the request completes.
 */
package app.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.Editable;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.FollowSettings;
import com.mobile.eris.profile.ProfileActions;
import com.mobile.eris.social.SocialNetwork;

import app.base2.SelectionManager;
import app.broadcast.BroadcastPanel;
import app.broadcast.conference.ConferenceManager;
import app.broadcast.game.BroadcastJBlockOptions;
import app.storage.ImageLoader;
import app.payout.EmailVerificationController;
import app.ui.CallbackDispatcher;
import app.ui.ChatWindow;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import app.util.AppGlobals.AppSession;
import app.util.AppGlobals.Resources2;

public final class FormClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * owner, view, extra, target, source and context are shared storage whose type depends on the
     * mode. See the constructors for each mapping.
     */
    public final Object owner;
    public final Object view;
    public final Object extra;
    public final Object target;
    public final Object source;
    public final KeyEvent.Callback context;


    /**
     * Generic constructor for modes without a dedicated one; context must be a View, which
     * implements KeyEvent.Callback. Mode 1 reads view as a Set of selected items, extra as the
     * reply bar, target and source as views to hide and show, and context as the input box. Mode 2
     * reads owner as the email controller, view as the email field, extra as the current email and
     * target as the code holder. Mode 4 reads view as the view tagged with the dialog and the
     * other four as radio buttons.
     */
    public FormClickListener(Object owner, Object view, Object extra, View target, View source, View context, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
        this.extra = extra;
        this.target = target;
        this.source = source;
        this.context = (KeyEvent.Callback) context;
    }


    /**
     * Mode 5: these values are passed unchanged to shareContent on click.
     */
    public FormClickListener(SocialNetwork owner, BaseActivity context, ActivityInfo view, String extra, String target, String source) {
        this.mode = 5;
        this.owner = owner;
        this.context = context;
        this.view = view;
        this.extra = extra;
        this.target = target;
        this.source = source;
    }


    /**
     * Mode 6 maps bonus to extra, timeoutPercent to target, timeoutSeconds to source,
     * restartSeconds to context and the error label to view. The checks in onClick use the field
     * names, not the parameter names.
     */
    public FormClickListener(BroadcastJBlockOptions owner, AppCompatEditText bonus, AppCompatEditText timeoutPercent, AppCompatEditText timeoutSeconds, AppCompatEditText restartSeconds, TextView view) {
        mode = 6;
        this.owner = owner;
        this.extra = bonus;
        this.target = timeoutPercent;
        this.source = timeoutSeconds;
        this.context = (KeyEvent.Callback) restartSeconds;
        this.view = view;
    }


    /**
     * Mode 0: the follow button, the profile's Booking, the counters object, and the following and
     * followers labels that FollowCallback updates.
     */
    public FormClickListener(TextView view, Booking source, BaseActivity context, FollowSettings owner, TextView extra, TextView target) {
        this.mode = 0;
        this.view = view;
        this.source = source;
        this.context = context;
        this.owner = owner;
        this.extra = extra;
        this.target = target;
    }


    /**
     * Mode 3: the chat input, the container passed to sendChatMessage, and the Booking whose id
     * addresses the message. It also takes a view and the send button, which are used to restyle
     * the input bar.
     */
    public FormClickListener(BroadcastPanel owner, EditText input, ViewGroup container, Booking source, View target, ImageView sendButton) {
        this.mode = 3;
        this.owner = owner;
        this.view = input;
        this.extra = container;
        this.source = source;
        this.target = target;
        this.context = (KeyEvent.Callback) sendButton;
    }


    @Override
    public final void onClick(View clickedView) {
        switch(this.mode) {
            case 0:
                final View followView = (TextView)this.view;
                final Object tag = followView.getTag();
                final Booking data = (Booking)this.source;
                // A null or FALSE tag sends an unfollow and TRUE sends a follow. FollowCallback
                // then flips the tag, so the button alternates between the two requests.
                if (tag == null || !(boolean) followView.getTag()) {
                    ProfileActions.instance.unfollow(data, new FollowCallback(this, 1));
                } else {
                    ProfileActions.instance.follow(data, new FollowCallback(this, 0));
                }
                return;
            case 1:
                final EditText inputBox = (EditText)this.context;
                final View tag2 = (View)this.extra;
                final ChatWindow parentView = (ChatWindow)this.owner;
                try {
                    // the first selected chat record becomes the reply preview
                    final Iterator iterator = ((Set)this.view).iterator();
                    ChatRecord record;
                    // Scans the Set in iteration order and stops at the first ChatRecord, skipping
                    // other item types. If none is found, record stays null and is still passed
                    // on.
                    while(true) {
                        if (!iterator.hasNext()) {
                            record = null;
                            break;
                        }
                        final Object item = iterator.next();
                        if (item instanceof ChatRecord) {
                            record = (ChatRecord)item;
                            break;
                        }
                    }

                    final View replyView = parentView.createReplyView(record, 0);
                    final FrameLayout viewGroup = (FrameLayout)tag2.findViewById(R.id.chat_bottom_reply_msg_frame);
                    viewGroup.removeAllViews();
                    viewGroup.addView(replyView);
                    tag2.setVisibility(View.VISIBLE);
                    // Storing the record as the bar's tag ties the quoted message to the reply
                    // bar.
                    tag2.setTag(record);
                    ((View)this.target).setVisibility(View.GONE);
                    ((View)this.source).setVisibility(View.VISIBLE);
                    final SelectionManager selectionManager = parentView.adapter.selectionManager;
                    selectionManager.switchToolbar(selectionManager.toolbarId);
                    // The input must have focus before showSoftInput is called, or the keyboard
                    // request has no focused view to open for.
                    inputBox.requestFocus();
                    ((InputMethodManager)parentView.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(inputBox, 0);
                }
                catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 2:
                final EmailVerificationController _emailVerificationController = (EmailVerificationController)this.owner;
                try {
                    // emailVerifying blocks repeated taps, so a click while a send is pending does
                    // nothing. It is reset on each validation failure and when the send fails, but
                    // left set after a send that starts without error.
                    if (!_emailVerificationController.emailVerifying) {
                        _emailVerificationController.emailVerifying = true;
                        // Clears any earlier error so an old message does not stay up during a new
                        // attempt.
                        _emailVerificationController.showError(null);
                        final String verifiedEmail = ((AppCompatEditText)this.view).getText().toString().trim();
                        // Stops here with an error if the address is empty or does not match
                        // Android's EMAIL_ADDRESS pattern.
                        if (verifiedEmail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(verifiedEmail).matches()) {
                            _emailVerificationController.showError(Resources2.getString(R.string.signup_email_error));
                            _emailVerificationController.emailVerifying = false;
                            return;
                        }

                        // extra holds the current address, possibly null; entering the same
                        // address again is rejected.
                        final String email = (String)this.extra;
                        if (email != null && email.equals(verifiedEmail)) {
                            _emailVerificationController.showError(Resources2.getString(R.string.mon_email_change_same));
                            _emailVerificationController.emailVerifying = false;
                            return;
                        }

                        Object[] args = new Object[3];
                        // five-digit verification code for the new address
                        final Random rand = new SecureRandom();
                        // nextInt(2) + 1 is 1 or 2, so the code lies in 10000 to 29999. For draws
                        // of 1 and 345 it is 2 * 10000 + 345 = 20345.
                        final int code = ((rand.nextInt(2) + 1) * 10000) + rand.nextInt(10000);
                        final View codeHolder = (View) this.target;
                        final StringBuilder sb = new StringBuilder();
                        sb.append(verifiedEmail);
                        sb.append(",");
                        sb.append(code);
                        args[0] = verifiedEmail;

                        // The holder's tag keeps the address, a comma and the code as one string.
                        codeHolder.setTag(sb.toString());
                        final CallbackDispatcher callback = new CallbackDispatcher(this, 1);
                        try {
                            // The loader comes from the session's current activity cast to
                            // MainActivity. If that cast or the call fails, the catch below
                            // reports it and clears emailVerifying so another attempt is possible.
                            final ImageLoader loader = (ImageLoader) ((MainActivity) AppSession.getInstance().activity).singleton.loader;
                            final EmailVerificationController validator = _emailVerificationController;
                            final boolean priority = true;
                            args[1] = code;
                            args[2] = callback;
                            // The request gets the address, the code and the callback in that
                            // order, with the priority flag set.
                            loader.load(validator, 137, priority, args);
                        }
                        catch (final Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                            _emailVerificationController.emailVerifying = false;
                        }
                    }
                }
                catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 3:
                final EditText input = (EditText)this.view;
                final boolean inputEmpty;
                try {
                    // If the text cannot be read, the click ends before any sending or keyboard
                    // change.
                    inputEmpty = Resources2.isEmpty(input.getText().toString());
                } catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                final BroadcastPanel panel = (BroadcastPanel)this.owner;
                try {
                    // Empty input is not sent, but the input is still unfocused, the keyboard
                    // hidden and the bar restyled.
                    if (!inputEmpty) {
                        BroadcastPanel.sendChatMessage(panel, (ViewGroup) this.extra, input, ((Booking)this.source).getBookingId());
                    }
                    input.clearFocus();
                    input.setCursorVisible(false);
                    ((InputMethodManager)panel.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
                    BroadcastPanel.updateInputContainerStyle(panel, false, (View) this.target, input, (ImageView) this.context);
                }
                catch (Exception  e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 4:
                try {
                    ((AlertDialog)((View)this.view).getTag()).dismiss();
                    ConferenceManager.applySeatSelection((ConferenceManager)this.owner,(RadioButton) this.extra, (RadioButton) this.target,(RadioButton) this.source,(RadioButton) this.context);
                }
                catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 5:
                try {
                    ((SocialNetwork)this.owner).shareContent((BaseActivity)this.context, (ActivityInfo)this.view, (String)this.extra, (String)this.target, (String)this.source);
                }
                catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                final AppCompatEditText extraTextView = (AppCompatEditText)this.extra;
                final Editable extraText;
                try {
                    extraText = extraTextView.getText();
                } catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                final BroadcastJBlockOptions cast = (BroadcastJBlockOptions)this.owner;
                final AppCompatEditText sourceView = (AppCompatEditText)this.source;
                final AppCompatEditText contextView = (AppCompatEditText)this.context;
                final AppCompatEditText targetView = (AppCompatEditText)this.target;
                // null when all values are valid, otherwise the error to show
                String str;
                try {
                    // The checks run in order and the first failure picks the message. extra must
                    // be at least 50, target from 9 to 200, source at least a tenth of target, and
                    // context from half to four times target. Last, the broadcast's diamonds must
                    // be at least extra. Example: target 100 needs source of 10 or more and
                    // context from 50 to 400.
                    if (extraText != null && Resources2.isNumeric(extraTextView.getText().toString()) && Integer.parseInt(extraTextView.getText().toString()) >= 50) {
                        if (targetView.getText() != null && Resources2.isNumeric(targetView.getText().toString()) && Integer.parseInt(targetView.getText().toString()) >= 9 && Integer.parseInt(targetView.getText().toString()) <= 200) {
                            if (sourceView.getText() != null && Resources2.isNumeric(sourceView.getText().toString()) && !(Integer.parseInt(sourceView.getText().toString()) < Integer.parseInt(targetView.getText().toString()) * 0.1f)) {
                                if (contextView.getText() != null && Resources2.isNumeric(contextView.getText().toString()) && !(Integer.parseInt(contextView.getText().toString()) < Integer.parseInt(targetView.getText().toString()) * 0.5f) && !(Integer.parseInt(contextView.getText().toString()) > Integer.parseInt(targetView.getText().toString()) * 4.0f)) {
                                    final LiveVideoBroadcastActivity broadcastActivity = cast.activity;
                                    // A null diamond count counts as not enough.
                                    if (broadcastActivity.broadcastController.broadcast.getDiamonds() != null && broadcastActivity.broadcastController.broadcast.getDiamonds() >= Integer.parseInt(((TextView) extraTextView).getText().toString())) {
                                        str = null;
                                    } else {
                                        str = Resources2.getString(R.string.broadcast_wordgame_error_enoughdiamond, extraTextView.getText().toString());
                                    }
                                } else {
                                    // The bounds in the message are rounded, so target 95 shows 48
                                    // and 380.
                                    str = Resources2.getString(R.string.broadcast_game_error_time, String.valueOf(Math.round(Integer.parseInt(targetView.getText().toString()) * 0.5f)), String.valueOf(Math.round(Integer.parseInt(targetView.getText().toString()) * 4.0f)));
                                }
                            } else {
                                str = Resources2.getString(R.string.broadcast_jblock_error_minscore, String.valueOf(Math.round(Integer.parseInt(targetView.getText().toString()) * 0.1f)));
                            }
                        } else {
                            str = Resources2.getString(R.string.broadcast_jblock_error_wrongblockcount, String.valueOf(9), String.valueOf(200));
                        }
                    } else {
                        str = Resources2.getString(R.string.broadcast_wordgame_error_mindiamond, String.valueOf(50));
                    }
                } catch (final Exception e) {
                    // A parse failure ends the click after reporting, without showing an error.
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                final TextView errorView = (TextView)this.view;
                try {
                    if (str == null) {
                        errorView.setVisibility(View.GONE);
                        cast.confirmDialog.dismiss();
                        // The dialog is dismissed first, then extra, target, context and source
                        // are submitted in that order.
                        BroadcastJBlockOptions.submitRequest(cast, Integer.parseInt(extraTextView.getText().toString()), Integer.parseInt(targetView.getText().toString()), Integer.parseInt(contextView.getText().toString()), Integer.parseInt(sourceView.getText().toString()));
                        return;
                    }
                    errorView.setText(str);
                    errorView.setVisibility(View.VISIBLE);
                } catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
        }
    }
}
