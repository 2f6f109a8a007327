/*
 * Runs the chat overlay of a live video broadcast screen: it turns incoming control messages
 * (block, unblock, kick-out, follow, admin suspend, gift, member removal, status) into system chat
 * lines or into closing the screen with a dialog. Chat rows go either straight into the adapter or
 * onto a pending stack served by a worker thread. Most pipe-separated payloads are parsed in
 * place, and the received ChatMessage2 is rewritten and passed to addMessage. Counters, request
 * badges, the row of recent chatter avatars and the sliding info panel are kept in step with the
 * public fields the methods share. Gifts update balances on the session user or on a viewer and,
 * during a battle, the scores in the lazily built versus session. Outgoing text passes a link
 * filter and the request manager before it shows locally.
 */
package app.broadcast;

import android.animation.LayoutTransition;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.DiamondAmount;
import com.mobile.eris.model.Owner;
import com.mobile.eris.model.Participant;

import app.audio.transcode.ActionRunnable;
import app.base2.ActivityStack;
import app.base2.SessionState;
import app.galrovex.GalroVexController;
import app.util.CallbackTask;
import app.util.VersusSession;
import app.dialogs.DialogManager;
import animation.reaction.BroadcastEffects;
import app.storage.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Pattern;

/**
 * Instances are cast to BroadcastPanel in showJoinList and showPrivateList, so a concrete
 * controller must be that subtype; the public fields below are the state shared by all the
 * methods.
 */
public abstract class BroadcastChatController {
	public MainActivity mainActivity;
	public BroadcastJoinerManager viewerList;
	public Participant broadcast;

	public LiveVideoBroadcastActivity activity;
	public BroadcastChatAdapter chatAdapter;
	/**
	 * Chat messages whose senders checkMember keeps out of the avatar row; every item is cast to
	 * ChatMessage2.
	 */
	public ArrayList members;
	/**
	 * Camera-join requests as ChatMessage2 items; removeFromList drops every entry from one
	 * sender, and the list size drives the join badge and the join list.
	 */
	public ArrayList camRequests;
	/**
	 * Private requests kept the same way as camRequests, counted by updatePrivateRequestCount and
	 * listed by showPrivateList.
	 */
	public ArrayList privateRequests;
	public BroadcastMessageHandler requestManager;
	public GalroVexController userStore;
	public FacePanel chatHandler;
	/**
	 * Millisecond time compared in scrollToLast: within 3000 ms after it, scrolls that are not
	 * marked fast are skipped.
	 */
	public Long lastSendTime;
	/**
	 * Copied into the moderator flag of each message built by sendTextMessage.
	 */
	public boolean canModerate;
	public NextMatchController requestState;
	public VersusSession giftTally;
	public BroadcastEffects messageSender;
	/**
	 * Bound on the first checkMember call; while it is null, removeMemberView and findMemberView
	 * do nothing. It is tagged "unavailable" when the header is too narrow, and otherwise it
	 * carries the avatar width and margin under two view-id keys.
	 */
	public LinearLayout membersLayout;
	public GridView chatGrid;
    /**
     * Copied into each outgoing message's display name.
     */
    public String displayName;
	public boolean infoHidden;
	/** The account's own message was favorited in this live (<bmfav>). */
	public boolean selfFavorited;
	public int limit;
	/**
	 * Set by setChatHeight to the height it last applied.
	 */
	public boolean expanded;
	public int count;
	public Long lastRecipientId;
	/**
	 * Set under the controller's monitor in addMessage so that only one worker thread is started
	 * while it is true.
	 */
	public boolean threadRunning;
	public Thread worker;
	/**
	 * New chat messages pushed by addMessage; it must exist before the first new-chat call, or the
	 * push throws into that method's catch.
	 */
	public Stack pendingQueue;

	/**
	 * Takes the first pipe-separated field as an integer status code for showStatus, so "451|x"
	 * shows the photo sharing state. A non-numeric first field throws NumberFormatException, which
	 * this method does not catch.
	 */
	public final void handleStatusMessage(String text) {
		if (! criteria.AppUtils.isEmpty(text)) {
			String[] fields = text.split("\\|");
			if (!criteria.AppUtils.isEmpty(fields[0])) {
				showStatus(Integer.parseInt(fields[0]));
			}
		}
	}

	/**
	 * Reuses the incoming message as a public system notice of kind 5 and then removes this
	 * broadcast's entry from BroadcastListController.lastBlockTimes, the map that handleBlock
	 * fills when the session user is blocked.
	 */
	public final void unblockUser(ChatMessage2 message) {
		try {
			if (!criteria.AppUtils.isEmpty(message.getText())) {
				// A missing or non-numeric <ub_profileId> value throws here; the catch logs it and
				// nothing is added.
				Long targetId = Long.parseLong(criteria.AppUtils.extractTag(message.getText(), "<ub_profileId>"));
				String senderName = criteria.AppUtils.extractTag(message.getText(), "<ub_name>");
				message.setKind(5); message.setTargetId(null);
				message.setSecondaryId(null); message.updateTimestamp();
				// setReplyToId reads the original sender before setSenderId overwrites it, so the
				// person who unblocked becomes the reply-to id and the unblocked user becomes the
				// sender; swapping the two calls would lose the original sender.
				message.setReplyToId(message.getSenderId()); message.setSenderId(targetId);
				message.setSystemMessage(true); message.setSenderName(senderName);
				message.setText(criteria.AppUtils.getString(R.string.broadcast_unblocked_publicmsg, senderName));
				addMessage(message, true, false); Long broadcastId = broadcast.getBroadcastId();
				if (broadcastId != null) {
					BroadcastListController.lastBlockTimes.remove(broadcastId);
				}
			}
		} catch (Exception e) {
			app.util.CrashReporter.instance.logHandledException(e, true);
		}
	}

	public final void removeMemberView(Long memberId) {
		if (membersLayout != null) {
			View view = findMemberView(memberId);
			if (view != null) {
				membersLayout.removeView(view);
			}
		}
	}
	/**
	 * Walks with an explicit iterator so that entries can be removed during the loop, and drops
	 * every ChatMessage2 whose sender equals id; each item needs a non-null sender id. When the
	 * list ends up empty and updateCount is set, the info panel slides down.
	 */
	public final void removeFromList(ArrayList items, Long id, boolean updateCount) {
		if (items != null) {
			Iterator it = items.iterator();
			while (it.hasNext()) {
				ChatMessage2 target = (ChatMessage2) it.next();
				if (target.getSenderId().equals(id)) {
					it.remove();
				}
			}
			if (items.size() == 0 && updateCount) {
				hideInfoLayout(true);
			}
		}
	}

