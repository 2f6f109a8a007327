/*
 * Runs the shared screen logic of a live video broadcast, for both the broadcaster and viewers.
 * Socket payloads arrive as pipe-separated strings or XML tag values and are turned into
 * BroadcastChat rows, status banners, gift animations or dialogs. Chat rows are either added to
 * the list at once or pushed onto chatStack, which a background thread drains one row per second
 * onto the UI thread. A bottom info layout slides panels (gifts, profiles, people lists) in and
 * out, hiding the bottom and camera controls while some of them show. currentActivity,
 * mainActivity, broadcast, broadcastSocket, broadcastAnimator, listAdapter and chatGridView are
 * not set here and must be assigned before the methods that read them run.
 */
package com.mobile.eris.broadcast;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.common.UserData;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.FlagKit;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.misc.XmlUtil;
import com.mobile.eris.model.Broadcast;
import com.mobile.eris.model.BroadcastChat;
import com.mobile.eris.model.Coin;
import com.mobile.eris.model.Diamond;
import com.mobile.eris.model.Sticker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class BroadcastBaseViewHandler {
	
	public static final int MAIN_BROADCASTER 	= 1;
	public static final int BROADCAST_VIEWER 	= 2;

	
	LiveVideoBroadcastActivity currentActivity;
	MainActivity mainActivity;
	
	
	BroadcastAnimator broadcastAnimator;
	BroadcastSocket broadcastSocket;
	BroadcastJoinedHandler broadcastJoinedHandler;
	BroadcastFaceMaskHandler broadcastFaceMaskHandler;
	GalroVexHandler galroVexHandler;
	
	
	/**
	 * Delayed chat rows waiting to be shown; filled by appendMessageToLayout and drained by
	 * chatstackThread. Rows are removed from index 0, the oldest pushed, so they appear in arrival
	 * order even though the type is a Stack.
	 */
	Stack<BroadcastChat> chatStack;
	Thread chatstackThread;
	/**
	 * Loop flag for chatstackThread; false also means a new thread may be started by the next
	 * delayed message.
	 */
	boolean chatStackThreadRunning;
	
	boolean memberSocketConnectedToStream;
	
	
	ListAdapter listAdapter;
	Sticker[] stickerItems; 
	String broadcastChatGifts;
	
	Broadcast broadcast;
	GridView chatGridView;
	/**
	 * Time of the user's last touch on the chat list, in milliseconds; null means never touched,
	 * so new messages always auto-scroll.
	 */
	public    Long lastChatListTouchTime;
	/**
	 * Quiet period after a touch before new messages scroll the list to the bottom again.
	 */
	int 	  autoScrollTimeout = 3000;//3 Seconds
	/**
	 * Remembers that the user chose the tall chat list, so the keyboard handling can shrink it and
	 * then grow it back.
	 */
	boolean	  chatGridFullscreen;
	
	
	/**
	 * Keeps the progress bar thread looping; onPlayerReady clears it to end that thread.
	 */
	boolean progressBarLoading = false;
	Thread progressBarThread;
	
	
	int	 joinBroadcastingState				= 0;
	boolean	 currentUserFavoritedByBroadcaster  = false;
	
	
	/**
	 * Pending camera join requests; their count drives the camera request badge and entries are
	 * removed by profile id once answered.
	 */
	List<BroadcastChat> joinBroadcastList;
	/**
	 * Pending private stream requests, handled the same way as joinBroadcastList with their own
	 * badge.
	 */
	List<BroadcastChat> privateRequestBroadcastList;
	
	
	int memberBroadcastType;
	
	
	
	/**
	 * Starts with no drain thread and empty request lists and chat queue; the view and socket
	 * fields stay null until assigned.
	 */
	public BroadcastBaseViewHandler() {
		
		chatStackThreadRunning 			 = false;
		memberSocketConnectedToStream 	 = false;
		
		
		joinBroadcastList  = new ArrayList<>();
		privateRequestBroadcastList = new ArrayList<>();
		
		chatStack = new Stack<>();
		
	}
	
	
	
	/**
	 * Synchronized so two callers queuing messages at the same moment cannot both see the flag as
	 * false and start two drain threads.
	 */
	private synchronized void checkChatStackThreadRunning(){
		
		if(!chatStackThreadRunning){
			
			chatStackThreadRunning = true;
			
			chatstackThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// The loop ends when stopChatStackThread clears the flag; an interrupt during
					// sleep throws, is logged softly, and the next check of the cleared flag
					// exits.
					while(chatStackThreadRunning && !chatstackThread.isInterrupted()){
						
						try {
							
							if(!chatStack.isEmpty()){
								
								// Taking index 0 gives the oldest queued row, so a burst of three
								// events shows in order, one each second.
								final BroadcastChat broadcastChat = chatStack.remove(0);
								if(broadcastChat!=null){
									
									// List and grid changes must happen on the UI thread, so the
									// row is handed over there instead of being added from this
									// worker.
									currentActivity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
										
											try {
											
												addChatMessage(broadcastChat);
												
											} catch (Exception e) {
												ExceptionHandler.getInstance().handleSoft(e);
											}
											
										}
									});
									
								}
								
							}
							
							// Sleeping one second per pass paces delayed rows to at most one per
							// second, even when the queue is empty.
							if(!chatstackThread.isInterrupted()){
								Thread.sleep(1000);
							}
							
						} catch (Exception e) {
							ExceptionHandler.getInstance().handleSoft(e);
						}
						
					}
					
				}
			});
			
			chatstackThread.start();	
			
		}
		
	}
	
	
	
	/**
	 * Clearing the flag before interrupting ensures that an interrupted sleep leads to loop exit
	 * rather than another pass.
	 */
	public void stopChatStackThread() {
		
		try {
			
			chatStackThreadRunning = false;
			if(chatstackThread!=null){
				chatstackThread.interrupt();
			}
			
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
		
	}
	
	
	/**
	 * Must run on the UI thread; it appends the row to the adapter, then scrolls only if the user
	 * is not reading older messages.
	 */
	private void addChatMessage(BroadcastChat broadcastChat) {
		
		if(listAdapter!=null){
			
			listAdapter.storeData(new Object[]{broadcastChat}, true);
			listAdapter.notifyDataSetChanged();

			// Example: a touch 1200 ms ago is inside the 3000 ms window, so the list stays where
			// the user left it; at 3500 ms it jumps to the newest row.
			if(lastChatListTouchTime==null || DateUtil.getCurrentDateInMillis()-lastChatListTouchTime>autoScrollTimeout){
				// Re-setting the adapter before setSelection makes the grid rebuild and then land
				// on the last row.
				chatGridView.setAdapter(listAdapter);
				chatGridView.setSelection(listAdapter.getCount()-1);
			}
			
		}
	}
	
	
	
	
	/**
	 * With delayMessageDisplay true the row goes through the one-per-second queue and starts the
	 * drain thread if needed; otherwise it is added at once, so the caller must then be on the UI
	 * thread.
	 */
	public void appendMessageToLayout(final BroadcastChat broadcastChat, boolean delayMessageDisplay){
		
		try {
			
			if(delayMessageDisplay){
				
				chatStack.push(broadcastChat);
				checkChatStackThreadRunning();
				
			}else{
				addChatMessage(broadcastChat);
			}
			
			
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
		
	}
	
	
	
    /**
     * Sets or clears the given window flag bits and leaves the others alone; for example flags
     * 0110 with bits 0100 turned off become 0010.
     */
    protected void setWindowFlag(final int bits, boolean on) {
    	
        Window win = currentActivity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
        
    }

    /**
     * Lets the content draw under a see-through status bar: API 19–20 use the translucent status
     * flag, while API 21 and later clear that flag and paint the status bar transparent instead.
     */
    protected void doTransparentToolBar() {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Stable and fullscreen layout flags make the view extend behind the status bar
            // without the layout jumping when the bar changes.
            currentActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            currentActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

    }
    
    
    /**
     * Stretches the video view to the full screen size in pixels; the layout params type assumes
     * its parent is a CoordinatorLayout.
     */
    protected void adjustVideoView(){
    
    	View videoView       = currentActivity.findViewById(R.id.live_video_view);	
    	Point screenSize 	 = ScreenUtil.getScreenSize(currentActivity);
    	
    	CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(screenSize.x, screenSize.y);
    	videoView.setLayoutParams(params);
    	videoView.requestLayout();
		
    	
    }
    
    
    
    /**
     * Writes the love, viewer and diamond counts to their labels, formatted through
     * StringUtil.formatCount.
     */
    public void renderValuesOnUI(){
    	
    	
    	TextView lovesView = (TextView) currentActivity.findViewById(R.id.broadcast_love_count);
    	lovesView.setText(StringUtil.formatCount(broadcast.getLoveCount()));
		
		TextView viewerCountView = (TextView) currentActivity.findViewById(R.id.broadcast_viewer_count);
		viewerCountView.setText(StringUtil.formatCount(broadcast.getViewerCount()));
		
		TextView diamondView = (TextView) currentActivity.findViewById(R.id.broadcast_diamont_count);
		diamondView.setText(StringUtil.formatCount(broadcast.getDiamondCount()));
		
		// When the current user owns the stream, the user's stored diamond amount is synced with
		// the broadcast total, creating the Diamond object on first use.
		if(UserData.getInstance().getUser().getId().equals(broadcast.getStreamId())){
			
			if(UserData.getInstance().getUser().getDiamond()==null){
				UserData.getInstance().getUser().setDiamond(new Diamond());
			}
			
			UserData.getInstance().getUser().getDiamond().setAmount(broadcast.getDiamondCount());
			
		}
    	
    }
    
    
    
    
	/**
	 * Shows the number of pending camera requests on the badge and hides the badge when there are
	 * none.
	 */
	protected void renderCameraRequestCount(){
    	
    	TextView requestCountView = (TextView) currentActivity.findViewById(R.id.broadcast_cam_request_count);
    	requestCountView.setText(String.valueOf(joinBroadcastList.size()));
    	
    	if(joinBroadcastList.size()>0){
    		requestCountView.setVisibility(View.VISIBLE);
    	}else{
    		requestCountView.setVisibility(View.GONE);
    	}
    	
    }
	
	
	
	/**
	 * Same badge logic as renderCameraRequestCount, for pending private stream requests.
	 */
	protected void renderPrivateRequestRequestCount(){
    	
    	TextView requestCountView = (TextView) currentActivity.findViewById(R.id.broadcast_private_request_count);
    	requestCountView.setText(String.valueOf(privateRequestBroadcastList.size()));
    	
    	if(privateRequestBroadcastList.size()>0){
    		requestCountView.setVisibility(View.VISIBLE);
    	}else{
    		requestCountView.setVisibility(View.GONE);
    	}
    	
    }
	
	
	

	/**
	 * Builds a chat row from the given sender fields plus optional values read from the XML
	 * payload; tags missing from xmlData leave the matching fields as returned by XmlUtil.
	 */
	public BroadcastChat getBroadcastChat(String xmlData, Long profileId, String profileSex, String name, String message){
		
    	BroadcastChat chat = new BroadcastChat();
    	chat.setProfileId(profileId);
    	chat.setGender(profileSex);
    	chat.setName(name);
    	
    	
    	if(message!=null){
    		chat.setMessage(message.trim());
    	}
    	
    				
		String profilePhotoId = XmlUtil.getTagValue(xmlData, "<pid>");
		if(!StringUtil.isEmpty(profilePhotoId)){
			// Only parsed when present; a non-numeric value throws NumberFormatException to the
			// caller.
			chat.setProfilePhotoId(Long.parseLong(profilePhotoId));
		}
		
		String gifts = XmlUtil.getTagValue(xmlData, "<bgf>");
		chat.setGifts(gifts);
		
		
		String age = XmlUtil.getTagValue(xmlData, "<bage>");
		chat.setAge(age);
		
		
		String city = XmlUtil.getTagValue(xmlData, "<bcity>");
		chat.setCity(city);
		
		
		String country = XmlUtil.getTagValue(xmlData, "<bccode>");
		chat.setCountryCode(country);
		
		
		String favoriteStr = XmlUtil.getTagValue(xmlData, "<bmfav>");
    	if(!StringUtil.isEmpty(favoriteStr)){
    		
    		// Only the exact text true marks the sender as favorited by the broadcaster; any other
    		// value leaves the flag at its default.
    		if("true".equals(favoriteStr)){
    			chat.setFavoritedByBroadcaster(true);
    		}
    		
    	}
		
		
		return chat;
		
	}
	
	
	
	
	/**
	 * Expects data as memberId|memberName with an optional third element in seconds. The blocked
	 * user gets the screen closed and a dialog, while everyone else sees a queued alert line.
	 * Parse errors are caught and passed to ExceptionHandler.
	 */
	public void onBlockMember(Long profileId, String profileName, String data) {
		
		try {
		
			if(!StringUtil.isEmpty(data) && data.contains("|")){
				
				String[] elements  		= data.split("\\|");
				
				Long blckedMemberId 	= Long.parseLong(elements[0]);
				String blckedMemberName = elements[1];
				Integer minute 			= null;
				
				if(elements.length>2){
					// Seconds become whole minutes by integer division: 150 gives 2, and 59 gives
					// 0, which selects the stream-only block text below.
					minute = Integer.parseInt(elements[2])/60;
				}
				
				
				if(UserData.getInstance().getUser().getId().equals(blckedMemberId)){
					
					// The activity is finished before the dialog, so showInfoDialog shows it on
					// whichever activity is on top afterwards.
					currentActivity.finish();
					
					// With no third element the block has no time limit and the permanent-block
					// text is used.
					if(minute==null){//Permanent Block
						
						showInfoDialog(StringUtil.getString(R.string.broadcast_blocked_selfmsg, profileName));
						

					}else{//Timed Block
					
						if(minute<=0){
							
							showInfoDialog(StringUtil.getString(R.string.broadcast_stream_blocked_selfmsg, profileName));							
							
						}else{
							
							showInfoDialog(StringUtil.getString(R.string.broadcast_timed_blocked_selfmsg, profileName, String.valueOf(minute)));
							
						}
						
						
					}	
					
					 
					
				}else{
				
					String message = null;
					
					
					BroadcastChat messageObject = new BroadcastChat();
					
					// An alert line records who acted (profileId) separately from the member it
					// concerns.
					messageObject.setAlertLine(true);
					messageObject.setAlertLineActionProfileId(profileId);
					messageObject.setProfileId(blckedMemberId);
					messageObject.setBlockedMember(true);
					messageObject.setName(blckedMemberName);
					
					
					if(minute==null){//Permanent Block
						
						message = StringUtil.getString(R.string.broadcast_blocked_publicmsg, blckedMemberName);
					
						
					}else{//Timed Block
						
						if(minute<=0){
							
							message = StringUtil.getString(R.string.broadcast_stream_blocked_publicmsg, blckedMemberName);						
							
						}else{
							
							message = StringUtil.getString(R.string.broadcast_timed_blocked_publicmsg, blckedMemberName, String.valueOf(minute));
							
						}
						
					}	
					
					messageObject.setMessage(message);
					appendMessageToLayout(messageObject, true);
					
				}
				
				
			}
			

			
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
		
		
	}
	
	
	
	
	/**
	 * Uses the top activity from ActivityStateManager rather than currentActivity, which callers
	 * may have just finished; nothing is shown if that activity is finishing.
	 */
	private void showInfoDialog(final String dialogText){
		
		BaseActivity topActivity = ActivityStateManager.getInstance().getCurrentActivity();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);

		builder.setPositiveButton(StringUtil.getString(R.string.general_okay),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
			}
			
		});
		
		builder.setMessage(dialogText);
		
		if(!topActivity.isFinishing()){
			builder.create().show();	
		}
		
	}
	
	
	
	/**
	 * Expects data as memberId|photoId|memberName, where photoId may be empty; there is no catch
	 * here, so a malformed payload throws to the caller.
	 */
	public void handleGroupLeaveEvent(Long profileId, String profileName, String data){
		
		String[] elements  	  	= data.split("\\|");
		
		Long removedMemberId  	= Long.parseLong(elements[0]);
		Long memberProfilePhotoId 	= null;
		if(!StringUtil.isEmpty(elements[1])){
			memberProfilePhotoId  	= Long.parseLong(elements[1]);
		}
		String removedMemberName  = elements[2];
		
		
		// The removed member leaves the screen and is told who removed them; other members get a
		// queued alert line with the removed member's photo.
		if(UserData.getInstance().getUser().getId().equals(removedMemberId)){
			
			
			currentActivity.finish();			
			String message = StringUtil.getString(R.string.broadcast_group_member_remove_selfmsg, profileName);
			showInfoDialog(message);
			
			
		}else{
			
			BroadcastChat messageObject = new BroadcastChat();
			messageObject.setProfileId(removedMemberId);
			messageObject.setProfilePhotoId(memberProfilePhotoId);
			messageObject.setName(removedMemberName);
			
			String message = StringUtil.getString(R.string.broadcast_group_member_remove_publicmsg, removedMemberName);
			messageObject.setMessage(message);
			messageObject.setAlertLine(true);
			messageObject.setAlertLineActionProfileId(profileId);
			
			appendMessageToLayout(messageObject, true);
			
		}
		
		
		
		
	}
	
	
	/**
	 * Expects data as memberId|memberName with an optional message. The value badword picks the
	 * bad-word texts; any other third element is shown verbatim.
	 */
	public void onKickOutMember(Long profileId, String profileName, String data) {
		
		if(!StringUtil.isEmpty(data) && data.contains("|")){
			
			String[] elements  	  			= data.split("\\|");			
			if(!StringUtil.isEmpty(elements[0])){
				
				
				Long kickedOutMemberId    	= Long.parseLong(elements[0]);
				String kickedOutMemberName  = elements[1];
				String kickOutMessage 		= null;
				
				if(elements.length>2){
					kickOutMessage = elements[2];
				}
				
				
				if(UserData.getInstance().getUser().getId().equals(kickedOutMemberId)){
					
					currentActivity.finish();
					
					if(kickOutMessage!=null){
						
						if("badword".equals(kickOutMessage)){//Kick Out with Bad word Settings
							
							// The self-facing bad-word text names a fixed sender instead of the
							// acting profile.
							String message = StringUtil.getString(R.string.broadcast_kick_out_badword_selfmsg, "Admin");
							showInfoDialog(message);
							
						}else{
							
							showInfoDialog(kickOutMessage);
							
						}
						
					}else{
						
						String message = StringUtil.getString(R.string.broadcast_kick_out_selfmsg, profileName);
						showInfoDialog(message);
						
					}

					
				}else{
					
					BroadcastChat messageObject = new BroadcastChat();
					
					messageObject.setAlertLine(true);
					messageObject.setAlertLineActionProfileId(profileId);
					messageObject.setProfileId(kickedOutMemberId);
					messageObject.setName(kickedOutMemberName);
					
					String message;
					
					if(kickOutMessage!=null){
						
						if("badword".equals(kickOutMessage)){//Kick Out with Bad word Settings							
							message = StringUtil.getString(R.string.broadcast_kick_out_badword_publicmsg, kickedOutMemberName);
						}else{
							message = kickOutMessage;
						}
						
					}else{
						message = StringUtil.getString(R.string.broadcast_kick_out_publicmsg, kickedOutMemberName);	
					}
					
					messageObject.setMessage(message);
					appendMessageToLayout(messageObject, true);
					
				}

			}
			
			

		}
		
	}
	
	
	/**
	 * Expects data as memberId|memberName|favoriterName; the queued notification row carries the
	 * acting profile's id and name while the text names both members.
	 */
	public void onFavoritedMember(Long profileId, String profileName, String data) {
		
		
		if(!StringUtil.isEmpty(data) && data.contains("|")){
			
			String[] elements  	  			= data.split("\\|");			
			if(!StringUtil.isEmpty(elements[0])){
				
				
				Long favoritedMemberId 	    = Long.parseLong(elements[0]);
				String favoritedMemberName  = elements[1];
				String favoriterName  		= elements[2];
				
				
				BroadcastChat messageObject = new BroadcastChat();
				messageObject.setProfileId(profileId);
				messageObject.setName(profileName);
				messageObject.setNotification(true);
				
				String message = StringUtil.getString(R.string.broadcast_favorite_publicmsg, favoriterName, favoritedMemberName);
				messageObject.setMessage(message);	
				
				appendMessageToLayout(messageObject, true);
				
				
			}
			
		}
		
		
		
	}
	
	
	
	/**
	 * Codes 450, 451 and 453 show a blinking busy, photo-sharing or screen-sharing banner; 452
	 * hides it. Any other code is ignored.
	 */
	public void onStatusChange(int actionType){
		
		View statusLayout 	= currentActivity.findViewById(R.id.broadcast_status_layout);
		TextView statusText = (TextView) currentActivity.findViewById(R.id.broadcast_status_text);
		
		
		if(actionType==450 || actionType==451 || actionType==453){
			
			String broadcastNameStatus;
			
			if(actionType==450){
				broadcastNameStatus = StringUtil.getString(R.string.broadcast_satus_busy);	
			}else if(actionType==451){
				broadcastNameStatus = StringUtil.getString(R.string.broadcast_satus_photosharing);	
			}else{
				broadcastNameStatus = StringUtil.getString(R.string.broadcast_satus_screensharing);	
			}
			

			statusText.setText(broadcastNameStatus);
							
			// Alpha 0 to 1 over 600 ms, reversing forever, gives one full fade cycle every 1200
			// ms.
			Animation statusBlink = new AlphaAnimation(0.0f, 1.0f);
			statusBlink.setDuration(600);
			statusBlink.setStartOffset(20);
			statusBlink.setRepeatMode(Animation.REVERSE);
			statusBlink.setRepeatCount(Animation.INFINITE);
			statusText.startAnimation(statusBlink);
			// The animation is kept in the view's tag so that a later 452 event can find and
			// cancel it.
			statusText.setTag(statusBlink);
			statusLayout.setVisibility(View.VISIBLE);
			
		
		}else if(actionType==452){
			
			
			statusLayout.setVisibility(View.GONE);
			
			if(statusText.getTag()!=null && statusText.getTag() instanceof Animation){
				((Animation)statusText.getTag()).cancel();
			}
			
		}
		
		
	}
	
	
	
    /**
     * Reads only the first pipe-separated element as the status code; a non-numeric value throws
     * NumberFormatException.
     */
    public void onStatusChange(String data) {
		
		if(!StringUtil.isEmpty(data)){
			
			String[] elements  	  = data.split("\\|");
			
			if(!StringUtil.isEmpty(elements[0])){
				
				int actionType = Integer.parseInt(elements[0]);
				
				onStatusChange(actionType);
				
			}
			
			
		}
		
	}
    
    
    
	
	/**
	 * Expects data whose second element is the gift string, optionally prefixed by price@; for
	 * example x|50@rose gives price 50 and gift rose. Returns the gift string, or null when data
	 * has no pipe.
	 */
	public String doOnGiftReceived(BroadcastChat broadcastChat, String data){
		
		String gift = null;
		Integer giftPrice = null;
		
    	if(data!=null && data.contains("|")){
    		
		    String[] elements  	= data.split("\\|");			  
		    String giftsStr    	= elements[1];
			
			
			
			if(giftsStr.contains("@")){//If Gift Price is defined
				
				String giftPriceStr = giftsStr.substring(0, giftsStr.indexOf("@"));
				
				if(StringUtil.isNumeric(giftPriceStr)){
					giftPrice = Integer.parseInt(giftPriceStr);
				}
				
				giftsStr = giftsStr.substring(giftsStr.indexOf("@")+1);				
				
				
				// Only the sender's own coin balance changes, and only when a numeric price came
				// with the gift.
				if(UserData.getInstance().getUser().getId().equals(broadcastChat.getProfileId()) && giftPrice!=null){//Update current user coins
					
					
					Coin coin = UserData.getInstance().getUser().getCoin();
					if(coin!=null && coin.getAmount()!=null){
						
						coin.setAmount(coin.getAmount()-giftPrice);
						// Clamps at zero: a balance of 30 minus a price of 50 gives -20, which is
						// stored as 0.
						if(coin.getAmount()<0){
							coin.setAmount(0);
						}
						
					}
										
				}               
				                
				
			
			}
			
			
    		// The animation also runs with a null price when no price prefix was present.
    		broadcastAnimator.startGiftAnimation(broadcastChat, giftsStr, giftPrice);
    		
    		gift = giftsStr;
    	
    	}
    	
    	
    	return gift;
		
	}
    
    
    
	/**
	 * Builds the local chat row from the current user's profile, sends the text with socket code
	 * 403 to the stream, and shows the row only if the socket reports it as sent.
	 */
	protected void sendMessage(final String message) {
		
		if(!StringUtil.isEmpty(message)){
		
			BroadcastChat broadcastChat = new BroadcastChat();
			broadcastChat.setProfileId(UserData.getInstance().getUser().getId());
			broadcastChat.setGender(UserData.getInstance().getUser().getSex());
			broadcastChat.setName(UserData.getInstance().getUser().getName());
			
			if(UserData.getInstance().getUser().getAge()!=null){
				broadcastChat.setAge(String.valueOf(UserData.getInstance().getUser().getAge()));
			}
			
			broadcastChat.setCountryCode(UserData.getInstance().getUser().getCountryCode());
			broadcastChat.setCity(UserData.getInstance().getUser().getCity());
			broadcastChat.setMessage(message.trim());
			
			
			broadcastChat.setProfilePhotoId(UserData.getInstance().getUser().getProfilePhotoId());
			broadcastChat.setGifts(broadcastChatGifts);
			
			broadcastChat.setFavoritedByBroadcaster(this.isCurrentUserFavoritedByBroadcaster());	
			
			
			
			// The socket receives the message as passed, while the local row holds the trimmed
			// text.
			boolean messageSent = broadcastSocket.sendSocketMessage(broadcast.getStreamId(), message, 403);
			
			if(messageSent){
				
				// Added directly instead of through the one-second queue, so the sender's own line
				// appears at once.
				appendMessageToLayout(broadcastChat, false);
				
			}
			
			
		
		}
		
		
	}
	
	
	
    /**
     * Shortcut that hides with animation and restores the command controls.
     */
    protected void hideInfoBar(){
    	
    	hideInfoBar(true, true);
    	
    }
    
    
    
    protected void hideInfoBar(boolean animate){
    	
    	hideInfoBar(animate, true);
    	
    }
    
    
    
    /**
     * Final cleanup of the info bar: removes its panel, hides it, stops any animation and clears
     * the showing tag set by showInfoBar.
     */
    private void removeInfoLayoutChilds(RelativeLayout infoLayout){
    	
    	infoLayout.removeAllViews();
		infoLayout.setVisibility(View.GONE);
		infoLayout.clearAnimation();
		infoLayout.setTag(null);
		
    }
    
    
    /**
     * Optionally restores the bottom and camera controls that showInfoBar hid, then slides the bar
     * down and clears it, or clears it at once when animate is false. Nothing is removed if the
     * bar is not visible.
     */
    protected void hideInfoBar(boolean animate, boolean showCommandLayout){

    	
		final RelativeLayout infoLayout 	= (RelativeLayout)currentActivity.findViewById(R.id.broadcast_info_layout);
		

		if(showCommandLayout && infoLayout.getChildCount()>0){
			
			View rootChildView = infoLayout.getChildAt(0);
			if(rootChildView!=null){
				
				Object tagAttribute = rootChildView.getTag();
				
				if(tagAttribute!=null){
					
					// The panel tag is cast to String, so any panel placed here must carry a
					// String tag or nothing.
					String tag = (String)tagAttribute;
					
					// These four panel tags are the ones for which showInfoBar hid the controls,
					// so only they bring them back.
					if("gift".equals(tag) || "profile".equals(tag) || "facemask".equals(tag) || "peopleList".equals(tag)){
						currentActivity.findViewById(R.id.broadcast_bottom_layout).setVisibility(View.VISIBLE);
						currentActivity.findViewById(R.id.broadcast_setting_camera_layout).setVisibility(View.VISIBLE);
					}
					
				}
				
				
			}
						
		}
		
		
		if(infoLayout.getVisibility()==View.VISIBLE){
			
			if(animate){
				
				
				// Slides the bar down by its own height over 300 ms; fill-after keeps it
				// off-screen until the end listener clears it.
				final TranslateAnimation hideAnimation = new TranslateAnimation(0, 0, 0, infoLayout.getHeight());
				hideAnimation.setDuration(300);
				hideAnimation.setFillAfter(true);
				
				hideAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {}
					@Override
					public void onAnimationRepeat(Animation arg0) {}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						removeInfoLayoutChilds(infoLayout);
					}
					
				});
				
				infoLayout.startAnimation(hideAnimation);
				
				
				// If the animation still has not started after 100 ms its end listener would not
				// fire, so the bar is cleared directly to avoid leaving it on screen.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(hideAnimation!=null && !hideAnimation.hasStarted()){
							removeInfoLayoutChilds(infoLayout);
						}
					}
				}, 100);
				
				
				
				
			}else{
				removeInfoLayoutChilds(infoLayout);
			}
			
			
			
		}
				
    }
    
    

    
    /**
     * Replaces the info bar content with infoView, sets background and padding, then slides it up
     * from below. A null colour id uses profilePageBg, and a null padding leaves the current
     * padding.
     */
    protected void showInfoBar(final View infoView, final Integer backgroundColorId, final Integer paddingDP){
    	
    	
    	final RelativeLayout infoLayout 	= (RelativeLayout)currentActivity.findViewById(R.id.broadcast_info_layout);
    	
    	infoLayout.removeAllViews();
    	// INVISIBLE rather than GONE keeps the bar in layout, so it is measured with the new child
    	// before the posted slide reads its height.
    	infoLayout.setVisibility(View.INVISIBLE);
    	infoLayout.addView(infoView);
    	
    	
    	if(backgroundColorId==null){
    		infoLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.profilePageBg));
    	}else{
    		infoLayout.setBackgroundColor(currentActivity.getResources().getColor(backgroundColorId));
    	}
    	
    	
		// Full-height panels hide the bottom and camera controls; any other panel shows them.
		if("gift".equals(infoView.getTag()) || "profile".equals(infoView.getTag()) || "facemask".equals(infoView.getTag()) || "peopleList".equals(infoView.getTag())){
			currentActivity.findViewById(R.id.broadcast_bottom_layout).setVisibility(View.GONE);
			currentActivity.findViewById(R.id.broadcast_setting_camera_layout).setVisibility(View.GONE);
		}else{
			currentActivity.findViewById(R.id.broadcast_bottom_layout).setVisibility(View.VISIBLE);
			currentActivity.findViewById(R.id.broadcast_setting_camera_layout).setVisibility(View.VISIBLE);
		}
		
		
		if(paddingDP!=null){
			
			int paddingDimen = ScreenUtil.getPixel(currentActivity, paddingDP);
			
			if("gift".equals(infoView.getTag())){
				// Gift panels get half the top padding; for a padding of 32 px that is 16 px on
				// top and 32 px on the other sides.
				infoLayout.setPadding(paddingDimen, paddingDimen/2, paddingDimen, paddingDimen);
			}else{
				infoLayout.setPadding(paddingDimen, paddingDimen, paddingDimen, paddingDimen);
			}
			
		}
		
    	
    	
        // Posting waits until layout has run, so getHeight returns the real height that the slide
        // starts from.
        infoLayout.post(new Runnable() {
			
			@Override
			public void run() {
				
				
				infoLayout.requestLayout();
				infoLayout.setVisibility(View.VISIBLE);
				// Marks the bar as mid-animation; the end listener clears the tag again.
				infoLayout.setTag("showing");
				
				
				TranslateAnimation animate = new TranslateAnimation(0, 0, infoLayout.getHeight(), 0);
				animate.setDuration(300);
				animate.setFillAfter(true);
				
				animate.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						infoLayout.clearAnimation();
						infoLayout.setTag(null);
					}
				});
				
				infoLayout.startAnimation(animate);
				
				
				// Consumes taps on the bar so they do not reach the video or chat views
				// underneath.
				infoLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//Do Nothing, Just Break The Clicking Path
					}
				});
				
			    
				
			}
		});
    	
    	

    }
    
    
    
    /**
     * Removes every entry with the given profile id, duplicates included, through the iterator so
     * the list can be changed while walking it; optionally hides the info bar when the list ends
     * up empty.
     */
    public void removePersonRequestFromList(List<BroadcastChat> personList, Long profileId, boolean hideIfListEmpty){
    	
    	
    	if(personList!=null){
    		
    		Iterator<BroadcastChat> iterator = personList.iterator();
        	while(iterator.hasNext()){
        		
        		BroadcastChat requestInList = iterator.next();
        		if(requestInList.getProfileId().equals(profileId)){
        			iterator.remove();
        		}
        		
        	}
    		
	    	if((personList==null || personList.size()==0) && hideIfListEmpty){
	    		hideInfoBar(true);
	    	}
    		
    	}
    	
    	
    }
    
    
    
    /**
     * Each accept or reject tells the requester through the socket first, then drops them from the
     * pending list and refreshes the badge.
     */
    public void doJoinBroadcastReject(BroadcastChat requester){
    	
    	broadcastSocket.notifyCameraReject(requester.getProfileId());
    	
		removePersonRequestFromList(joinBroadcastList, requester.getProfileId(), true);
		renderCameraRequestCount();
		
    }
    
    
    
    public void doJoinBroadcastAccept(BroadcastChat requester){
    	
    	broadcastSocket.notifyCameraConfirm(requester.getProfileId(), requester.isHideCamera());
		
		removePersonRequestFromList(joinBroadcastList, requester.getProfileId(), true);
		renderCameraRequestCount();
    	
    }
    
    
    
    public void doPrivateStreamReject(BroadcastChat requester){
    	
    	
    	broadcastSocket.notifyPrivateBroadcastingReject(requester.getProfileId());
		
    	
		removePersonRequestFromList(privateRequestBroadcastList, requester.getProfileId(), true);
		renderPrivateRequestRequestCount();
		
    	
    }
    
    
    
    
    public void doPrivateStreamAccept(BroadcastChat requester){
    	
		broadcastSocket.notifyPrivateBroadcastingApprove(requester.getProfileId());		
    			
		removePersonRequestFromList(privateRequestBroadcastList, requester.getProfileId(), true);
		renderPrivateRequestRequestCount();
    	
    }
    
    
	
	/**
	 * Parses the people XML into rows and shows them as a people-list panel titled with
	 * titleResourceId; empty XML or a null view shows errorMessageResourceId as a snackbar
	 * instead.
	 */
	private void showPeople(String resultXML, int titleResourceId, int errorMessageResourceId){
		
		try {
	    	
	    	if(!StringUtil.isEmpty(resultXML)){
	    		
	    		List<BroadcastChat> peopleList = BroadcastViewersLoader.getInstance().getPeopleList(resultXML);
	    		View peopleListView		 	   = BroadcastViewersLoader.getInstance().loadViewersView(currentActivity, peopleList, currentActivity.getBroadcastViewHandler(), StringUtil.getString(titleResourceId));
	    		if(peopleListView!=null){
	    			peopleListView.setTag("peopleList");
	    			showInfoBar(peopleListView, R.color.black_transparent_level4, 16);
	    		}else{
	    			currentActivity.showSnackBar(errorMessageResourceId);
	    		}
	    		
	    	}else{
	    		currentActivity.showSnackBar(errorMessageResourceId);
	    	}
			
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
		
	}
    
    
	
    protected void showViewerList(String resultXML) {

    	showPeople(resultXML, R.string.broadcast_viewers_title, R.string.broadcast_viewers_notexist);
		
    }
    
    

    
    protected void handleLoverListEvent(String resultXML) {	

    	showPeople(resultXML, R.string.broadcast_lover_title, R.string.broadcast_lover_notexist);
	    			
    }
    

    
    protected void showDiamondSenderList(String resultXML) {
	    			
    	showPeople(resultXML, R.string.broadcast_diamondsenders_title, R.string.broadcast_diamondsenders_notexist);
	    			
    }
    
    
    
    protected void clickOnCameraRequests(){
 	   
 	   try {
 		   
 		   
             // Mode J builds the list from pending camera join requests; the private request
             // variant below passes P with its own list.
             View wachListView = BroadcastPeopleLoader.getInstance().loadPeopleView(currentActivity, joinBroadcastList, this, "J");
             if(wachListView!=null){
            	 
            	 wachListView.setTag("peopleList");            	 
            	 showInfoBar(wachListView, R.color.black_transparent_level4, 16);
            	 
             }else{
            	 currentActivity.showSnackBar(R.string.broadcast_join_nobody);
             }
           
 		   
 		   
 	   } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
 	   
    }
    
    
    
    protected void clickOnPrivateStreamRequests(){
 	   
 	   try {
 		   
            View wachListView = BroadcastPeopleLoader.getInstance().loadPeopleView(currentActivity, privateRequestBroadcastList, this, "P");
            if(wachListView!=null){
            	
           	 wachListView.setTag("peopleList");
           	 showInfoBar(wachListView, R.color.black_transparent_level4, 16);
           	 
            }else{
           	 currentActivity.showSnackBar(R.string.broadcast_private_nobody);
            }
           
           
 		   
 	   } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
 	   
    }
    
    
    
	/**
	 * Shows the loading overlay for a viewer with the broadcaster's name, age, place, flag and
	 * photo, and starts a thread that animates the progress bar until onPlayerReady. Does nothing
	 * when broadcast is null.
	 */
	protected void preparePlayerProgressBar() {
		
		try {
			
			if(broadcast!=null){
				 
				 	final RelativeLayout inProgressLayout   = (RelativeLayout) currentActivity.findViewById(R.id.broadcast_inprogress_layout);
				 	inProgressLayout.setVisibility(View.VISIBLE);
				 	
				 	// Consumes taps so the overlay blocks the player controls underneath while
				 	// loading.
				 	inProgressLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//Do Nothing, Just Break The Clicking Path
						}
					});
				 	
				 	
				 	final ImageView profilePhoto	  = (ImageView) currentActivity.findViewById(R.id.broadcast_progress_profile_photo);			
				 	final TextView playerNameView     = (TextView) currentActivity.findViewById(R.id.broadcast_progress_name);
				 	
				 	if(broadcast.getPerson().getAge()!=null){
				 		playerNameView.setText(broadcast.getPerson().getName()+", "+broadcast.getPerson().getAge());
				 	}else{
				 		playerNameView.setText(broadcast.getPerson().getName());
				 	}
		            
				 	
		            TextView placeView = (TextView) currentActivity.findViewById(R.id.broadcast_progress_location);
		            if(!StringUtil.isEmpty(broadcast.getPerson().getCity()) && !StringUtil.isEmpty(broadcast.getPerson().getCountryCode())){
		                placeView.setVisibility(View.VISIBLE);
		                placeView.setText(broadcast.getPerson().getCity() + ", " + broadcast.getPerson().getCountryCode());	            	
		            }else{
		                placeView.setVisibility(View.GONE);
		            }
		            
		            
		            ImageView flagView = (ImageView) currentActivity.findViewById(R.id.broadcast_progress_flag);
		            FlagKit.loadFlagToView(flagView, broadcast.getPerson().getCountryCode());
	            	

				 	
					//Load Profile Background Photo
					final ImageViewObserver profilePhotoObserver = (ImageViewObserver)currentActivity.findViewById(R.id.broadcast_progress_background_photo);
				 	// The downloaded bitmap is also drawn circular into the smaller profile photo
				 	// view once the observer reports it loaded.
				 	profilePhotoObserver.setImageChangeListener(new ImageViewObserver.OnImageChangeListener() {
						
						@Override
						public void imageLoaded(Bitmap loadedBitmap) {
							
							if(loadedBitmap!=null){
								RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mainActivity.getApplicationContext().getResources(), loadedBitmap);
								roundedBitmapDrawable.setCircular(true);
								profilePhoto.setImageDrawable(roundedBitmapDrawable);
							}
							
						}
						
					});
				 	
	                
				 	AppCompatButton joinCancelBtn = (AppCompatButton) currentActivity.findViewById(R.id.broadcast_joining_cancel);
				 	joinCancelBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Cancelling while the stream loads simply closes the broadcast
							// screen.
							currentActivity.finish();
						}
					});
		            
				 	
				 	mainActivity.getDelegator().getClient().downloadImage(broadcast.getPerson(), "mobileApp=true", profilePhotoObserver, "loadAsBitmap");
				 	
				 	
				 	final ProgressBar progressBar = (ProgressBar) currentActivity.findViewById(R.id.broadcast_progressbar);
				 	
				 	progressBarLoading = true;
				 	progressBarThread 	   = new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							int loopCount = 0;
							
							// Advances one step every 30 ms and wraps after passing the maximum;
							// with a max of 100 one sweep takes 101 steps, about 3 seconds.
							while(progressBarLoading){
								
								try {
									
									progressBar.setProgress(loopCount++);
									Thread.sleep(30);
									
									if(loopCount>progressBar.getMax()){
										loopCount = 0;
									}
									
								} catch (Exception e) {
									ExceptionHandler.getInstance().handleSoft(e);
								}
								
							}
							

						}
					});
					
				 	progressBarThread.start();
			}
			
			
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
		
		
	}    
	
	
	
	
	/**
	 * Clearing the flag lets the progress thread leave its loop on its next pass, within about 30
	 * ms, and the overlay is hidden.
	 */
	public void onPlayerReady() {
		
		progressBarLoading = false;
		
		final RelativeLayout inProgressLayout = (RelativeLayout) currentActivity.findViewById(R.id.broadcast_inprogress_layout);
		inProgressLayout.setVisibility(View.GONE);
		
	}
	
	
	
	
    /**
     * Only acts when the user chose the tall chat list: it shrinks while the keyboard is up and
     * grows back when it hides.
     */
    protected void manageChatGridSizeOnKeyboardShowHide(boolean isKeyboardVisible) {
    	
    	if(chatGridFullscreen){
    		if(isKeyboardVisible){
        		resizeChatGridLayout(false);
        	}else{
        		resizeChatGridLayout(true);
    		}
        	// resizeChatGridLayout(false) cleared the flag, so it is set again to keep the tall
        	// mode remembered while the keyboard is open.
        	chatGridFullscreen = true;
		}
    	
    }
	
	
    
    /**
     * Sizes the chat list from the longer screen side: 75 percent when tall, 31 percent otherwise.
     * For a 1080x1920 screen that is 1440 or 595 px. It then reattaches the adapter and scrolls to
     * the last row.
     */
    protected void resizeChatGridLayout(boolean isFullScreen) {
    
        chatGridFullscreen  = isFullScreen;
    	
    	Point screenSize = ScreenUtil.getScreenSize(currentActivity);
    	int maxSize	  	 = screenSize.y;
    	if(maxSize<screenSize.x){
    		maxSize = screenSize.x;
    	}
    	
    	long minSize;
    	
    	if(isFullScreen){
    		minSize	= Math.round(maxSize * 0.75);    		
    	}else{
    		minSize	= Math.round(maxSize * 0.31);
    	}
    	
    	
    	int listHeight = (int) minSize;
    	chatGridView.getLayoutParams().height = listHeight;    	  	
    	chatGridView.setAdapter(listAdapter);
    	chatGridView.setSelection(listAdapter.getCount()-1);
    	chatGridView.requestLayout();
     	
	}



	public Sticker[] getStickerItems() {
		return stickerItems;
	}
	
	
	
	public void setStickerItems(Sticker[] stickerItems) {
		this.stickerItems = stickerItems;
	}
	
	
	
	
	public String getBroadcastChatGifts() {
		return broadcastChatGifts;
	}
	
	
	/**
	 * The gift string set here is attached to every chat row the user sends through sendMessage.
	 */
	public void setBroadcastChatGifts(String broadcastChatGifts) {
		this.broadcastChatGifts = broadcastChatGifts;
	}



	public BroadcastAnimator getBroadcastAnimator() {
		return broadcastAnimator;
	}
	
	
	public BroadcastSocket getBroadcastSocket() {
		return broadcastSocket;
	}



	public BroadcastJoinedHandler getBroadcastJoinedHandler() {
		return broadcastJoinedHandler;
	}



	public void setBroadcastJoinedHandler(BroadcastJoinedHandler broadcastJoinedHandler) {
		this.broadcastJoinedHandler = broadcastJoinedHandler;
	}



	public boolean isCurrentUserFavoritedByBroadcaster() {
		return currentUserFavoritedByBroadcaster;
	}



	/**
	 * Copied into each row the user sends, so their own messages show the favorited mark as
	 * received ones do.
	 */
	public void setCurrentUserFavoritedByBroadcaster(boolean currentUserFavoritedByBroadcaster) {
		this.currentUserFavoritedByBroadcaster = currentUserFavoritedByBroadcaster;
	}



	public boolean isMemberSocketConnectedToStream() {
		return memberSocketConnectedToStream;
	}



	public void setMemberSocketConnectedToStream(boolean memberSocketConnectedToStream) {
		this.memberSocketConnectedToStream = memberSocketConnectedToStream;
	}
	
	
}
