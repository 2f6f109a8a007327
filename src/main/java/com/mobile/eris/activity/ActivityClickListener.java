/*
 * Handles a click by running one of several behaviours, chosen by the action number given at
 * construction. Each branch casts the stored host activity and target to the types it expects.
 * Branches toggle password visibility, open profile, chat or group screens, send a comment or
 * payment request through the main activity's dispatcher, start a purchase, store a checkbox state
 * or show a report menu. Screens that need an object get it from the shared map under "PERSON",
 * filled before startActivity. Failures inside guarded steps go to the crash reporter and the
 * click is dropped.
 */
package com.mobile.eris.activity;

import app.util3.AppUtils.PurchaseHelper;
import app.base2.ActivityStack;
import app.base2.SessionState;
import app.storage.ImageLoader;
import app.broadcast.BroadcastPanel;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.ViewHelper;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Filter;
import com.mobile.eris.model.FriendItem;
import com.mobile.eris.model.ProductPrice;

import java.util.HashMap;

public final class ActivityClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 to 11 each have a case, and any other value takes the
     * default VIP purchase branch.
     */
    public final int action;
    /**
     * Each branch casts this to the one activity class it serves, so action and host must match.
     */
    public final BaseActivity activity;
    /**
     * Payload for the branch: an ImageView, Filter, ChatActivity, TextView, InfoActivity,
     * ProductPrice, Long profile id, ChatMessage2, FriendItem or CheckBox, depending on the
     * action.
     */
    public final Object target;

    public ActivityClickListener(final BaseActivity activity, final Object target,
            final int action) {
        super();
        this.action = action;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {

        switch (this.action) {

        // The image's tag holds the state: null means the password is masked, "show" means it is
        // visible. Each click flips both the transformation and the icon.
        case 0:
        	final ImageView imageView = (ImageView) this.target;
			final Object tag;

			try {
				tag = imageView.getTag();
			} catch (final Exception ex) {
				CrashReporter.instance.reportSafely(ex, true);
				return;
			}

			final SignupActivity signupActivity = (SignupActivity) this.activity;

			try {
				if (tag == null) {

					signupActivity._passwordText.setTransformationMethod(
							HideReturnsTransformationMethod.getInstance());
					imageView.setTag("show");
					imageView.setImageDrawable(signupActivity.getDrawable(R.drawable.icon_password_show));
				} else {
					signupActivity._passwordText
							.setTransformationMethod(PasswordTransformationMethod.getInstance());
					imageView.setTag(null);
					imageView.setImageDrawable(signupActivity.getDrawable(R.drawable.icon_password_hide));
				}
			} catch (final Exception ex) {
				CrashReporter.instance.reportSafely(ex, true);
			}

            return;

        case 1:

            try {
                BoostUpProfileActivity.showBoostDialog((BoostUpProfileActivity) this.activity, (Filter) this.target);
            }
            catch (final Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }

            return;

        case 2:
        	
        	// Action 2: the host supplies the chat's profile, and the target is the activity that
        	// starts the next screen.
        	final ChatActivity chatActivity = (ChatActivity) this.activity;
        	final boolean ownProfile;

			try{
				ownProfile = chatActivity.profile.isOwnProfile();
			}
			catch(final Exception ex){
				CrashReporter.instance.reportSafely(ex, true);
				return;
			}
			
			final ChatActivity chatActivity2 = (ChatActivity) this.target;
			
			try {
				if (chatActivity.isGroupChat()) {
					// Any GroupListActivity already on the stack is finished first, so only the
					// new one remains. With only GROUP_ID set, it runs a "group" search.
					final GroupListActivity groupListActivity = 
						ActivityStack.findActivityByClass(GroupListActivity.class);
					if(groupListActivity != null){
						groupListActivity.finish();
					}
					final Intent intent = new Intent(chatActivity2, GroupListActivity.class);
					intent.putExtra("GROUP_ID", chatActivity.profile.getId());
					chatActivity2.startActivity(intent);
				} else if (!ownProfile) {
					final Intent intent = new Intent(chatActivity2, ProfileActivity.class);
		            intent.putExtra("PROFILE_ID", chatActivity.profile.getId());
		            ((HashMap) CallbackTask.getInstance().sharedObjects).put("PERSON", chatActivity.profile);
		            chatActivity.startActivity(intent);
				}
			} catch (final Exception ex) {
				CrashReporter.instance.reportSafely(ex, true);
			}

            return;

        case 3:
        	
        	final CommentActivity commentActivity = (CommentActivity) this.activity;
    		final TextView commentText = (TextView) this.target;
    		
    		// Empty or null text sends nothing.
    		if (!AppUtils.isEmpty(commentText.getText())) {
    			
    			try {
    				((ImageLoader) MainActivity.instance.requestDispatcher).sendMessage(commentActivity, 69, true, commentText.getText().toString());
    				commentText.setText(null);
    			} 
    			catch (final Throwable ex) {
    				CrashReporter.instance.reportSafely(ex, true);
    			}
    		}

            return;

        case 4:

            try {
                // Action 4 stores the session user's id as "PERSON" before ChatActivity starts.
                // The intent is built on the target and started from the host.
                final Intent intent = new Intent((InfoActivity) this.target, ChatActivity.class);
                ((HashMap) CallbackTask.getInstance().sharedObjects).put("PERSON", SessionState.DEFAULT.settings.getUserId());
                ((InfoActivity) this.activity).startActivity(intent);
            } 
            catch (final Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }

            return;

        case 11:

            try {
                final TopUpCoinsActivity topUpCoinsActivity = (TopUpCoinsActivity) this.activity;

                // The flag stops repeat taps from starting a second purchase. It is set before
                // startPurchase and nothing in this listener clears it.
                if (!topUpCoinsActivity.pendingPurchase) {
                    topUpCoinsActivity.pendingPurchase = true;
                    PurchaseHelper.startPurchase((ProductPrice) this.target);
                }

            } catch (final Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }

            return;
        // Although it sits between cases, this branch catches every action without its own case.
        // It uses the same single-purchase guard as action 11, with the VIP screen's pendingExit
        // flag.
        default:

            try {
                final VipActivity vipActivity = (VipActivity) this.activity;

                if (!vipActivity.pendingExit) {
                    vipActivity.pendingExit = true;
                    PurchaseHelper.startPurchase((ProductPrice) this.target);
                }

            } catch (final Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }

            return;

        case 5:

            final LiveVideoEndActivity liveVideo2Activity = (LiveVideoEndActivity) this.activity;

            try {
                final Intent intent = new Intent(liveVideo2Activity.getApplicationContext(), ProfileActivity.class);
                intent.putExtra("PROFILE_ID", (Long) this.target);
                liveVideo2Activity.startActivity(intent);
            } catch (final Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }

            return;

        case 6:

            final ChatMessage2 chatMessage = (ChatMessage2) this.target;
            final LiveVideoEndActivity liveVideoActivity = (LiveVideoEndActivity) this.activity;

            try {
                final Intent intent = new Intent(liveVideoActivity.getApplicationContext(), ProfileActivity.class);
                // Action 6 opens the message sender's profile and shares the message, converted to
                // stream info, as "PERSON".
                intent.putExtra("PROFILE_ID", chatMessage.getSenderId());
                ((HashMap) CallbackTask.getInstance().sharedObjects).put("PERSON", BroadcastPanel.convertToStreamInfo(chatMessage));
                liveVideoActivity.startActivity(intent);
            } 
            catch (final Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }

            return;

        case 7:

            final ImageView imageView2 = (ImageView) this.target;
            final Object tagObject;

            try {
                tagObject = imageView2.getTag();
            } catch (final Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
                return;
            }

            final LoginActivity loginActivity = (LoginActivity) this.activity;

            try {

                // The same tag-driven toggle as action 0, applied to the login screen's password
                // field.
                if (tagObject == null) {

                    loginActivity.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imageView2.setTag("show");
                    imageView2.setImageDrawable(loginActivity.getDrawable(R.drawable.icon_password_show));
                } else {
                    loginActivity.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imageView2.setTag(null);
                    imageView2.setImageDrawable(loginActivity.getDrawable(R.drawable.icon_password_hide));
                }

            } catch (final Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }

            return;

        case 8:
            // Action 8 wraps the friend item in a one-element array and sends it with request code
            // 94.
            final Object[] parameters = new Object[] { (FriendItem) this.target };
            final PaymentMethodActivity paymentMethodActivity = (PaymentMethodActivity) this.activity;

            try {
            	((ImageLoader) MainActivity.instance.requestDispatcher).sendMessage(paymentMethodActivity, 94, true, parameters);
            } 
            catch (final Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }

            return;

        case 9:
            final PhotoShareActivity photoShareActivity = (PhotoShareActivity) this.activity;
            // CompoundButton toggles before calling the click listener, so this reads the new
            // state.
            final boolean isChecked = ((CheckBox) this.target).isChecked();
            photoShareActivity.isPrivate = isChecked;

            return;
            
        case 10:

            final ImageView imageView3 = (ImageView) this.target;
            final PhotoStackActivity photoStackActivity = (PhotoStackActivity) this.activity;

            try {
            	// Action 10 shows a popup anchored on the tapped image that offers report abuse,
            	// handled by ReportAbuseMenuListener.
            	final PopupMenu popupMenu = 
            		ViewHelper.createPopupMenu(photoStackActivity, imageView3);
            	popupMenu.inflate(R.menu.photo_stack_menu);
            	ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.photo_stack_menu_report_abuse, R.drawable.icon_warning, 8, -1);
            	popupMenu.setOnMenuItemClickListener(new ReportAbuseMenuListener(photoStackActivity));
				popupMenu.show();
            }
            catch (final Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
            
            return;
        }
    }
}