	/**
	 * Only a participant who is currently joined reaches the joiner manager's leave handling, so
	 * notices about viewers who have not joined change nothing there.
	 */
	public final void refreshViewer(Long joinerId) {
		try {
            if (viewerList.isParticipantJoined(joinerId)) {
				viewerList.handleParticipantLeft(true, joinerId, null, false);
			}
		} catch (Exception e) {
			app.util.CrashReporter.instance.logHandledException(e, true);
		}
	}

	/**
	 * Sends command 408 for the requester, with the message's hidden flag as text, and removes
	 * that sender's requests only when updateUI is set; the badge is refreshed in either case.
	 */
	public final void removeCamRequest(ChatMessage2 message, boolean updateUI, boolean updateCount) {
		requestManager.sendCommand(message.getSenderId(), String.valueOf(message.isHidden()), 408);
		if (updateUI) { removeFromList(camRequests, message.getSenderId(), updateCount); }
		updateCamRequestCount();
	}
	/**
	 * Writes the love, viewer and diamond counts into the top counters. When the signed-in user
	 * hosts this broadcast, the session's diamond amount is overwritten with the broadcast's
	 * count, and a zero DiamondAmount is created first if there is none.
	 */
	public final void updateCounts() {
		((TextView) activity.findViewById(R.id.broadcast_love_count)).setText(criteria.AppUtils.formatNumber(broadcast.getLoveCount()));
		((TextView) activity.findViewById(R.id.broadcast_viewer_count)).setText(criteria.AppUtils.formatNumber(broadcast.getViewerCount()));
		((TextView) activity.findViewById(R.id.broadcast_diamont_count)).setText(criteria.AppUtils.formatNumber(broadcast.getDiamondCount()));
		SessionState session = SessionState.instance;
		if (session.user.getId().equals(broadcast.getBroadcastId())) {
			if (session.user.getDiamonds() == null) {
				session.user.setDiamonds(new DiamondAmount(0));
			}
			session.user.getDiamonds().setAmount(broadcast.getDiamondCount());
		}
	}

	/*
	 * Toggle overlay size between big and small
	 */
	/**
	 * The signed-in user's diamonds changed outside the broadcast (the account screen's conversion):
	 * when the user hosts this broadcast, its diamond count shows the new amount.
	 */
	public final void showMyDiamonds(int amount) {
		SessionState session = SessionState.instance;
		if (session.user.getId().equals(broadcast.getBroadcastId())) {
			// The new amount goes through the broadcast model so that updateCounts both redraws
			// the counter and copies it back into the session.
			broadcast.setDiamondCount(amount);
			updateCounts();
		}
	}

	public final void toggleChatHeight(boolean expand) {
		if (expanded) {
			if (expand) {
				setChatHeight(false);
			} else {
				setChatHeight(true);
			}
			expanded = true;
		}
	}

	/*
	 * Set overlay height
	 */
	public final void setChatHeight(boolean expand) {
        // Uses the longer screen side so the size does not change with orientation: on a 1080x2340
        // screen the chat is round(2340*0.8)=1872 px expanded or round(2340*0.37)=866 px
        // collapsed.
        expanded = expand;
        Point metrics = criteria.AppUtils.getScreenSize(activity);
        int span = metrics.y < metrics.x ? metrics.x : metrics.y;
        if (expand) {
            span = (int) Math.round(span * 0.8);
        } else {
            span = (int) Math.round(span * 0.37);
        }
        chatGrid.getLayoutParams().height = span; chatGrid.requestLayout();
        // Posting queues the runnable on the UI thread, so it runs after this method returns
        // rather than during the height change.
        chatGrid.post(new MessageQueueRunnable(this, 1));
	}

    /**
     * Notifies the adapter, removes any layout transition when animate is false so the change is
     * not animated, then scrolls with show set; scrollToLast may still skip the scroll within 3 s
     * of lastSendTime.
     */
    public final void refreshChat(boolean animate) {
		chatAdapter.notifyDataSetChanged();
		if (!animate && chatGrid.getLayoutTransition() != null) { chatGrid.setLayoutTransition(null); }
		scrollToLast(false, true, false);
	}

	/*
	 * Scroll the chat overlay to last position
	 */
	public final void scrollToLast(boolean force, boolean show, boolean fast) {
		try {
			// Unless fast is set, any scroll within 3000 ms after the last send is dropped: 2500
			// ms elapsed returns early, while 3001 ms goes on.
			if (!fast && lastSendTime != null) {
                long elapsed = app.util.DateUtils.currentTimeMillis() - lastSendTime;
				if (elapsed <= 3000) return;
			}
			// Index of the last row, -1 for an empty adapter, in which case nothing scrolls. With
			// 41 rows (last index 40) and row 36 visible the gap is 4, so a smooth scroll is used;
			// with row 30 visible the gap is 10 and the grid jumps.
			int limit = chatAdapter.getCount() - 1;
			if (limit >= 0) {
			    // Close to the end, scroll smoothly to it
				if (!force && limit - chatGrid.getLastVisiblePosition() <= 5) {
					chatGrid.smoothScrollToPosition(limit);
					return;
				}
				// Scroll without animation
				if (show) { chatGrid.setAdapter(chatAdapter); }
                // When show is set the adapter is attached again before the jump; setSelection
                // moves without animation.
                chatGrid.setSelection(limit);
			}
		} catch (Exception e) {
			app.util.CrashReporter.instance.logHandledException(e, true);
		}
	}

	/*
	 * Queue the message for the worker thread or add it to the chat list directly
	 */
	public final void addMessage(ChatMessage2 message, boolean newChat, boolean isMember) {
		try {
            if (!newChat) {
                if (this.chatAdapter != null) {
					chatAdapter.addItems(new Object[] { message }, true, true);
					refreshChat(false);
				}
            } else {
                this.pendingQueue.push(message);
                // Only the flag test and the thread start are synchronized, so two callers cannot
                // both start a worker; the push above stays outside the lock.
                synchronized (BroadcastChatController.this) {
                    if (threadRunning == false) {
                        threadRunning = true;
                        worker = new Thread(new MessageQueueRunnable(this, 0));
                        worker.start();
                    }
                }
            }
			if (isMember) { checkMember(message); }
		} catch (Exception e) {
			app.util.CrashReporter.instance.logHandledException(e, true);
		}
	}

