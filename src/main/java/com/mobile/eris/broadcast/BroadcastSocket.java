/*
 * Sends and receives live-broadcast control messages over the main activity's web socket. On the
 * way out, the notify methods build a target id, a pipe-delimited text and a numeric sub-type, and
 * hand them to sendSocketMessage. That method sends at once when the socket is connected, and
 * otherwise reconnects and retries once five seconds later. On the way in, handleBroadcastEvent
 * runs on the UI thread, parses the sub-type and routes the message to handlers that update the
 * BroadcastViewHandler, the BroadcastLoader or a dialog, then refreshes the love, viewer and
 * diamond counts from tags in the message text. Private-stream state lives in a static map that
 * all instances share. The constructor used decides whether the view handler or the loader is set.
 */
package com.mobile.eris.broadcast;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.UserData;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.misc.XmlUtil;
import com.mobile.eris.model.BroadcastChat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BroadcastSocket {
	/**
	 * Threshold for join notices: a 401 join message is appended only while the viewer count is
	 * below this value, so 9 viewers shows it and 10 does not.
	 */
	private static int MEMBER_COUNT_TO_DISPLAY_JOINED_MSG = 10;
	/**
	 * Used for UI-thread dispatch, snack bars and view lookups; both two-argument constructors set
	 * it, and the no-argument constructor leaves it null.
	 */
	BaseActivity currentActivity;
	/**
	 * Only the view-handler constructor sets this. Most stream-scoped notify methods read the
	 * stream id through it, and most incoming sub-types render into it.
	 */
	BroadcastViewHandler broadcastViewHandler;
	/**
	 * Only the loader constructor sets this; incoming private query and approve handling touch the
	 * loader only when it is non-null.
	 */
	BroadcastLoader broadcastLoader;
	
	/**
	 * Every one of these four sub-types is routed by handleBroadcastEvent to
	 * handlePrivateStreamEvent.
	 */
	public static final int BROADCAST_SUB_PRIVATE_QUERY_TYPE = 413;
	public static final int BROADCAST_SUB_PRIVATE_REQUEST_TYPE = 414;
	public static final int BROADCAST_SUB_PRIVATE_APPROVE_TYPE = 415;
	public static final int BROADCAST_SUB_PRIVATE_REJECT_TYPE = 416;
	
	/**
	 * Broadcaster status values, sent by notifyStatus as the text of sub-type 430.
	 */
	public static final int BROADCAST_SUB_STATUS_BUSY = 450;
	public static final int BROADCAST_SUB_STATUS_PHOTOSHARING = 451;
	public static final int BROADCAST_SUB_STATUS_NORMAL = 452;
	public static final int BROADCAST_SUB_STATUS_SCREENSHARING = 453;
	
	/**
	 * Holds the last status passed to notifyStatus or to the setter, starting at normal.
	 */
	private int lastBroadcasterStatus = BROADCAST_SUB_STATUS_NORMAL;
	
	/**
	 * Action codes placed before the first pipe of a 404 text; getActionCode reads them back when
	 * the message arrives.
	 */
	public static final int BROADCAST_ACTION_LOVE_TYPE = 1;
	public static final int BROADCAST_ACTION_GIFT_TYPE	= 2;
	
	/**
	 * States held in privateStreamStatusMap; NOACTION has no label in getStatusOfPrivateStream.
	 */
	public static final int	BROADCAST_PRIVATE_NOACTION	 = 1;
	public static final int	BROADCAST_PRIVATE_REQUESTED	 = 2;
	public static final int	BROADCAST_PRIVATE_APPROVED	 = 3;
	public static final int	BROADCAST_PRIVATE_REJECTED	 = 4;
	
	/**
	 * Static, so every instance reads and writes the same map. Entries are written when a request
	 * is sent, when a query result arrives, and when an approval or rejection arrives.
	 */
	static Map<Long,Integer> privateStreamStatusMap = new HashMap<Long,Integer>();
	
	/**
	 * Maps the stored state to a localized label. Returns null when there is no entry, when the
	 * state is NOACTION, or for any other value, so callers must handle null.
	 */
	public static String getStatusOfPrivateStream(Long profileId){
		Integer status = privateStreamStatusMap.get(profileId);
		if(status!=null){
			if(status.intValue()==BROADCAST_PRIVATE_APPROVED){
				return StringUtil.getString(R.string.broadcast_private_approved);
			}else if(status.intValue()==BROADCAST_PRIVATE_REJECTED){
				return StringUtil.getString(R.string.broadcast_private_rejected);
			}else if(status.intValue()==BROADCAST_PRIVATE_REQUESTED){
				return StringUtil.getString(R.string.broadcast_private_requested);
			}
		}
		return null;
	}
	
	/**
	 * Leaves currentActivity and both handlers null.
	 */
	public BroadcastSocket() {
	}
	
	/**
	 * Builds a loader-side instance with broadcastViewHandler left null. Notify methods that read
	 * the stream id through the view handler need the other constructor; the methods that take an
	 * explicit id work here.
	 */
	public BroadcastSocket(BaseActivity currentActivity, BroadcastLoader broadcastLoader) {
		this.currentActivity = currentActivity;
		this.broadcastLoader = broadcastLoader;
	}
	
	/**
	 * Builds a view-side instance with broadcastLoader left null, so the private query and approve
	 * branches that need the loader are skipped.
	 */
	public BroadcastSocket(BaseActivity currentActivity, BroadcastViewHandler broadcastViewHandler) {
		this.currentActivity = currentActivity;
		this.broadcastViewHandler = broadcastViewHandler;
	}
	
	/**
	 * Records REQUESTED right after the send attempt, whether or not the message went out at once;
	 * if the socket was down, the map already shows the request while the message waits on the
	 * delayed retry.
	 */
	public void notifyPrivateBroadcastingRequest(Long streamId) {
		sendSocketMessage(streamId, "", BROADCAST_SUB_PRIVATE_REQUEST_TYPE);
		privateStreamStatusMap.put(streamId, BROADCAST_PRIVATE_REQUESTED);
	}
	
	/**
	 * Approve, reject and query address the given profile id directly rather than the current
	 * stream, so they do not need broadcastViewHandler.
	 */
	public void notifyPrivateBroadcastingApprove(Long profileId) {
		sendSocketMessage(profileId, "", BROADCAST_SUB_PRIVATE_APPROVE_TYPE);
	}
	
	public void notifyPrivateBroadcastingReject(Long profileId) {
		sendSocketMessage(profileId, "", BROADCAST_SUB_PRIVATE_REJECT_TYPE);
	}
	
	public void notifyPrivateBroadcastingQuery(Long profileId) {
		sendSocketMessage(profileId, "", BROADCAST_SUB_PRIVATE_QUERY_TYPE);
	}
	
	/**
	 * The reply comes back with the same sub-type and handleBroadcastEvent passes its msgDate
	 * payload to showViewerList for 419, showDiamondSenderList for 422 and handleLoverListEvent
	 * for 423.
	 */
	public void notifyFetchViewerList(Long profileId) {
		sendSocketMessage(profileId, "", 419);
	}
	
	public void notifyFetchDiamondSenderList(Long profileId) {
		sendSocketMessage(profileId, "", 422);
	}
	
	public void notifyFetchLoverList(Long profileId) {
		sendSocketMessage(profileId, "", 423);
	}
	
	/**
	 * This and the stream-scoped messages below take the target id from
	 * broadcastViewHandler.getBroadcast().
	 */
	public void notifyBroadcastingPing() {
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), "", 412);
	}
	
	public void notifyStreamConnected() {
		// The only message sent with null text; sendSocketMessage passes it on unchanged.
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), null, 401);
	}
	
	/**
	 * notifyIdleStreamDisconnected also uses 402, with an explicit id. On receipt, 402 ends
	 * broadcasting and refreshes the moderator and top diamond sender lists.
	 */
	public void notifyStreamDisconnected() {
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), "", 402);
	}
	
	public void notifyIdleStreamDisconnected(Long streamId) {
		sendSocketMessage(streamId, "", 402);
	}
	
	protected void notifyLove() {
		// The text is "1|", an action code with an empty detail, so getActionCode on receipt finds
		// the pipe and returns 1, which starts the heart animation.
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), String.valueOf(BROADCAST_ACTION_LOVE_TYPE) + "|", 404);
	}
	
	/**
	 * Stores the status before sending, so getLastBroadcasterStatus returns the latest requested
	 * status even when the send only reaches the retry path.
	 */
	private void notifyStatus(int status) {
		lastBroadcasterStatus = status;
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), String.valueOf(status), 430);
	}
	
	public void notifyStatusBusy() {
		notifyStatus(BROADCAST_SUB_STATUS_BUSY);
	}
	
	public void notifyStatusPhotoSharing() {
		notifyStatus(BROADCAST_SUB_STATUS_PHOTOSHARING);
	}
	
	public void notifyStatusScreenSharing() {
		notifyStatus(BROADCAST_SUB_STATUS_SCREENSHARING);
	}
	
	public void notifyStatusNormal() {
		notifyStatus(BROADCAST_SUB_STATUS_NORMAL);
	}
	
	protected void notifyGift(String giftId) {
		// A giftId of "7" gives the text "2|7". Receivers read code 2 as a gift, and a text
		// containing "thumbsup" gets the thumbs-up message instead of the gift message.
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), String.valueOf(BROADCAST_ACTION_GIFT_TYPE) + "|" + giftId, 404);
	}
	
	protected void notifyCameraRequest(boolean hideCamera) {
		// The boolean goes out as "true" or "false"; receivers of 405 compare it with "true" to
		// set the hide-camera flag.
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), String.valueOf(hideCamera), 405);
	}
	
	protected void notifyJoinCameraOnLive(Long msgToProfileId, boolean hideCamera) {
		// Sent to one member rather than to the stream; the receiver builds a chat entry and calls
		// onJoinBroadcastLive with it.
		sendSocketMessage(msgToProfileId, String.valueOf(hideCamera), 409);
	}
	
	protected void notifyJoinCameraLeaveBroadcasting(Long msgToProfileId) {
		// The leaving member's id is the text and the stream is the target. Receivers of 410 pass
		// that text as the third argument of doOnBroadcastingEnd.
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), String.valueOf(msgToProfileId), 410);
	}
	
	protected void notifyCameraCancel() {
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), "", 406);
	}
	
	protected void notifyCameraReject(Long memberId) {
		// Reject and confirm go to the requesting member. On receipt, 407 sets
		// joinBroadcastingState to 407 and resets the add-camera icon; 408 sets it to 408, tints
		// the icon and confirms the join.
		sendSocketMessage(memberId, "", 407);
	}
	
	protected void notifyCameraConfirm(Long memberId, boolean hideCamera) {
		sendSocketMessage(memberId, String.valueOf(hideCamera), 408);
	}
	
	protected void notifyMemberBlock(Long msgToProfileId, String blockedMembersId) {
		// Both block variants use 411, and the timed one appends a third field. Receivers pass the
		// whole text to onBlockMember without splitting it here.
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), msgToProfileId + "|" + blockedMembersId, 411);
	}

	protected void notifyTimedMemberBlock(Long msgToProfileId, String blockedMembersId, String blockedTime) {
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), msgToProfileId + "|" + blockedMembersId + "|" + blockedTime, 411);
	}
	
	protected void notifyMemberKickOut(Long msgToProfileId, String kickedOutMembersId) {
		// Received as 417 and handed whole to onKickOutMember.
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), msgToProfileId + "|" + kickedOutMembersId, 417);
	}
	
	protected void notifyMemberFavorited(Long msgToProfileId, String favoritedMemberId, String favoritedTime) {
		// Received as 418 and handed whole to onFavoritedMember.
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), msgToProfileId + "|" + favoritedMemberId + "|" + favoritedTime, 418);
	}
	
	protected void notifyMakeModerator(Long streamId, Long profileId, String names) {
		// The text is "streamId|profileId|names". Receivers split it in handleModeratorEvent,
		// where an empty middle field, as in "5||Ann", leaves the member id null.
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), streamId + "|" + profileId + "|" + names, 420);
	}
	
	protected void notifyRemoveModerator(Long streamId, Long profileId, String names) {
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), streamId + "|" + profileId + "|" + names, 421);
	}
	
	protected void notifyRemoveFromGroup(Long streamId, Long moderatorId, String names) {
		// Received as 426 and passed with the sender id and name to handleGroupLeaveEvent.
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), streamId + "|" + moderatorId + "|" + names, 426);
	}
	
	protected void notifyFaceMask(String faceMaskString) {
		// Receivers of 425 keep only the part before the first pipe as the mask text.
		sendSocketMessage(broadcastViewHandler.getBroadcast().getStreamId(), faceMaskString, 425);
	}
	
	/**
	 * Returns true only when the message is sent at once. When disconnected, it starts a
	 * reconnect, schedules one retry 5000 ms later and returns false; the retry sends only if the
	 * socket is connected by then, and otherwise the message is dropped with no further attempt.
	 * Every send carries the sub-type as a string and 400 as the last argument.
	 */
	protected boolean sendSocketMessage(final Long msgToProfileId, final String msgTxt, final int broadcastSubType) {
		if (ActivityUtil.getInstance().getMainActivity().getWebSocket().isServerConnected()) {
			ActivityUtil.getInstance().getMainActivity().getWebSocket().sendMessage(msgToProfileId, msgTxt, String.valueOf(broadcastSubType), "", null, Integer.valueOf(400));
			return true;
		}
		// The reconnect starts before the delayed check so that it has the five seconds to finish.
		ActivityUtil.getInstance().getMainActivity().getWebSocket().connectWebSocket();
		// retry once after reconnecting
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ActivityUtil.getInstance().getMainActivity().getWebSocket().isServerConnected()) {
					ActivityUtil.getInstance().getMainActivity().getWebSocket().sendMessage(msgToProfileId, msgTxt, String.valueOf(broadcastSubType), "", null, Integer.valueOf(400));
		        }
		    }
		}, 5 * 1000);
		// The snack bar appears even if the retry later succeeds, and this path needs
		// currentActivity to be non-null.
		currentActivity.showSnackBar(StringUtil.getString(R.string.broadcast_socket_disconnected));
		
		return false;
	}
	
	/**
	 * Returns the integer before the first pipe, or -1 when the text is null, has no pipe, or
	 * starts with a non-numeric field. For example, "2|7" gives 2 and "abc" gives -1.
	 */
	private int getActionCode(String actionTxt) {
		if (actionTxt != null && actionTxt.contains("|")) {
			String[] tmpIds = actionTxt.split("\\|");
			String actionCodeTxt = tmpIds[0];
			if (StringUtil.isNumeric(actionCodeTxt)) {
				return Integer.parseInt(actionCodeTxt);
			}
        }
		return -1;
	}
	
	/**
	 * Removes every entry with the same profile id, so adding the new entry afterwards leaves
	 * exactly one entry per member.
	 */
	private void deleteBroadcastChatExist(List<BroadcastChat> broadcastChatList, BroadcastChat broadcastChat) {
		if (broadcastChatList != null && broadcastChat != null) {
			for (Iterator<BroadcastChat> iterator = broadcastChatList.iterator(); iterator.hasNext();) {
				BroadcastChat listItem = iterator.next();
				if (listItem.getProfileId().equals(broadcastChat.getProfileId())) {
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Yes makes the stream the active broadcast and starts watching it through the main activity;
	 * No only dismisses. The dialog is not shown once the activity is finishing, and any failure
	 * goes to ExceptionHandler.
	 */
	private void askForOpenPrivateStream(final BaseActivity currentActivity, final BroadcastLoader broadcastLoader, String memberName, final Long streamId) {
		try {
						
			AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
			builder.setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
					        		 public void onClick(DialogInterface dialog, int which) {
					        			broadcastLoader.updateActiveBroadcast(streamId);
					        			broadcastLoader.doBeforeAndWatchBroadcast(ActivityUtil.getInstance().getMainActivity(), streamId);
					        			dialog.dismiss();
					        		}
					     })
					     .setNegativeButton(StringUtil.getString(R.string.general_no), new DialogInterface.OnClickListener() {
					        	     public void onClick(DialogInterface dialog, int id) {
					        	          dialog.dismiss();
					        	     }
					     });
		    
			// The member name is formatted into the approval message.
			builder.setMessage(StringUtil.getString(R.string.broadcast_private_approved_openstream_info, memberName));
		    		    
			if (!currentActivity.isFinishing()) {
				builder.create().show();
			}
		}catch (Throwable t) {
			ExceptionHandler.getInstance().handle(t);
		}
	}
	
	/**
	 * Works against the activity currently in front, which can differ from the currentActivity
	 * field. Query results apply only on loader instances while the live streams menu is active,
	 * and msgDate carries the status. A request is queued only on view-side instances with
	 * LiveVideoBroadcastActivity in front. Approvals and rejections are ignored while that
	 * activity is in front.
	 */
	public void handlePrivateStreamEvent(String msgTxt, Long msgId, Long fromProfileId, Long streamId, String memberName, String msgDate, String picFile, int msgType) throws Exception {
		MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
		BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
		if (broadcastLoader != null) {
			if (mainActivity.getActiveMenuId() != null && mainActivity.getActiveMenuId() == R.string.left_menu_live_streams) {
				if (msgType == BroadcastSocket.BROADCAST_SUB_PRIVATE_QUERY_TYPE) {
					int iStatus = Integer.parseInt(msgDate);
					// The loader callback runs only when the main activity is in front, but the
					// map below is updated either way.
					if (mainActivity.getClass().getName().equals(currentActivity.getClass().getName())) {
						if (StringUtil.isNumeric(msgDate)) {
							broadcastLoader.onPrivateStreamQueryResult(fromProfileId, iStatus);
						}
					}
					privateStreamStatusMap.put(fromProfileId, iStatus);
				}
			}
		}
		if (msgType == BroadcastSocket.BROADCAST_SUB_PRIVATE_REQUEST_TYPE) {
			if (broadcastViewHandler != null) {
				if (currentActivity.getClass().getName().equals(LiveVideoBroadcastActivity.class.getName())) {
					BroadcastChat broadcastChat = broadcastViewHandler.getBroadcastChat(msgTxt, fromProfileId, picFile, memberName, msgDate);
					// Replaces any earlier request from the same member so the request count does
					// not double.
					deleteBroadcastChatExist(broadcastViewHandler.privateRequestBroadcastList, broadcastChat);
					broadcastViewHandler.privateRequestBroadcastList.add(broadcastChat);
					broadcastViewHandler.renderPrivateRequestRequestCount();
				}
			}
		}
		if (msgType == BroadcastSocket.BROADCAST_SUB_PRIVATE_APPROVE_TYPE) {
			// Offers to open the stream only on loader instances while the live streams menu is
			// active; the sender's profile id serves as the stream id.
			if (!currentActivity.getClass().getName().equals(LiveVideoBroadcastActivity.class.getName())) {
				currentActivity.showSnackBar(StringUtil.getString(R.string.broadcast_private_approved_info, memberName));
				privateStreamStatusMap.put(fromProfileId, BROADCAST_PRIVATE_APPROVED);
				if (broadcastLoader != null) {
					if (mainActivity.getActiveMenuId() != null && mainActivity.getActiveMenuId() == R.string.left_menu_live_streams) {
						askForOpenPrivateStream(currentActivity, broadcastLoader, memberName, fromProfileId);
					}
				}
			}
		}
		if (msgType == BroadcastSocket.BROADCAST_SUB_PRIVATE_REJECT_TYPE) {
			// Only updates the stored state and shows a snack bar; no dialog is offered.
			if (!currentActivity.getClass().getName().equals(LiveVideoBroadcastActivity.class.getName())) {
				currentActivity.showSnackBar(StringUtil.getString(R.string.broadcast_private_rejected_info, memberName));
				privateStreamStatusMap.put(fromProfileId, BROADCAST_PRIVATE_REJECTED);
			}
		}
	}
	
	/**
	 * These three handlers pass the raw list payload straight to the view handler.
	 */
	private void handleVieweListEvent(String lst) {
		broadcastViewHandler.showViewerList(lst);
	}
	
	private void handleDiamondSenderListEvent(String lst) {
		broadcastViewHandler.showDiamondSenderList(lst);
	}
	
	private void handleLoverListEvent(String lst) {
		broadcastViewHandler.handleLoverListEvent(lst);
	}
	
	/**
	 * Reads the <bmdl> tag; a missing or empty tag leaves the shown moderator list unchanged.
	 */
	private void renderModeratorList(String msgTxt) {
		if (msgTxt != null) {
			String modLstValue = XmlUtil.getTagValue(msgTxt, "<bmdl>");
			if (!StringUtil.isEmpty(modLstValue)) {
				broadcastViewHandler.renderModeratorList(modLstValue);
			}
		}
	}
	
	/**
	 * Reads the <bdsl> tag; a missing or empty tag leaves the shown top sender list unchanged.
	 */
	private void renderTopDiamondSenderList(String msgTxt) {
		if (msgTxt != null) {
			String diamondSenderLstValue = XmlUtil.getTagValue(msgTxt, "<bdsl>");
			if (!StringUtil.isEmpty(diamondSenderLstValue)) {
				broadcastViewHandler.renderTopDiamondSenderList(diamondSenderLstValue);
			}
		}
	}
	
	/**
	 * Only the exact value "true" in <bmfav> triggers the favorite join rendering.
	 */
	private void renderFavoriteMemberJoin(String msgTxt, BroadcastChat broadcastChat) {
		if (msgTxt != null) {
			String isFav = XmlUtil.getTagValue(msgTxt, "<bmfav>");
			if (!StringUtil.isEmpty(isFav)) {
				if ("true".equals(isFav)) {
					broadcastViewHandler.renderFavoriteMemberJoin(broadcastChat);
				}
			}
		}
	}
	
	/**
	 * Expects at least three pipe fields. The first goes into profileId and the second into
	 * profilePhotoId, and the entry is appended as a notification with the added or removed
	 * moderator text.
	 */
	private void handleModeratorEvent(String actionTxt, boolean isAdded) {
		String[] tmpIds = actionTxt.split("\\|");
		Long streamId = Long.parseLong(tmpIds[0]);
		Long memberId = null;
		if (!StringUtil.isEmpty(tmpIds[1])) {
			memberId = Long.parseLong(tmpIds[1]);
		}
		String memberName = tmpIds[2];
		
		BroadcastChat broadcastChat = new BroadcastChat();
		broadcastChat.setProfileId(streamId);
		broadcastChat.setProfilePhotoId(memberId);
		broadcastChat.setName(memberName);
		
		if (isAdded) {
			broadcastChat.setMessage(StringUtil.getString(R.string.broadcast_maked_moderator, memberName));
		} else {
			broadcastChat.setMessage(StringUtil.getString(R.string.broadcast_removed_moderator, memberName));
		}
		broadcastChat.setNotification(true);
		broadcastViewHandler.appendMessageToLayout(broadcastChat, true);
	}
	
	/**
	 * Runs all of its work on the UI thread. An empty sub-type is ignored entirely, including the
	 * counters. For most sub-types msgDate carries the payload rather than a date. Any exception
	 * is passed to ExceptionHandler, so a malformed message stops only its own handling.
	 */
	public void handleBroadcastEvent(final String msgTxt, final Long msgId, final Long fromProfileId, final Long streamId, final String memberName, final String msgDate, final String picFile, final String msgSubType) {
		currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	try {
            		if (!StringUtil.isEmpty(msgSubType)) {
            			int iMsgSubType = Integer.parseInt(msgSubType);
            			if (iMsgSubType == BroadcastSocket.BROADCAST_SUB_PRIVATE_QUERY_TYPE ||
							iMsgSubType == BroadcastSocket.BROADCAST_SUB_PRIVATE_REQUEST_TYPE ||
							iMsgSubType == BroadcastSocket.BROADCAST_SUB_PRIVATE_APPROVE_TYPE ||
							iMsgSubType == BroadcastSocket.BROADCAST_SUB_PRIVATE_REJECT_TYPE) {
            				handlePrivateStreamEvent(msgTxt, msgId, fromProfileId, streamId, memberName, msgDate, picFile, iMsgSubType);
            			} else if (iMsgSubType == 419) {
            				handleVieweListEvent(msgDate);
            			} else if (iMsgSubType == 422) {
            				handleDiamondSenderListEvent(msgDate);
            			} else if (iMsgSubType == 423) {
            				handleLoverListEvent(msgDate);
            			} else if (iMsgSubType == 420) {
            				handleModeratorEvent(msgDate, true);
            				renderModeratorList(msgTxt);
            			} else if (iMsgSubType == 421) {
            				handleModeratorEvent(msgDate, false);
            				renderModeratorList(msgTxt);
            			} else if (iMsgSubType == 426) {
            				broadcastViewHandler.handleGroupLeaveEvent(fromProfileId, memberName, msgDate);
            			} else if (iMsgSubType == 403) {
            				// A 403 message is appended only when its payload is non-empty.
            				if (!StringUtil.isEmpty(msgDate)) {
	            				BroadcastChat broadcastChat = broadcastViewHandler.getBroadcastChat(msgTxt, fromProfileId, picFile, memberName, msgDate);
	            				broadcastViewHandler.appendMessageToLayout(broadcastChat, true);
	            			}
            			} else if (iMsgSubType == 402) {
            				// Ends broadcasting with no leaving member id, unlike 410, which
            				// passes the payload.
            				broadcastViewHandler.getBroadcastJoinedHandler().doOnBroadcastingEnd(false, fromProfileId, null);
            				renderModeratorList(msgTxt);
            				renderTopDiamondSenderList(msgTxt);
            			} else if (iMsgSubType == 410) {
            				broadcastViewHandler.getBroadcastJoinedHandler().doOnBroadcastingEnd(true, fromProfileId, msgDate);
            			} else if (iMsgSubType == 405) {
            				BroadcastChat broadcastChat = broadcastViewHandler.getBroadcastChat(msgTxt, fromProfileId, picFile, memberName, msgDate);
            				broadcastChat.setMessage(StringUtil.getString(R.string.broadcast_camera_request_recv));
            				broadcastChat.setNotification(true);
            				broadcastChat.setHideCamera("true".equals(msgDate));
            				broadcastViewHandler.appendMessageToLayout(broadcastChat, true);
            				// Replaces any earlier camera request from the same member before
            				// adding the new one and updating the count.
            				deleteBroadcastChatExist(broadcastViewHandler.joinBroadcastList, broadcastChat);
        					broadcastViewHandler.joinBroadcastList.add(broadcastChat);
        					broadcastViewHandler.renderCameraRequestCount();
            			} else if (iMsgSubType == 406) {
            				broadcastViewHandler.removePersonRequestFromList(broadcastViewHandler.joinBroadcastList, fromProfileId, false);
            			} else if (iMsgSubType == 407) {
            				currentActivity.showSnackBar(R.string.broadcast_camera_reject_msg);
            				broadcastViewHandler.joinBroadcastingState = 407;
            				((ImageView)currentActivity.findViewById(R.id.broadcast_add_camera)).setImageDrawable(currentActivity.getResources().getDrawable(R.drawable.icon_add_camera));
            			} else if (iMsgSubType == 408) {
            				broadcastViewHandler.joinBroadcastingState = 408;
            				((ImageView)currentActivity.findViewById(R.id.broadcast_add_camera)).setColorFilter(currentActivity.getResources().getColor(R.color.red));
            				broadcastViewHandler.getBroadcastJoinedHandler().doOnJoinBroadcastConfirmation(fromProfileId, "true".equals(msgDate));
            				currentActivity.showSnackBar(R.string.broadcast_camera_confirm_msg);
            			} else if (iMsgSubType == 409) {
            				BroadcastChat broadcastChat = broadcastViewHandler.getBroadcastChat(msgTxt, fromProfileId, picFile, memberName, msgDate);
            				broadcastChat.setHideCamera("true".equals(msgDate));
            				broadcastViewHandler.getBroadcastJoinedHandler().onJoinBroadcastLive(broadcastChat, null);
            			} else if (iMsgSubType == 411) {
            				broadcastViewHandler.onBlockMember(fromProfileId, memberName, msgDate);
            			} else if (iMsgSubType == 417) {
            				broadcastViewHandler.onKickOutMember(fromProfileId, memberName, msgDate);
            			} else if (iMsgSubType == 418) {
            				broadcastViewHandler.onFavoritedMember(fromProfileId, memberName, msgDate);
            			} else if (iMsgSubType == 430) {
            				broadcastViewHandler.onStatusChange(msgDate);
            			} else if (iMsgSubType == 425) {
            				String[] tmpStrAry = msgDate.split("\\|");
            				String faceMaskTxt = tmpStrAry[0];
            				broadcastViewHandler.onBroadcasterFaceMasking(faceMaskTxt);
            			} else if (iMsgSubType == 401) {
            				BroadcastChat broadcastChat = broadcastViewHandler.getBroadcastChat(msgTxt, fromProfileId, picFile, memberName, msgDate);
            				// For example, a viewer count of 12 skips the join notice, but the
            				// member is still passed to doOnNewMemberConnected.
            				if (broadcastViewHandler.getBroadcast().getViewerCount() < MEMBER_COUNT_TO_DISPLAY_JOINED_MSG) {
	            				broadcastChat.setMessage(StringUtil.getString(R.string.broadcast_member_joined, memberName));
	            				broadcastChat.setNotification(true);
	            				broadcastViewHandler.appendMessageToLayout(broadcastChat, true);
            				}
            				// When the join is this user's own, the code takes the gift list from
            				// <bgf>, marks the socket as connected, and applies the status from
            				// <bsc> when that tag is present.
            				if (UserData.getInstance().getUser().getId().equals(fromProfileId)) {
        						broadcastViewHandler.setBroadcastChatGifts(XmlUtil.getTagValue(msgTxt, "<bgf>"));
        						broadcastViewHandler.setMemberSocketConnectedToStream(true);
    	    					String broadcastSocketConnected = XmlUtil.getTagValue(msgTxt, "<bsc>");
    	            			if (!StringUtil.isEmpty(broadcastSocketConnected)) {		
    	            				broadcastViewHandler.onStatusChange(Integer.parseInt(broadcastSocketConnected));
    	            			}
        					}
            				broadcastViewHandler.getBroadcastJoinedHandler().doOnNewMemberConnected(broadcastChat);
            				
    						String moderatorMaskingStr = XmlUtil.getTagValue(msgTxt, "<bmn>");
    						// "0_0" counts as no masking, and the broadcaster's own join, where
    						// the sender id equals the stream id, never starts masking.
    						if (!StringUtil.isEmpty(moderatorMaskingStr) && !"0_0".equals(moderatorMaskingStr)) {
    							if (!broadcastViewHandler.getBroadcast().getStreamId().equals(fromProfileId)) {
    								broadcastViewHandler.startFaceMasking(moderatorMaskingStr, null);
            					}
    						}
        					renderModeratorList(msgTxt);
        					renderTopDiamondSenderList(msgTxt);
        					renderFavoriteMemberJoin(msgTxt, broadcastChat);
            			} else {
	            			// Any other sub-type, such as 404, is read by its action code; an
	            			// unknown code does nothing beyond the counter refresh below.
	            			int iActionType = getActionCode(msgDate);
	            			if (iActionType == BroadcastSocket.BROADCAST_ACTION_LOVE_TYPE) {
	            				broadcastViewHandler.getBroadcastAnimator().startHeartAnimation();
	            			} else if (iActionType == BroadcastSocket.BROADCAST_ACTION_GIFT_TYPE) {
	            				BroadcastChat broadcastChat = broadcastViewHandler.getBroadcastChat(msgTxt, fromProfileId, picFile, memberName, msgDate);  
	            				if (msgDate != null && msgDate.contains("thumbsup")) {
	            					broadcastChat.setMessage(StringUtil.getString(R.string.broadcast_thumbsup_received));
	            				} else {
	            					broadcastChat.setMessage(StringUtil.getString(R.string.broadcast_gift_received));
	            				}
			    				broadcastChat.setNotification(true);
			    				broadcastViewHandler.doOnGiftReceived(broadcastChat, msgDate);
			    				// Only a gift echoed back to this user replaces the stored gift
			    				// list.
			    				if (UserData.getInstance().getUser().getId().equals(fromProfileId)) {
			    					broadcastViewHandler.setBroadcastChatGifts(broadcastChat.getGifts());
			    				}
			    				broadcastViewHandler.appendMessageToLayout(broadcastChat, true);
			    				renderTopDiamondSenderList(msgTxt);
	            			}
            			}
            			// Runs after every non-empty sub-type. Each of <blc>, <bvc> and <bdc>
            			// updates its count only when present, and the UI is then rendered again.
            			if (broadcastViewHandler != null) {
            				String loveCountTemp = XmlUtil.getTagValue(msgTxt, "<blc>");
            				if (!StringUtil.isEmpty(loveCountTemp)) {
            					broadcastViewHandler.getBroadcast().setLoveCount(Integer.parseInt(loveCountTemp));
            				}
            				String viewerCountTemp = XmlUtil.getTagValue(msgTxt, "<bvc>");
            				if (!StringUtil.isEmpty(viewerCountTemp)) {
            					broadcastViewHandler.getBroadcast().setViewerCount(Integer.parseInt(viewerCountTemp));
            				}
            				String diamondCountTemp = XmlUtil.getTagValue(msgTxt, "<bdc>");
            				if (!StringUtil.isEmpty(diamondCountTemp)) {
            					broadcastViewHandler.getBroadcast().setDiamondCount(Integer.parseInt(diamondCountTemp));
            				}
            				broadcastViewHandler.renderValuesOnUI();
            			}
            		}
            	} catch (Exception ex) {
            		ExceptionHandler.getInstance().handle(ex);
            	}
            }
		});
	}

	/**
	 * Returns the status last stored by notifyStatus or by the setter.
	 */
	public int getLastBroadcasterStatus() {
		return lastBroadcasterStatus;
	}

	/**
	 * Overwrites the stored status without sending anything over the socket.
	 */
	public void setLastBroadcasterStatus(int lastBroadcasterStatus) {
		this.lastBroadcasterStatus = lastBroadcasterStatus;
	}
	
}