	/**
	 * The badge shows the list size and is GONE at zero, so an empty list never shows "0".
	 */
	public final void updateCamRequestCount() {
		TextView camCount = (TextView) activity.findViewById(R.id.broadcast_cam_request_count);
		camCount.setText(String.valueOf(camRequests.size()));
		if (camRequests.size() > 0) {
			camCount.setVisibility(View.VISIBLE);
		} else {
			camCount.setVisibility(View.GONE);
		}
	}
	/**
	 * Same rule as the camera badge, applied to privateRequests.
	 */
	public final void updatePrivateRequestCount() {
		TextView camCount = (TextView) activity.findViewById(R.id.broadcast_private_request_count);
		camCount.setText(String.valueOf(privateRequests.size()));
		if (privateRequests.size() > 0) {
			camCount.setVisibility(View.VISIBLE);
		} else {
			camCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the people list for camRequests in mode "J"; a null view means nobody is waiting, and
	 * a snackbar appears instead. The "peopleList" tag makes showInfoView hide the chat and bottom
	 * bars while the list is open.
	 */
	public final void showJoinList() {
		try {
			View contentView = PeopleListPanel.instance.createView(activity, camRequests, (BroadcastPanel) this, "J");
			if (contentView != null) {
				contentView.setTag("peopleList"); showInfoView(contentView, R.color.black_transparent_level4, 16);
			} else {
				activity.showSnackBar(R.string.broadcast_join_nobody);
			}
		} catch (Exception e) {
			app.util.CrashReporter.instance.logHandledException(e, true);
		}
	}

	/**
	 * Same flow as showJoinList, for privateRequests in mode "P" with its own empty-state
	 * snackbar.
	 */
	public final void showPrivateList() {
		try {
			View contentView = PeopleListPanel.instance.createView(activity, privateRequests, (BroadcastPanel) this, "P");
			if (contentView != null) {
				contentView.setTag("peopleList"); showInfoView(contentView, R.color.black_transparent_level4, 16);
			} else {
				activity.showSnackBar(R.string.broadcast_private_nobody);
			}
		} catch (Exception e) {
			app.util.CrashReporter.instance.logHandledException(e, true);
		}
	}

    /**
     * Parses viewers from text and shows them under the given title; empty text or a null view
     * shows errorId as a snackbar instead.
     */
    public final void showPeopleList(int titleId, int errorId, String text) {
        try {
            if (!criteria.AppUtils.isEmpty(text)) {
                BroadcastAnnouncement announcement = BroadcastAnnouncement.instance;
                ArrayList participants = BroadcastAnnouncement.parseViewers(text);
                View viewersView = announcement.createViewersView(activity, participants, activity.broadcastController, criteria.AppUtils.getString(titleId));
                if (viewersView != null) {
                    viewersView.setTag("peopleList"); showInfoView(viewersView, R.color.black_transparent_level4, 16);
                } else {
                    activity.showSnackBar(errorId);
                }
            } else {
                activity.showSnackBar(errorId);
            }
        } catch (Exception e) {
            app.util.CrashReporter.instance.logHandledException(e, true);
        }
    }

    /**
     * Expects "id|name" and rewrites the message as a kind 4 notice naming the suspended user,
     * with the settings user id as reply-to. The text needs a non-empty name after the pipe,
     * because "12|" splits into one field and argument[1] then throws into the catch.
     */
    public final void handleAdminSuspend(ChatMessage2 message) {
        try {
            if (!criteria.AppUtils.isEmpty(message.getText()) && message.getText().contains("|")) {
                String[] argument = message.getText().split("\\|");
				if (!criteria.AppUtils.isEmpty(argument[0])) {
					// The top activity is captured first and is used for the dialog when the
					// suspended user is someone else.
					BaseActivity activity = ActivityStack.getTopActivity();
					Long targetId = Long.parseLong(argument[0]);
                String arg = criteria.AppUtils.getString(R.string.broadcast_admin_suspend_msg, argument[1]);
                message.setSenderName(argument[1]); message.setSenderId(targetId); message.setText(arg);
                message.setKind(4); message.updateTimestamp();
                SessionState session = SessionState.instance;
                message.setReplyToId(session.settings.getUser().getId()); addMessage(message, true, false);
                // When the session user is the one suspended, the dialog goes to the MainActivity
                // held in CallbackTask's instance payload.
                if (session.user.getId().equals(targetId)) {
                    showMessage((MainActivity) CallbackTask.getInstance().payload, arg, 4);
                } else {
                    showMessage(activity, arg, 4);
                }
                refreshViewer(targetId);
			}
		}
        } catch (Exception e) {
            app.util.CrashReporter.instance.logHandledException(e, true);
        }
	}

	/*
	 * Process used to show the proper overlay components
	 */
	public final void setBottomLayoutVisible(String tag, boolean load) {
		if ("gift".equals(tag) || "profile".equals(tag) || "block".equals(tag) || "facemask".equals(tag) || "filters".equals(tag) || "peopleList".equals(tag)) {
            if (load) {
                activity.findViewById(R.id.broadcast_chat_grid_wrapper).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.broadcast_bottom_layout).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.broadcast_bottom_right_layout).setVisibility(View.VISIBLE);
            } else {
                activity.findViewById(R.id.broadcast_chat_grid_wrapper).setVisibility(View.GONE);
				activity.findViewById(R.id.broadcast_bottom_layout).setVisibility(View.GONE);
				activity.findViewById(R.id.broadcast_bottom_right_layout).setVisibility(View.GONE);
            }
		} else {
			activity.findViewById(R.id.broadcast_chat_grid_wrapper).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.broadcast_bottom_layout).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.broadcast_bottom_right_layout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the bottom edge of the top counters as their y position plus their measured height,
	 * so y 48 and height 120 give 168; measured height is 0 before the first layout pass.
	 */
	public final int getTopCountsHeight() {
		View topCountsLayout = activity.findViewById(R.id.broadcast_topcounts_layout);
		int top = criteria.AppUtils.getViewPosition(activity.findViewById(R.id.broadcast_topcounts_layout)).y;
		return topCountsLayout.getMeasuredHeight() + top;
	}

	/**
	 * Unless the call comes from the handler, command 403 is dispatched first with the message id,
	 * broadcast id and text. Only status 2 changes rows: every adapter item with the same message
	 * id takes the new text and status, and the list is refreshed.
	 */
	public final void updateMessage(ChatMessage2 message, boolean handler) {
		if (!handler) { requestManager.dispatchCommand(message.getMessageId(), broadcast.getBroadcastId(), message.getText(), 403); }
		if (chatAdapter != null && chatAdapter.getCount() > 0 && message.getStatus() == 2) {
			for (Object item : chatAdapter.items) {
				ChatMessage2 tempMsg = (ChatMessage2) item;
				if (tempMsg.getMessageId() != null && tempMsg.getMessageId().equals(message.getMessageId())) {
					tempMsg.setText(message.getText());
					tempMsg.setStatus(message.getStatus());
				}
			}
			refreshChat(false);
		}
	}

	/**
	 * Expects "id|name|followedName". The third field is escaped with TextUtils.htmlEncode, so its
	 * characters show as text inside the bold pink font markup; without it the markup wraps an
	 * empty string.
	 */
	public final void handleFollow(ChatMessage2 message) {
		try {
			if (!criteria.AppUtils.isEmpty(message.getText()) && message.getText().contains("|")) {
				String[] tokens = message.getText().split("\\|");
				if (!criteria.AppUtils.isEmpty(tokens[0])) {
					Long targetId = Long.parseLong(tokens[0]); String name = tokens[1]; Object[] args = new Object[1];
					args[0] = new StringBuilder("<font color='#fe4e89'><b>").append(tokens.length > 2 ? TextUtils.htmlEncode(tokens[2]) : "").append("</b></font>").toString();
					message.resetRelation(); message.setRelation("F");
					message.setText(criteria.AppUtils.getString(R.string.relation_following_person, args));
					addMessage(message, true, false);
					// When the followed id is the session user, ViewHelper.updateCounts receives a
					// Booking that carries that id.
					if (SessionState.instance.user.getId().equals(targetId)) {
						Booking booking = new Booking(); booking.setBookingId(targetId);
						app.util.ViewHelper.updateCounts(2, true, booking);
					}
				}
			}
		} catch (Exception e) {
			app.util.CrashReporter.instance.logHandledException(e, true);
		}
	}

	public final void markInfoHidden() {
		infoHidden = true;
	}

	/**
	 * Replaces the info panel's content with view and keeps the panel INVISIBLE while the
	 * background and padding are set; for known tags the chat and bottom bars are hidden. Padding
	 * is converted from dp: 16 dp at density 2 gives 32 px on the sides, with a 16 px top for gift
	 * panels and 32 px for others.
	 */
	public final void showInfoView(View view, Integer backgroundColorId, Integer padding) {
		RelativeLayout infoLayout = (RelativeLayout) activity.findViewById(R.id.broadcast_info_layout);
		infoLayout.removeAllViews(); infoLayout.setVisibility(View.INVISIBLE); infoLayout.addView(view);
		infoLayout.setBackgroundColor(activity.getResources().getColor(backgroundColorId));
		setBottomLayoutVisible(String.valueOf(view.getTag()), false);
		int paddingPx = criteria.AppUtils.dpToPx(activity, padding);
		if ("gift".equals(view.getTag())) {
			infoLayout.setPadding(paddingPx, paddingPx / 2, paddingPx, 0);
		} else {
			infoLayout.setPadding(paddingPx, paddingPx, paddingPx, 0);
		}
		// Posted to the panel, so the DeferredAction runs on the UI thread after this method, with
		// the new content already in place.
		infoLayout.post(new DeferredAction(this, infoLayout, 2));
		activity.updateNavigationBarColor(R.color.black_transparent_level4, true);
	}

	/*
	 * Hide the info layout with slide down or without animation
	 */
	public final void hideInfoLayout(boolean withSlideDown) {
		try {
			RelativeLayout infoLayout = (RelativeLayout) activity.findViewById(R.id.broadcast_info_layout);
			// The tag of the panel being closed is read before the content is cleared, so the bars
			// that match that tag are shown again.
			if (infoLayout.getChildCount() > 0) {
				View infoView = infoLayout.getChildAt(0);
				if (infoView != null && infoView.getTag() != null) {
					setBottomLayoutVisible((String) infoView.getTag(), true);
				}
			}
			// Only a visible layout needs hiding
			if (infoLayout.getVisibility() == View.VISIBLE) {
				if (withSlideDown) {
					// Slides the panel down by its own height over 300 ms; fillAfter holds it at
					// the end position until clearLayout calls clearAnimation. An animation
					// listener and a 100 ms delayed action are both attached to this slide.
					Animation anim = new TranslateAnimation(0, 0, 0, infoLayout.getHeight());
					anim.setDuration(300); anim.setFillAfter(true);
					anim.setAnimationListener(new AnimationRepeatListener(this, infoLayout));
					infoLayout.startAnimation(anim);
					activity.getMainHandler().postDelayed(new ActionRunnable(this, 15, anim, infoLayout), 100);
				} else {
					// Without animation the panel is emptied, hidden and untagged at once.
					clearLayout(infoLayout);
				}
			}
			// The navigation bar goes back to transparent even when the panel was already hidden.
			activity.updateNavigationBarColor(R.color.full_transparent, false);
		} catch (Exception e) {
			app.util.CrashReporter.instance.logHandledException(e, true);
		}
	}

	/**
	 * giftMsg is pipe-separated: field 1 is the image URL, optionally prefixed by a price and "@",
	 * and field 2 holds keyed values read with extractValue: gcnt (count, default 1), rcvid
	 * (recipient id) and gtype (kept in gTotal, -1 when absent).
	 */
	public final void applyGift(ChatMessage2 message, String giftMsg) {
		if (giftMsg != null && giftMsg.contains("|")) {
			String[] fields = giftMsg.split("\\|");
			String giftImageUrl = fields[1];
			Integer gPrice = 0;
			String countValue;
			int gCount;
			if (fields.length > 2 && criteria.AppUtils.isNumeric(
						countValue = criteria.AppUtils.extractValue(0, fields[2], "gcnt"))) {
				gCount = Integer.parseInt(countValue);
			} else {
				gCount = 1;
			}
			// Price prefix before "@"
			if (giftImageUrl.contains("@")) {
				String tmp = giftImageUrl.substring(0, giftImageUrl.indexOf("@"));
				if (criteria.AppUtils.isNumeric(tmp)) {
					gPrice = Integer.parseInt(tmp);
				}
				giftImageUrl = giftImageUrl.substring(giftImageUrl.indexOf("@") + 1);
				subtractCount(message.getSenderId(), gPrice * gCount);
			}
			// A null recipient means the text named none, and battle scoring then falls back to
			// the broadcast id.
			Long recipientId = null; int gTotal = -1;
			if (fields.length > 2) {
				String giftData = criteria.AppUtils.extractValue(0, fields[2], "rcvid");
				if (criteria.AppUtils.isNumeric(giftData)) {
					recipientId = Long.parseLong(giftData);
					SessionState session = SessionState.instance;
					// A session-user recipient gains price*count only when a DiamondAmount already
					// exists; for a viewer recipient, a zero amount is created first.
					if (session.user.getId().equals(recipientId)) {
						DiamondAmount location = session.user.getDiamonds();
						if (location != null) {
							if (location.getAmount() == null) {
								location.setAmount(0);
							}
							location.setAmount(location.getAmount() + gPrice * gCount);
						}
					} else {
						Participant participant = viewerList.findParticipantById(recipientId);
						if (participant != null && participant.getOwner() != null) {
							if (participant.getOwner().getDiamonds() == null) {
								participant.getOwner().setDiamonds(new DiamondAmount(0));
							}
							if (participant.getOwner().getDiamonds().getAmount() == null) {
								participant.getOwner().getDiamonds().setAmount(0);
							}
							participant.getOwner().getDiamonds().setAmount(
									participant.getOwner().getDiamonds().getAmount() + gPrice * gCount);
						}
					}
				}
				giftData = criteria.AppUtils.extractValue(0, fields[2], "gtype");
				if (criteria.AppUtils.isNumeric(giftData)) {
					gTotal = Integer.parseInt(giftData);
				}
			}
			// During a battle (kind 2 on the tally payload), the gift counts for the side whose
			// participant id matches the recipient, or the broadcast id when there is none. Self
			// diamonds of 100 plus a 50-price gift sent 3 times become 250.
			if (((Participant) getGiftTally().payload).getKind() == 2) {
				VersusSession tally = getGiftTally();
				Long hostId = recipientId == null ? broadcast.getId() : recipientId;
				int price = gPrice;
				MatchState state = (MatchState) tally.session;
				if (((Participant) tally.state).getId().equals(hostId)) {
					state.selfGiftCount += gCount;
					state.selfDiamonds = price * gCount + state.selfDiamonds;
					if (state.selfGifts == null) {
						state.selfGifts = new ArrayList<>();
					}
					state.selfGifts.add(message);
					// Each side keeps only its latest three gift messages, and the oldest at index
					// 0 is dropped.
					if (state.selfGifts.size() > 3) {
						state.selfGifts.remove(0);
					}
				} else {
					state.guestGiftCount += gCount;
					state.guestDiamonds = price * gCount + state.guestDiamonds;
					if (state.guestGifts == null) {
						state.guestGifts = new ArrayList<>();
					}
					state.guestGifts.add(message);
					if (state.guestGifts.size() > 3) {
						state.guestGifts.remove(0);
					}
				}
				((BroadcastBattleView) tally.view).updateBattleScore((MatchState) tally.session);
			}
			// The animation runs for every parsed gift, in a battle or not, with the count passed
			// as a string.
			messageSender.handleGiftAnimation(message, recipientId, giftImageUrl, gPrice, String.valueOf(gCount), giftMsg, gTotal);
		}
	}

	/**
	 * The payload is "userId|groupId|name|targetId", where an empty groupId becomes null ("1||Ann"
	 * splits as "1", "", "Ann") and the fourth field is optional. There is no catch here, so parse
	 * errors reach the caller.
	 */
	public final void handleRemoveMember(Long broadcastId, String groupName, String payload) {
		String[] tokens = payload.split("\\|");
		Long senderId = Long.parseLong(tokens[0]);
		Long groupId = criteria.AppUtils.isEmpty(tokens[1]) ? null : Long.valueOf(Long.parseLong(tokens[1]));
		Long targetId = null;
		String senderName = tokens[2];
		if (tokens.length > 3 && !criteria.AppUtils.isEmpty(tokens[3])) {
			targetId = Long.parseLong(tokens[3]);
		}
		// When the removed user is the session user, the screen closes and a type 3 dialog goes to
		// mainActivity; anyone else gets a public chat line.
		if (SessionState.instance.user.getId().equals(senderId)) {
			activity.finish();
			showMessage(mainActivity,
					criteria.AppUtils.getString(R.string.broadcast_group_member_remove_selfmsg, groupName), 3);
		} else {
            ChatMessage2 message = new ChatMessage2();
			message.setSenderId(senderId);
			message.setTargetId(groupId);
			message.setSecondaryId(targetId);
			message.setSenderName(senderName);
			message.setText(criteria.AppUtils.getString(R.string.broadcast_group_member_remove_publicmsg, new Object[] { senderName }));
			message.updateTimestamp();
			message.setReplyToId(broadcastId);
			addMessage(message, true, false);
		}
	}

	/**
	 * Expects "id|name|seconds". The optional third field becomes whole minutes by integer
	 * division, so 90 gives 1 and 59 gives 0. No value picks the permanent block text, 0 picks the
	 * stream block text, and a positive value picks the timed text with that minute count.
	 */
	public final void handleBlock(ChatMessage2 message) {
		try {
			if (!criteria.AppUtils.isEmpty(message.getText()) && message.getText().contains("|")) {
				String[] args = message.getText().split("\\|");
				Long targetId = Long.parseLong(args[0]); String name = args[1];
				Integer timeSpan = (args.length > 2 && criteria.AppUtils.isNumeric(args[2])) ? Integer.valueOf(Integer.parseInt(args[2]) / 60) : null;
				if (SessionState.instance.user.getId().equals(targetId)) {
					activity.finish();
					if (timeSpan == null) {
						showMessage(mainActivity, criteria.AppUtils.getString(R.string.broadcast_blocked_selfmsg, message.getName()), 3);
					} else if (timeSpan <= 0) {
						showMessage(mainActivity, criteria.AppUtils.getString(R.string.broadcast_stream_blocked_selfmsg, message.getName()), 2);
					} else {
						showMessage(mainActivity, criteria.AppUtils.getString(R.string.broadcast_timed_blocked_selfmsg, new Object[] { message.getName(), String.valueOf(timeSpan) }), 2);
					}
					// Stores the block time for this broadcast; unblockUser removes it again.
					Long broadcasted = broadcast.getBroadcastId();
					if (broadcasted != null) {
						BroadcastListController.lastBlockTimes.put(broadcasted, app.util.DateUtils.currentTimeMillis());
					}
				} else {
					// Other viewers see a system line of kind 3 for a block without a time and
					// kind 2 for a block with one; the blocker becomes reply-to and the blocked
					// user becomes the sender.
					message.setKind(timeSpan == null ? 3 : 2);
					message.setTargetId(null); message.setSecondaryId(null);
					message.updateTimestamp(); message.setReplyToId(message.getSenderId());
					message.setSenderId(targetId); message.setSystemMessage(true); message.setSenderName(name);
					if (timeSpan == null) {
						message.setText(criteria.AppUtils.getString(R.string.broadcast_blocked_publicmsg, name));
					} else if (timeSpan <= 0) {
						message.setText(criteria.AppUtils.getString(R.string.broadcast_stream_blocked_publicmsg, name));
					} else {
						message.setText(criteria.AppUtils.getString(R.string.broadcast_timed_blocked_publicmsg, new Object[] { name, String.valueOf(timeSpan) }));
					}
					addMessage(message, true, false);
				}
				// Runs for both branches, so a blocked viewer who has joined is taken out of the
				// joiner manager.
				refreshViewer(targetId);
			}
		} catch (Exception e) {
			app.util.CrashReporter.instance.logHandledException(e, true);
		}
	}

	/**
	 * Expects "id|name|reason". isFullAdminAlert holds when the sender equals the settings user
	 * id.
	 */
	public final void handleKickOut(ChatMessage2 message) {
		try {
			if (!criteria.AppUtils.isEmpty(message.getText()) && message.getText().contains("|")) {
				String[] fields = message.getText().split("\\|");
				if (!criteria.AppUtils.isEmpty(fields[0])) {
					Long targetId = Long.parseLong(fields[0]);
					String name = fields[1], message0 = null; if (fields.length > 2) message0 = fields[2];
					SessionState session = SessionState.instance;
					boolean isFullAdminAlert = message.getSenderId().equals(session.settings.getUser().getId());
					// When the session user is kicked: a reason closes the screen with the
					// bad-word text or the reason itself. Without a reason, an admin sender first
					// sends command 432 with "targetId|ownName", and anyone else closes the screen
					// with the kicker's name.
					if (session.user.getId().equals(targetId)) {
						if (!criteria.AppUtils.isEmpty(message0)) {
							activity.finish();
							if ("badword".equals(message0)) {
								showMessage(mainActivity, criteria.AppUtils.getString(R.string.broadcast_kick_out_badword_selfmsg, "Admin"), 1);
							} else {
								showMessage(mainActivity, message0, 1);
							}
						} else if (isFullAdminAlert) {
							requestManager.sendCommand(requestManager.broadcastView.broadcast.getBroadcastId(), targetId + "|" + session.user.getName(), 432);
							activity.finish();
							showMessage(mainActivity, criteria.AppUtils.getString(R.string.broadcast_kick_out_selfmsg, "Admin"), 4);
						} else {
							activity.finish();
							showMessage(mainActivity, criteria.AppUtils.getString(R.string.broadcast_kick_out_selfmsg, message.getName()), 1);
						}
					} else {
						message.setSecondaryId(null); message.setTargetId(null);
						message.updateTimestamp(); message.setReplyToId(message.getSenderId());
						message.setSenderId(targetId); message.setSenderName(name); String msg;
						// Non-admin kicks and bad-word kicks become kind 1 lines that carry the
						// reason, the bad-word text or the default text.
						if (!isFullAdminAlert || "badword".equals(message0)) {
							message.setKind(1);
							if (!criteria.AppUtils.isEmpty(message0)) {
								if ("badword".equals(message0)) {
									message.setText(criteria.AppUtils.getString(R.string.broadcast_kick_out_badword_publicmsg, name));
								} else {
									message.setText(message0);
								}
							} else {
								message.setText(criteria.AppUtils.getString(R.string.broadcast_kick_out_publicmsg, name));
							}
						} else {
							// An admin kick without a bad-word reason takes the display name from
							// the broadcast owner or from the first joiner slot whose owner id
							// matches; without a match, the name from the text stays, and a kind 4
							// notice is posted and also shown as a dialog.
							if (targetId.equals(broadcast.getId())) {
								if (broadcast != null && broadcast.getOwner() != null) {
									name = broadcast.getOwner().getName();
								}
							} else if (viewerList != null && viewerList.joinerSlots != null) {
								for (ViewState slot : viewerList.joinerSlots) {
									if (slot != null && slot.model != null && slot.model.getOwner() != null) {
										if (targetId.equals(slot.model.getOwner().getId())) {
											name = slot.model.getOwner().getName(); break;
										}
									}
								}
							}
							message.setText(msg = criteria.AppUtils.getString(R.string.broadcast_admin_suspend_msg, name));
							message.setReplyToId(SessionState.instance.settings.getUser().getId());
							message.setKind(4);
							showMessage(mainActivity, msg, 4);
						}
						addMessage(message, true, false);
					}
					refreshViewer(targetId);
				}
			}
		} catch (Exception e) {
			app.util.CrashReporter.instance.logHandledException(e, true);
		}
	}

	/**
	 * Codes 450, 451 and 453 select the busy, photo sharing and screen sharing text. The text
	 * fades in and out without end, 5 s in each direction, and the animation is stored in the
	 * view's tag so hideWithAnimation can cancel it. Code 451 also schedules a delayed action
	 * after 10 s, code 452 hides the status, and other codes do nothing.
	 */
	public final void showStatus(int status) {
		try {
			View statusLayout = activity.findViewById(R.id.broadcast_status_layout);
			TextView statusView = (TextView) activity.findViewById(R.id.broadcast_status_text);
			if (status == 450 || status == 451 || status == 453) {
				if (status == 450) {
					statusView.setText(criteria.AppUtils.getString(R.string.broadcast_satus_busy));
				} else if (status == 451) {
					statusView.setText(criteria.AppUtils.getString(R.string.broadcast_satus_photosharing));
				} else if (status == 453) {
					statusView.setText(criteria.AppUtils.getString(R.string.broadcast_satus_screensharing));
				}
				Animation animation = new AlphaAnimation(0.0f, 1.0f); animation.setDuration(5000);
				animation.setStartOffset(20); animation.setRepeatMode(Animation.REVERSE);
				animation.setRepeatCount(Animation.INFINITE); statusView.startAnimation(animation);
				statusView.setTag(animation); statusLayout.setVisibility(View.VISIBLE);
				if (status == 451) {
					activity.getMainHandler().postDelayed(new ActionRunnable(this, 14, statusLayout, statusView), 10000);
				}
			} else if (status == 452) {
				hideWithAnimation(statusView, statusLayout);
			}
		} catch (Exception e) {
			app.util.CrashReporter.instance.logHandledException(e, true);
		}
	}

	/**
	 * Acts only while the activity is alive and the layout is visible, so a delayed call after the
	 * screen closed, or a second call, changes nothing.
	 */
	public final void hideWithAnimation(TextView statusView, View statusLayout) {
		try {
			if (activity != null 
					&& !activity.isFinishing() && !activity.destroyed 
					&& statusLayout != null && statusLayout.getVisibility() == View.VISIBLE && statusView != null) {
				statusLayout.setVisibility(View.GONE);
				if (statusView.getTag() != null && statusView.getTag() instanceof Animation) {
					((Animation) statusView.getTag()).cancel();
				}
			}
		} catch (Exception e) {
			app.util.CrashReporter.instance.logHandledException(e, true);
		}
	}

	public final void checkMember(ChatMessage2 message) {
		try {
			if (membersLayout == null) {
				LinearLayout topRightLayout = (LinearLayout) activity.findViewById(R.id.broadcast_topright_layout);
				LinearLayout profileLayout = (LinearLayout) activity.findViewById(R.id.broadcast_profile_layout);
				HorizontalScrollView scrollView = (HorizontalScrollView) activity.findViewById(R.id.broadcast_chat_members_scroll);
				membersLayout = (LinearLayout) activity.findViewById(R.id.broadcast_chat_members);
				// Type 3 is LayoutTransition.DISAPPEARING, so avatars are removed without that
				// animation.
				LayoutTransition transition = new LayoutTransition(); transition.disableTransitionType(3);
				membersLayout.setLayoutTransition(transition);
				int[] profileLocation = new int[2];
				int[] topRightLocation = new int[2];
				profileLayout.getLocationOnScreen(profileLocation);
				topRightLayout.getLocationOnScreen(topRightLocation);
				// Free width between the profile block and the top right block
				int availableSpace = topRightLocation[0] - (profileLocation[0] + profileLayout.getMeasuredWidth());
				int memberWidth = criteria.AppUtils.dpToPx(activity, 30);
				int memberMarginRight = criteria.AppUtils.dpToPx(activity, 4);
				if (availableSpace > memberWidth + memberMarginRight) {
					membersLayout.setTag(R.id.broadcast_chat_members_scroll, memberWidth);
					membersLayout.setTag(R.id.broadcast_chat_members, memberMarginRight);
					scrollView.getLayoutParams().width = availableSpace;
					scrollView.setLayoutParams(scrollView.getLayoutParams());
				} else {
					// Once tagged, the row stays off for as long as this layout is bound, because
					// setup runs only while membersLayout is null.
					membersLayout.setTag("unavailable");
				}
			}
			if ("unavailable".equals(membersLayout.getTag())) {
				return;
			}
			// The host, moderators and senders listed in members never get an avatar.
			if (broadcast.getId().equals(message.getSenderId()) || broadcast.isModerator(message.getSenderId())) {
				return;
			}
			if (members != null && members.size() > 0) {
				for (Object member : members) {
					if (message.getSenderId().equals(((ChatMessage2) member).getSenderId())) {
						return;
					}
				}
			}
			// A known sender's avatar moves to the front, and a new one is built, tagged with the
			// message and inserted at index 0, so the row is ordered by most recent activity.
			View memberView = findMemberView(message.getSenderId());
			if (memberView != null) {
				if (!memberView.equals(membersLayout.getChildAt(0))) {
					membersLayout.removeView(memberView); membersLayout.addView(memberView, 0);
				}
			} else {
				// Width and margin come back from the tags stored during setup.
				int memberWidth = (Integer) membersLayout.getTag(R.id.broadcast_chat_members_scroll);
				int memberMarginRight = (Integer) membersLayout.getTag(R.id.broadcast_chat_members);
				ImageView memberImageView = new ImageView(activity); LinearLayout.LayoutParams layoutParams;
				RelativeLayout memberContainer = new RelativeLayout(activity); memberView = memberContainer;
				layoutParams = new LinearLayout.LayoutParams(memberWidth, memberWidth); layoutParams.rightMargin = memberMarginRight;
				// The message tag is what findMemberView reads to match a sender id.
				memberView.setLayoutParams(layoutParams); memberView.setTag(message);
				memberContainer.addView(memberImageView); membersLayout.addView(memberView, 0);
				memberImageView.setLayoutParams(new RelativeLayout.LayoutParams(memberWidth, memberWidth));
				String imageUrl = app.util.AppHelper.getStoredBaseUrl() 
                                    + "/image?fileId=" + message.getFileId() + "&avatarId=" + message.getAvatarId()
                                    + "&personId=" + message.getSenderId() + "&sex=" + message.getSex() + "&smallImage=true&circle=true";
                ((ImageLoader) MainActivity.appState.imageLoader).display(imageUrl, memberImageView, "circle");
				memberContainer.setOnClickListener(new DispatchClickListener(this, message, 2));
			}
			// The row holds at most 8 avatars; a ninth removes the last child, which is the least
			// recently active sender.
			int maxMembers = 8;
			if (membersLayout.getChildCount() > maxMembers) {
				membersLayout.removeViewAt(membersLayout.getChildCount() - 1);
			}
		} catch (Exception e) {
			app.util.CrashReporter.instance.logHandledException(e, true);
		}
	}

	/**
	 * Linear scan that compares the sender id of each child's ChatMessage2 tag; every child must
	 * carry such a tag, as checkMember sets.
	 */
	public final View findMemberView(Long targetId) {
		if (membersLayout != null && targetId != null) {
			int index = -1;
			for (int i = 0; i < membersLayout.getChildCount(); i++) {
				if (targetId.equals(((ChatMessage2) membersLayout.getChildAt(i).getTag()).getSenderId())) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				return membersLayout.getChildAt(index);
			}
		}
		return null;
	}

	public final BroadcastEffects getMessageSender() {
		return messageSender;
	}

	public final BroadcastJoinerManager getViewerList() {
		return viewerList;
	}

	/**
	 * Built once and cached. Context, owner and payload come from the activity's broadcast panel
	 * and its broadcast, a BroadcastBattleView with the screen size becomes iChatHelper, and a
	 * CallbackTask in mode 6 and the session point to each other through their helper fields.
	 */
	public final VersusSession getGiftTally() {
		if (giftTally == null) {
			LiveVideoBroadcastActivity liveVideoBroadcastActivity = activity;
			BroadcastPanel playerController = liveVideoBroadcastActivity.broadcastController;
			VersusSession session = new VersusSession();
			session.context = liveVideoBroadcastActivity;
			session.owner = playerController;
			Participant battleModel = playerController.broadcast;
			session.payload = battleModel;

			BroadcastBattleView view = new BroadcastBattleView();
			view.activity = liveVideoBroadcastActivity;
			view.broadcastController = playerController;
			view.battleModel = battleModel;
			view.screenSize = criteria.AppUtils.getScreenSize(liveVideoBroadcastActivity);
			session.iChatHelper = view;

			CallbackTask callback = new CallbackTask(6);
			callback.owner = playerController;
			callback.payload = playerController.broadcast;
			callback.helper = session;
			session.helper = callback;
			session.host = liveVideoBroadcastActivity;
			giftTally = session;
		}
		return giftTally;
	}

	/**
	 * Empties and hides the layout, stops any running animation and drops the tag; clearAnimation
	 * also releases a fillAfter slide left by hideInfoLayout.
	 */
	public static void clearLayout(RelativeLayout relativeLayout) {
		relativeLayout.removeAllViews();
		relativeLayout.setVisibility(View.GONE);
		relativeLayout.clearAnimation();
		relativeLayout.setTag(null);
	}

	/*
	 * Shows the message on the broadcast screen, or keeps it pending
	 * when another screen is on top
	 */
    public static void showMessage(BaseActivity currentActivity, String msg, int type) {
        // A null activity falls back to the top of the activity stack. The pending text is stored
        // as "msg|type", and a new one replaces any earlier one.
        if (currentActivity == null) {
            currentActivity = ActivityStack.getTopActivity();
        }
        if (currentActivity instanceof LiveVideoBroadcastActivity) {
            DialogManager.showBroadcastInfo(currentActivity, msg, type);
        } else {
            DialogManager.instance.pendingMessage = msg + "|" + type;
        }
    }

    public static ChatMessage2 createMessage(String text, Long senderId, Long receiverId, String imageId, String thumbnailUrl, String name) {
        return criteria.AppUtils.createChatMessage(text, senderId, receiverId, imageId, thumbnailUrl, name);
    }

	/**
	 * Adds the price only when bookingId is the session user; a null balance starts at 0, so a
	 * price of 20 gives 20.
	 */
	public static void addCount(Long bookingId, Integer price) {
		SessionState session = SessionState.instance;
		if (session.user.getId().equals(bookingId)) {
			Owner owner = session.user.getMeta();
			if (owner != null) {
				if (owner.getBalance() == null) {
					owner.setBalance(0);
				}
				int balance = owner.getBalance();
				owner.setBalance(price + balance);
			}
		}
	}

	/**
	 * Subtracts only from an existing balance and clamps at 0: a balance of 100 minus a price of
	 * 150 gives 0.
	 */
	public static void subtractCount(Long bookingId, Integer price) {
		SessionState session = SessionState.instance;
		if (session.user.getId().equals(bookingId)) {
			Owner owner = session.user.getMeta();
			if (owner != null && owner.getBalance() != null) {
				owner.setBalance(owner.getBalance() - price);
				if (owner.getBalance() < 0) {
					owner.setBalance(0);
				}
			}
		}
	}

	public final boolean isTextAllowed(String text) {
		String checkValue = text.toLowerCase(Locale.ENGLISH);
        if (checkValue.contains(app.util.AppHelper.getStoredBaseUrl() + "/img/stickers/") || app.util.AppHelper.getServerBaseUrl().startsWith("http://192.168.1")) {
            return true;
        }
        boolean isAllowed = !checkValue.contains("https://") && !checkValue.contains("http://") && !checkValue.contains("www.") && !checkValue.contains("www.") && !checkValue.contains("ftp://");
        // Rejects text that as a whole looks like a host name, optionally with a path:
        // "example.com/path" matches, while "hello world." does not, because of the space and the
        // anchored ends.
        if (isAllowed && Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$").matcher(checkValue).find()) {
            isAllowed = false;
        }
        if (!isAllowed) {
            activity.showToast("You can not send links!");
        }
		return isAllowed;
	}

    /*
     * Builds a chat message from the user's text and sends it;
     * an already filtered message is only added locally
     */
    public final ChatMessage2 sendTextMessage(String text, boolean isFiltered) {
        try {
            if (!criteria.AppUtils.isEmpty(text) && isTextAllowed(text)) {
                ChatMessage2 message = new ChatMessage2();
                message.setId(app.util.DateUtils.generateUniqueId());
                SessionState session = SessionState.instance;
                message.setSenderId(session.user.getId());
                message.setAvatarUrl(session.user.getUrl());
                message.setSenderName(session.user.getName());
                if (session.user.getAge() != null) {
                    message.setAge(String.valueOf(session.user.getAge()));
                }
                message.setRegion(session.user.getRegion());
                message.setSubtitle(session.user.getSubtitle());
                message.setText(text.trim());
                message.setTargetId(session.user.getParentId());
                message.setSecondaryId(session.user.getOwnerId());
                message.setDisplayName(this.displayName);
				message.setModerator(this.canModerate);
				if (isFiltered || this.requestManager.dispatchCommand(message.getMessageId(), this.broadcast.getBroadcastId(), text, 403)) {
                	addMessage(message, false, true);
				}
                return message;
            }
        } catch (Exception e) {
            app.util.CrashReporter.instance.logHandledException(e, true);
        }
        return null;
    }

	/*
	 * Replaces sticker paths in the text with image tags
	 */
	public static String replaceStickerImages(String text) {
        String temp = text;
        int startIndex = 0;
        while ((startIndex = temp.indexOf("/img/stickers/", startIndex)) != -1) {
            int endIndex = temp.indexOf(" ", startIndex);
            if (endIndex == -1) {
                endIndex = temp.length();
            }
            String value = temp.substring(startIndex, endIndex);
            String replacement = "<img src=\"" + app.util.AppHelper.getStoredBaseUrl() + value + "\" />";
            temp = temp.substring(0, startIndex) + replacement + temp.substring(endIndex);
            // Scanning resumes after the inserted tag, so the sticker path inside the tag is not
            // matched again.
            startIndex += replacement.length();
        }
        return temp;
	}
}
