/*
 * Shows story posts full screen in a ViewPager2, one page per story group, with progress segments,
 * a shared video player, a sound toggle, reactions, comments, forwarding and viewer lists for the
 * owner's own posts. onCreate reads the "source" extra and the CallbackTask payload to choose
 * where the groups come from. It then either builds the pager or, for an external story id, first
 * loads that post. setCurrentPage and selectStory switch groups, initController and
 * attachVideoHolder bind the StoryPreview controller to the current page, and loadStoryPost issues
 * the load request. Each server call goes through the ImageLoader request service: onPreExecute
 * builds the URL for an action code from currentPost and currentStory, and onPostExecute applies
 * the reply to those same shared fields, to the local seen and reacted stores and to the page
 * counters.
 */
package com.mobile.eris.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.mobile.android.eris.R;
import com.mobile.eris.story.StoriesProgressView;
import com.mobile.eris.model.BookingSummary;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.OrderItem2;
import com.mobile.eris.model.ServerResponse;

import app.chat.request.ResponseHandler;
import app.story.AnimatedFrameLayout;
import app.story.StoryActions;
import app.story.StoryCache;
import app.story.StoryController;
import app.story.StoryDraft;
import app.story.StoryGroup;
import app.story.StoryPagerAdapter;
import app.story.StoryPreview;
import story.StoryUpdates;
import app.story.StoryViewHolder;
import app.telbelor.edit.StoryItem;
import app.ui.CallbackDispatcher;
import app.ui.ReactionEmojiDialog;
import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.base2.AsyncCallback;
import app.base2.PrefsManager;
import app.base2.SessionState;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.storage.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryActivity extends BaseActivity implements ResponseHandler {
	
    /**
     * Taken from the CallbackTask payload in onCreate. Its services.requests is the channel every
     * request in this activity is sent through, so it must be set before any load or action.
     */
    public MainActivity MainActivity;
    /**
     * Created once in initController and reused for every group. onPause pauses it and finish
     * releases its player.
     */
    public StoryPreview storyController;

    public static final int DEFAULT_INDEX = 0;
    public StoryPagerAdapter pagerAdapter;
    public StoriesProgressView progressView;
    public ReactionEmojiDialog reactionDialog;
    
    /**
     * The most recent dialog from showDialog. adjustForKeyboardLayout leaves the page layout alone
     * while this dialog is showing.
     */
    public AlertDialog dialog;
    public StoryController viewersPanel;
    /**
     * Viewer entries from the last load response, one per story post. When this array is non-empty
     * it decides the like icon in updateReactionState; otherwise the local reacted store does.
     */
    public OrderItem2[] storyViewers;
  
	/**
	 * The raw "source" extra. Its value selects one of three modes: "4" uses the cached story
	 * list, "5" uses the people list passed in, and "external" loads a single post by id. It is
	 * also returned with the delete result.
	 */
	public String source;
	public boolean useStoryList;
	public boolean usePeopleList;
	public boolean isExternalSource;
	/**
	 * Post ids to request in the next load when isExternalSource is set. It is filled from the
	 * intent or from incomplete posts in selectStory, and cleared once such a load has been
	 * applied.
	 */
	public final ArrayList<Long> pendingStoryIds = new ArrayList<Long> ();	
    
	public StoryGroup currentStory;
	public CopyOnWriteArrayList peopleStories;
    /**
     * Position within currentStory.stories of the post being shown. It is set to the first unseen
     * post on each group switch.
     */
    public int currentIndex = 0;
    
    // viewer lists of own posts, keyed by story post id
    public final HashMap<Long, OrderItem2[]> viewersByPost = new HashMap<Long, OrderItem2[]>();
    /**
     * Root view of the pager page currently shown, found by its "page_N" tag. Keyboard handling,
     * comment counts and player placement all look up their views inside it.
     */
    public View currentPageView;
    public ImageView menuIcon;
    public ImageView soundIcon;
    public Order currentPost;
    public boolean isOwnStory;
    /**
     * Booking ids of owners whose posts were already requested, so loadStoryPost sends at most one
     * load per owner for non-external sources.
     */
    public final ArrayList visitedOwners = new ArrayList();
    /**
     * Set while selectStory has already chosen currentIndex and currentPost for a new group. It
     * stops the load response from overriding that choice.
     */
    public boolean isSwitchingPerson; 
    public StoryActions currentMedia;
    /**
     * Starts at -1 so the first setCurrentPage call, even for page 0, counts as a change and
     * selects a story.
     */
    public int currentPage = -1;
    
    
    @Override
    //start by launching a story when the activity is opened
    public final void onCreate (Bundle savedInstanceState) {
    	
        super.onCreate (savedInstanceState);
        
        try {
        	
            setContentView (R.layout.activity_story);
            
            changeStatusBarColor(R.color.black);
            changeNavigationBarColor(R.color.black);
            // The calling screen hands the MainActivity over through the CallbackTask singleton
            // instead of through the intent.
            MainActivity = (MainActivity) CallbackTask.getInstance().payload;
    	    source = getIntent().getExtras().getString("source");
    	    // Comparing the constants as strings keeps a null source from throwing; null simply
    	    // matches neither mode.
    	    useStoryList = String.valueOf(4).equals(source);
    	    usePeopleList = String.valueOf(5).equals(source);
    	    isExternalSource = "external".equals(source);
    	    
            // Only the call is needed here; its result is ignored.
            AppUtils.getScreenSize(this);
            
            if (usePeopleList) {
            	
            	// For the people list, the CallbackTask owner map carries the whole list under
            	// this key together with the tapped person's position. The group at that position
            	// becomes the starting group.
            	peopleStories = (CopyOnWriteArrayList) ((HashMap) CallbackTask.getInstance().owner).get("STORY_PE0PLE");
            	int index = ((Integer) ((HashMap) CallbackTask.getInstance().owner).get("STORY_PERSON_INDEX")).intValue();
            	
		        currentStory = (StoryGroup) peopleStories.get(index);
		        // Own-story mode hides the like and view counters in favour of the owner layout,
		        // and changes the load type sent to the server.
		        this.isOwnStory = SessionState.DEFAULT.account.getAccountId().equals(currentStory.group.getBookingId());
		        
		    	setupPager();
            	
            } else if (!isExternalSource) {
            	
		        currentStory = (StoryGroup) ((HashMap) CallbackTask.getInstance().owner).get("STORY_PERSON");
		        this.isOwnStory = SessionState.DEFAULT.account.getAccountId().equals(currentStory.group.getBookingId());
		        
  		    	setupPager();
		        
            } else {
            	
		        // External mode has no group yet. The post id is queued and loaded first, and the
		        // action-127 response creates the group and then builds the pager.
		        pendingStoryIds.add(getIntent().getExtras().getLong("storyPostId"));
        		loadStoryPost();
            }
            
            
            getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            
        } catch (Throwable e) {
        	
        	// Any failure during setup is reported instead of crashing, so the activity may stay
        	// open with a partly built screen.
        	CrashReporter.INSTANCE.reportSafely(e, true);
        }
    }
    
    @Override
    public final void onPause() {
        
        super.onPause();
        
        if (storyController != null) {
        	
            // Stops playback and progress while the activity is in the background.
            storyController.pause();
        }
    }
 
    
    @Override
    public final void finish() {
        
        try {
            
            // The shared player is released before closing, so its resources do not outlive the
            // activity.
            if (storyController != null && storyController.player != null) {
                
                storyController.player.release ();
            }
            
            StoryCache.getInstance ();
            StoryUpdates.getInstance ().setContentModified (false);

        } catch (Exception e) {

            CrashReporter.INSTANCE.reportSafely (e, true);
            
        } finally {
                
        	// Runs in finally, so the activity closes even if the cleanup above throws.
        	super.finish ();
        }
    }
    
    
    /**
     * Returns the id that identifies a viewer entry: the explicit viewer id if present, otherwise
     * the booking id of the attached viewer. It returns null when neither is present, and
     * removeViewer then treats that entry as matching no viewer.
     */
    public static Long getStoryViewId (OrderItem2 gItem) {
    	
    	Long viewId;

    	if (gItem.getViewerId() != null) {
    		
    		viewId = gItem.getViewerId();
    		
    	} else if ((gItem.getViewer() != null) && (gItem.getViewer().getBookingId() != null)) {
    		
    		viewId = gItem.getViewer().getBookingId();
    		
    	} else {
    		
    		viewId = null;
    	}
    	
    	return viewId;
    }
    
    
    /**
     * Returns null when the post has no file. Videos are served from the CDN publish URL when a
     * CDN URL is configured; in every other case the URL is built from the stored base URL and
     * names the profile, message id, file id and video flag.
     */
    public static Uri buildMediaUri (Order story) {
    	
    	Uri mediaUri;
    	
		if (story.getFileId() != null) {
			
    		Order post = story;
    		
            if (post.isVideo() && (SessionState.DEFAULT.settings.getCdnUrl() != null))
                mediaUri = Uri.parse(StoryActions.buildVideoPublishUrl(post.getFileId(), null, true, null));
            else mediaUri = Uri.parse(AppHelper.getStoredBaseUrl() + "/fileUpload?action=mediaDownload&profileId=" + post.getProfileId() + "&msgId=" + post.getId() + "&mediaType=SPF&fileId=" + post.getFileId() + "&isVideo=" + post.isVideo());
        }  else {
        	
        	mediaUri = null;
        }
        
        return mediaUri;
    }
    
    
    public static boolean isOwnPost (Order post) {
    	
    	boolean own;
    	
        own = SessionState.DEFAULT.account.getAccountId ().equals (post.getProfileId());
        
        return own;
    }
    
    
    /**
     * Copies a JSONObject's entries into a TreeMap, so keys come back in sorted order. Any other
     * input, or a failure while reading, gives null, and callers check for that.
     */
    public static TreeMap jsonToTreeMap (Object json) {
    	
    	TreeMap map;
    	
    	try {
    	
	    	if (json instanceof JSONObject) {
	    		
	    		JSONObject jObject = (JSONObject) json;
	    		
	    		map = new TreeMap ();
				Iterator<?> keys = jObject.keys ();
			    
			    while (keys.hasNext()) {
			    	
			        String key = (String) keys.next ();
			        map.put (key, jObject.get (key));
			    } 
	    		
	    	} else map = null;
    		
    	} catch (Exception e) {
    		
    		CrashReporter.INSTANCE.reportSafely(e, true);
    		
    		map = null;
    	}

    	
    	return map;
    }
    
    
    /**
     * The icon's tag holds the state. A null tag means the sound is on: the current volume is
     * saved in the tag (for example 0.8), the volume is set to 0 and the off icon is shown. A
     * non-null tag restores the saved volume, shows the on icon and clears the tag.
     */
    public static void toggleSound (StoryActivity av, ImageView soundIcon) {
    	
    	try {
    	
    		if (soundIcon.getTag() == null) {
    			
    			soundIcon.setTag(Float.valueOf(av.storyController.player.getPlayback().player.getVolume()));
    			av.storyController.player.setVolume(0.0F);
    			
    			soundIcon.setImageDrawable(av.getDrawable(R.drawable.icon_sound_off));
    		
    		} else {
    			
    			av.storyController.player.setVolume(Float.parseFloat(soundIcon.getTag().toString()));
    			
    			soundIcon.setImageDrawable(av.getDrawable(R.drawable.icon_sound_on));
    			soundIcon.setTag(null);
    		}
    		
    	} catch (Exception e) {
    		
    		CrashReporter.INSTANCE.reportSafely(e, true);
    	}
    }

    
    /**
     * Scans from the neighbour of index outward for the nearest video post, after it when forward
     * is true and before it otherwise. With videos at positions 1 and 4 and index 2, forward
     * returns the post at 4 and backward the post at 1. It returns null when none is found.
     */
    public static Order findVideoPost (CopyOnWriteArrayList storyList, int index, boolean forward) {
    	
    	Order video = null;
    	int high = index + 1, low = index - 1;
    	
    	if (forward) {
    	
	    	while (high < storyList.size()) {
	    		
	            if (((Order) storyList.get(high)).isVideo()) {
	            	
            		video = (Order) storyList.get(high);
	            	break;
	            }
	            
	            high++;
	    	}
	           
    	} else {

    		while (low >= 0) {
	    		
	            if (((Order) storyList.get(low)).isVideo()) {
	            	
            		video = (Order) storyList.get(low);
	            	break;
	            }
	            
	            low--;
	    	}
    	}
    	
    	return video;
    }
    
    
    /**
     * Finds the position of currentStory in the story list by matching both the owner's booking id
     * and the id of the group's first post. In the single-group mode it is always 0. If no group
     * matches, the loop runs out and the result equals the list size, for example 3 for a list of
     * 3.
     */
    public final int getPersonIndex() {
    	
    	int index = 0;
    	
    	try {
    	
	        if ((useStoryList || usePeopleList) && (getStoryList() != null)) {
	            
	            for (Iterator it = getStoryList().iterator(); it.hasNext();) {
	                
	                StoryGroup aPerson = (StoryGroup) it.next();
	                
	                if (currentStory.group.getBookingId().equals(aPerson.group.getBookingId()) && currentStory.stories.get(0).getId().equals(aPerson.stories.get(0).getId()))
	                    break;
	                else index++;
	            }
	        
	        } else index = 0;
	        
    	} catch (Exception e) {
    		
    		CrashReporter.INSTANCE.reportSafely(e, true);
    	}
	      
    	return index;
    }
    
        
    /**
     * Always returns a new list. It holds the cached stories, the people list, or just
     * currentStory. The pager adapter receives this copy.
     */
    public final CopyOnWriteArrayList buildStoryList () {
    	
    	CopyOnWriteArrayList list = new CopyOnWriteArrayList();
    	
        if (useStoryList) list.addAll(StoryCache.getInstance().getStories());
        else if (usePeopleList) list.addAll(peopleStories);
        else list.add(currentStory);
        
        return list;
    }
    
        
    /**
     * Unlike buildStoryList, this returns the live cached or people list itself in the list modes,
     * so index lookups see the same entries as the source. Only the single-group mode gets a fresh
     * one-item list.
     */
    public final CopyOnWriteArrayList getStoryList() {
    	
        return useStoryList ? StoryCache.getInstance().getStories() : (usePeopleList ? peopleStories : buildStoryList ());
    }

    
    /**
     * First refreshes each post's seen flag from the local story store, then returns the position
     * of the first unseen post. For seen, seen, unseen it returns 2. When every post is seen, or
     * the group has no stories, it returns 0, so playback starts from the beginning.
     */
    public final int getFirstUnseenIndex() {
        
    	int index = -1;
    	
		if (currentStory.stories != null) {
			
			for (Iterator microStories = currentStory.stories.iterator(); microStories.hasNext();) {
				
				Order story = (Order) microStories.next();
				
				story.setSeen(PrefsManager.getInstance().storyStore.isStorySeen (story.getId ()));
				
			}
			
        	int i = 0;
			boolean seen = true;
			
			for (Iterator microStories = currentStory.stories.iterator(); microStories.hasNext();) {
				
				Order story = (Order) microStories.next();
				
    			if (!story.isSeen()) {
    				
    				seen = false; 
    				break;
    			}
    			
       			i++;
    		}
       		
       		index = seen ? -1 : i;
		}
	
		if (index == -1) index = 0;
		
		return index;
    }
    
	
    /**
     * Builds one chat record whose HTML content embeds the current post's image, carrying the post
     * id in the storyPostId parameter, followed by the localized caption. The record is then
     * handed to the contact picker under FORWARD_MESSAGE_LIST for sending.
     */
    public final void forwardStory() {
    	
    	try {
    	
	    	ArrayList<ChatRecord> storyList = new ArrayList<ChatRecord>();
	    	ChatRecord story = new ChatRecord(); 
	    	
	    	story.setSenderId(SessionState.DEFAULT.account.getAccountId());
	    	// The receiver starts as the post's owner. The contact picker gets the record through
	    	// the intent and does the actual forwarding.
	    	story.setReceiverId(currentPost.getProfileId());
	    	story.setType("C");
	    	story.setSubType("F");
	    		
	    	String text = AppUtils.getStringRes(R.string.story_forward_caption);
	    	
	    	StringBuilder builder = new StringBuilder()
	    			.append("<img src=\"")
	    			.append(SessionState.DEFAULT.settings.getServerUrl())
	    			.append("/image?fileId=")
	    			.append(currentPost.getFileId())
	    			.append("&amp;attachmentImage=true&amp;storyPostId=<")
	    			.append(currentPost.getId())
	    			.append(">\" /><br/><p>")
	    			.append(text)
	    			.append("</p><br/>");
	    			
	    	story.setContent(builder.toString());
	    	story.setDate(DateUtils.currentTimestamp());
	    	
	    	storyList.add(story);
	    	
	    	Intent intent = new Intent(this, ContactListActivity.class);
	    	intent.putExtra("FORWARD_MESSAGE_LIST", storyList);
	    	
	    	startActivity(intent);
	    	
    	} catch (Exception e) {

    		CrashReporter.INSTANCE.reportSafely(e, true);
    	}
    }
    
    
    /**
     * Stops the old player before switching, creates the controller and the two icon listeners
     * only on first use, and then moves the player into the new page. currentStory, currentPost
     * and currentPageView must already point at the new group.
     */
    public final void initController () {
    	
    	try {
    		
    		if (storyController != null && storyController.player != null) {
        	
        		storyController.player.setPlaying(false);
        	}
    		
	        boolean own = SessionState.DEFAULT.account.getAccountId ().equals (currentStory.group.getBookingId ());
	        this.isOwnStory = own;
	        
	        if (storyController == null) {
	        	
                StoryProgressUpdater callback = new StoryProgressUpdater(this);
                
	            storyController = new StoryPreview(this, callback);
	    	} 
	            
	        if (menuIcon == null) {
	        	
	        	menuIcon = (ImageView) findViewById(R.id.story_menu_icon);
	        	// The integer passed with the activity tells the shared listener class which icon
	        	// was tapped.
	        	menuIcon.setOnClickListener(new StoryActivityClickListener(this, 0));
	        }

	        if (soundIcon == null) {
	        	soundIcon = (ImageView) findViewById(R.id.story_sound_icon);
	        	soundIcon.setOnClickListener(new StoryActivityClickListener(this, 1));
	        }
	        
	        attachVideoHolder();

    	} catch (Exception e) {
    		
    		CrashReporter.INSTANCE.reportSafely(e, true);
    	}
    }
    
    /**
     * Sends the load request, action 127, through the request service. For a normal group this
     * happens only the first time its owner is seen, and the owner is recorded before sending so
     * repeat selections skip the request. External mode always sends, and visitedOwners is updated
     * later in the response.
     */
    public final void loadStoryPost () {
    	
    	try {
    		
    		if (isExternalSource || !visitedOwners.contains(currentStory.group.getBookingId())) {
	            
		    	if (!isExternalSource) visitedOwners.add(currentStory.group.getBookingId());
		    	
		    	((ImageLoader) MainActivity.services.requests).sendRequest(this, 127, false);
		    }
    	} catch (Throwable e) {
    		
    		CrashReporter.INSTANCE.reportSafely (e, true);
    	}
    }
    
    /**
     * Only the owner's own posts have viewer lists. The viewer is removed from the per-post list
     * filled by the load response, or, if that list is absent, from the post's own views array.
     * The result is written back to wherever it was read from.
     */
    public final void removeViewer (OrderItem2 viewer) {
    	
        try {
            
            if (isOwnPost(currentPost)) {
                
                boolean fromOrder = false;
                OrderItem2[] storyViewArray = viewersByPost != null ? viewersByPost.get(currentPost.getId ()) : null;
                
                if (storyViewArray == null) {
                		
                	fromOrder = true;
                	storyViewArray = currentPost.getViews();
                }
                
                if ((storyViewArray != null) && (storyViewArray.length > 0)) {

                    ArrayList views = new ArrayList();
                    
                    for (OrderItem2 gItem :storyViewArray) {
                        
                    	Long viewId = getStoryViewId(gItem);
                    	Long currentViewId = getStoryViewId(viewer);
                    	
                        // Entries whose id is null are always kept. Entries whose id equals the
                        // removed viewer's id are dropped, so a viewer listed twice disappears
                        // entirely.
                        if ((viewId == null) || !viewId.equals(currentViewId)) 
                        	views.add(gItem);
                    }
                    
                    // Writes back only when something was removed, so an unknown viewer leaves
                    // both stores untouched.
                    if (storyViewArray.length != views.size()) {
                        
                        OrderItem2[] orderItemsArray = (OrderItem2[]) views.toArray(new OrderItem2[views.size()]);
                        
                        if (fromOrder) 
                            currentPost.setViews(orderItemsArray);
                        else viewersByPost.put(currentPost.getId (), orderItemsArray);
                    }
                }
            }

        } catch (Exception e) {

            CrashReporter.INSTANCE.reportSafely (e, true);
            
            // Skips the counter refresh when the removal itself failed.
            return;
        }
        
        try {
        	
			// Refreshes the counters on the current page from the updated post, whether or not
			// anything was removed.
			pagerAdapter.bindCounts(pagerAdapter.findPageHolder(), currentPost);
			
        } catch (Exception e) {

            CrashReporter.INSTANCE.reportSafely (e, true);
        }        
    }
    
    /**
     * Blank text sends nothing. Otherwise the comment goes out as action type 2, the keyboard is
     * hidden and the field is emptied. A non-null callback is invoked from onPostExecute once the
     * reply arrives.
     */
    public final void sendComment(EditText commentField, CallbackDispatcher callback) {
    	
    	if (!AppUtils.isEmptyText(commentField.getText())) {
			
    		try {
    			
		    	sendAction(2, null, commentField.getText().toString(), callback);
		    	
		    	this.hideKeyboard(commentField);
		    	
		    	commentField.setText(null);
		    	
	            // play the message animation over the player
	            if (callback == null) showMediaPlayer((ViewGroup) currentPageView.findViewById(R.id.telbelor_player_layout_container));

    		} catch (Throwable e) {
    			
    			CrashReporter.INSTANCE.reportSafely (e, true);
    		}
    	} 
    }
    
    /**
     * Sizes the dialog as a bottom sheet: full screen width, 70% of the screen height, pushed down
     * by the remaining height. On a 1080x2000 screen it is 1080x1400 with y = 600. The dialog's
     * content view is given the same size.
     */
    public final void resizeDialog(View view) {
    		
    	try {
    	
    		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    	    
    	    Point size = AppUtils.getScreenSize(this);
    		    
    	    lp.height = Math.round(size.y * 0.7f);
    	    lp.width = size.x;
    	    
    	    lp.y = size.y - lp.height;
    	    
    	    dialog.getWindow().setAttributes(lp);
    	    
    	    view.getLayoutParams().width = lp.width;
    	    view.getLayoutParams().height = lp.height;
    	    
    	} catch (Exception e) {
    		
    		CrashReporter.INSTANCE.reportSafely(e, true);
    	}
    }
    
        
    /**
     * Every reaction, comment and settings change goes out as request 125. The button value
     * becomes the "type" in onPreExecute and is read back from response args[0] in onPostExecute,
     * which also receives the reaction, comment and callback as args 1 to 3.
     */
    public final void sendAction (int button, String reaction, String comment, CallbackDispatcher callback) {
    	
        try {
            
        	((ImageLoader) MainActivity.services.requests).sendRequest(StoryActivity.this, 125, false, button, reaction, comment, callback);
            
        } catch (Throwable e) {
        	
            CrashReporter.INSTANCE.reportSafely (e, true);
        }
    }
    

	/**
	 * Called on page changes. A call for the page already current does nothing, so repeated
	 * callbacks do not restart the group. A new page updates currentPageView, preloads its
	 * neighbours and selects its group with the video load.
	 */
	public final synchronized void setCurrentPage (int currentPage) {
		
	    try {
			
			if (this.currentPage != currentPage) {
				
				this.currentPage = currentPage;
			    currentPageView = pagerAdapter.viewPager.findViewWithTag("page_" + this.currentPage);
			    
				pagerAdapter.preloadAdjacent (currentPage);
				selectStory(currentPage,  true);
			}
		} catch (Exception e) {
			
			CrashReporter.INSTANCE.reportSafely(e, true);
		}
	}
   
	
    /**
     * The dialog is created even when the activity is finishing, but it is only shown and resized
     * while the activity is alive. Clearing the not-focusable flags lets the soft keyboard open
     * for input fields inside the dialog.
     */
    public final void showDialog(View dialogView) {
    
    	try {
    		
			final AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.RoundedDialogNoTitleFullWidth);
			alert.setView(dialogView);		
			dialog = alert.create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			if (!isFinishing ()) {
			
			    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);	    		
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				dialog.show();
				
				resizeDialog(dialogView);
			}
			
			// The follow-up task is posted to the view's queue, so it runs after the view has been
			// laid out.
			dialogView.post(new UiUpdateTask(this, dialogView, 3));
			
    	} catch (Exception e) {
    		
    		CrashReporter.INSTANCE.reportSafely(e, true);
    	}
    }
    
    /**
     * The viewer panel is built once and reused. Each call creates a new view for the requested
     * type from the current post and owner, and shows it in a dialog.
     */
    public final void showViewers(int type) {
    	
    	try {
    		
    		if (viewersPanel == null) viewersPanel = new StoryController(this);
    		
    		View dialogView = viewersPanel.createVisitorView(type, currentPost, currentStory.group.getBookingId());
    		
    		AppUtils.getStringRes(R.string.broadcast_viewers_title);
    		
    		showDialog(dialogView);
    		
    	} catch (Exception e) {
    		
    		CrashReporter.INSTANCE.reportSafely(e, true);
    	}
    }
    
    @Override
	public final void onHideKeyboard() {

		adjustForKeyboardLayout(0);
	}

	@Override
	public final void onShowKeyboard(int keyboardHeight) {
		
		adjustForKeyboardLayout(keyboardHeight);
	}
	
	/**
	 * Rebuilds the progress bar so that post inc is the active one. All segments are first reset
	 * to grey and their animations cancelled with listeners removed, so no stale completion fires.
	 * Then segments before inc are filled white and inc's segment fades in. For inc = 2, segments
	 * 0 and 1 end up filled. Nothing happens when inc is not below the post count.
	 */
	public final void adjustForKeyboard (int inc) {
		
		if (progressView != null && inc < currentStory.stories.size()) {
			
			progressView.setVisibility(View.VISIBLE);
			progressView.reset();
			
			// clear all segments
			try {
				
				// Each segment is handled inside its own try, so one broken segment does not stop
				// the rest from resetting.
				for (AnimatedFrameLayout segment : (ArrayList<AnimatedFrameLayout>) progressView.progressBars) {
					
					View bar = segment.hiddenView;
					
					try {
						
						bar.setBackgroundResource(R.color.coolGrayColor);
						bar.setVisibility(View.VISIBLE);
						
						Animation animation = segment.animation;
						
						if (animation != null) {
							
							animation.setAnimationListener(null);
							segment.animation.cancel();
						}
					} catch (Exception e) {
						
						CrashReporter.INSTANCE.reportSafely(e, true);
					}
				}
			} catch (Exception e) {
				
				CrashReporter.INSTANCE.reportSafely(e, true);
			}
			
			// fill the segments before the current one and start the current one
			if (inc >= 0) {
				
				ArrayList segments = progressView.progressBars;
				
				try {
					
					if (inc < segments.size()) {
						
						for (int i = 0; i < inc; i++) {
							
							AnimatedFrameLayout segment = (AnimatedFrameLayout) segments.get(i);
							View bar = segment.hiddenView;
							
							try {
								
								bar.setBackgroundResource(R.color.nearWhite);
								bar.setVisibility(View.VISIBLE);
								
								Animation animation = segment.animation;
								
								if (animation != null) {
									
									animation.setAnimationListener(null);
									segment.animation.cancel();
								}
							} catch (Exception e) {
								
								CrashReporter.INSTANCE.reportSafely(e, true);
							}
						}
						
						((AnimatedFrameLayout) segments.get(inc)).fadeIn();
					}
				} catch (Exception e) {
					
					CrashReporter.INSTANCE.reportSafely(e, true);
				}
			}
		}
	}
    
    /**
     * Places the single shared player view inside the current page's video holder at child index
     * 0, so other page views draw over it. If the player is still attached to another page, it is
     * detached from there first, because a view can have only one parent.
     */
    public final void attachVideoHolder() {
    	
    	try {
        
	    	attachKeyboardListeners(R.id.story_view_pager);
	    	
    		// With false the builder never stops early, so this is the full list of progress items
    		// for the group.
    		ArrayList items = buildProgressItems (currentStory, false);
    		
	        if (currentPost.isVideo()) {
	        	
	        	ViewGroup holder = (ViewGroup) currentPageView.findViewById(R.id.telbelor_video_holder);
	            ViewGroup rootView = (ViewGroup) pagerAdapter.getPlayerView().getParent();

	            
	            if (rootView == null) holder.addView(pagerAdapter.getPlayerView(), 0);
	            else if (!holder.equals(rootView)) {
	            	
	            	rootView.removeView (pagerAdapter.getPlayerView());
	            	holder.addView(pagerAdapter.getPlayerView(), 0);
	            }
	        }
	        // Binds the controller to the page even for image posts, starting at currentIndex.
	        storyController.bind(currentPageView, items, currentIndex);
	        
    	} catch (Exception e) {

            CrashReporter.INSTANCE.reportSafely (e, true);
        }    
    }

 
	/**
	 * Clears the like icon first, then sets it again when a viewer entry for this post has a
	 * non-empty reaction. The local reacted store is consulted only when the viewer list is
	 * missing or empty.
	 */
	public final void updateReactionState (StoryViewHolder viewHolder, final Order msgStory) {
		
        this.pagerAdapter.updateLikeIcon(viewHolder, false);
        
		if ((storyViewers != null) && (storyViewers.length > 0)) {

	        for (OrderItem2 storyView : storyViewers) {
	        	
	            if (storyView.getStoryPostId().equals(msgStory.getId()) && !AppUtils.isEmptyString(storyView.getReaction())) {
	            	
		            this.pagerAdapter.updateLikeIcon(viewHolder, true);
		            break;
	            }
	        }
	        
		} else if (PrefsManager.getInstance().storyStore.isStoryReacted (msgStory.getId ())) {

            this.pagerAdapter.updateLikeIcon(viewHolder, true);
		}
	}
    

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        
        try {
            
            if (item.getItemId() == android.R.id.home) this.finish();
            
            return super.onOptionsItemSelected(item);

        } catch (Throwable e) {

            CrashReporter.INSTANCE.reportSafely (e, true);
            
            // Reports the event as handled when the default handling throws.
            return true;
        }
    }


	@Override
	public final void onPostExecute(MainActivity MainActivity, int action, ServerResponse response)
			throws JSONException {
		
		// Only successful replies change state. The callback block at the end is checked
		// separately, whenever a reply exists.
		if (response != null) {
			
			if (response.isSuccess()) {
				
				if (action == 130) {
					
					if (response.isSuccess()) {
						
						// Action 130 reports the media's file length. A numeric length is recorded
						// on the player under the same URI buildMediaUri gives the current post,
						// for example "1048576" becomes 1048576L.
						Object data = response.getData().get("data");
						
						if ((data != null) && (data instanceof JSONObject)) {
							
							JSONObject jsonData = (JSONObject) data;
							
							if (!jsonData.isNull("fileLength")) {
								
								String fileSize = jsonData.getString("fileLength");
								
								if (AppUtils.isNumeric(fileSize)) {
									
									String dataSource = buildMediaUri(currentPost).toString();
									
									storyController.player.setMediaSize(dataSource, Long.parseLong(fileSize));
								}
							}
						}
					}
					
				} else if (action == 125) {

					// args[0] is the type that sendAction passed in as button. Type 4 carries the
					// settings draft in args[1]; the other types carry the reaction and the
					// comment.
					int type = Integer.parseInt(response.getArgs ()[0].toString());
													
					if (type == 4) {
						
						StoryDraft story = (StoryDraft) response.getArgs ()[1];
						
						boolean enabledState = currentPost.isAllowScreenshot();
						
	                    // Copies the confirmed settings into the current post. The secure window
	                    // flag is flipped only when the screenshot permission actually changed,
	                    // and is set when screenshots are no longer allowed.
	                    ImageLoader.getInstance ().syncMediaInfoData (currentPost, story);
			    		
	                    if (story.isEdited != enabledState)
	                    	CallbackTask.getInstance().setSecureFlag(this, !currentPost.isAllowScreenshot());
	                    
				       	showMsg(AppUtils.getStringRes(R.string.story_settings_result));
				       	
					} else {
						
						String reaction = (String) response.getArgs ()[1];
													
						String comment = (String) response.getArgs ()[2];
						
						if (type == 1) {
							
			        		// A non-empty reaction counts up and an empty one counts down, clamped
			        		// at 0. Removing a reaction from a post at 0 stays at 0.
			        		currentPost.setReactionCount((currentPost.getReactionCount() + (!AppUtils.isEmptyString(reaction) ? 1 : -1)));
					    	if (currentPost.getReactionCount() < 0) currentPost.setReactionCount(0);
					    	
					    	PrefsManager.getInstance().storyStore.reactToStory(currentPost.getId(), AppUtils.isEmptyString(reaction));
					    	// the viewer list decides the heart (updateReactionState): it gets the reaction too, in an
					    	// entry of its own for a post it has none for (it came before this post was seen)
					    	boolean listed = false;
					    	if (storyViewers != null)
					    		for (OrderItem2 storyView : storyViewers) if (storyView.getStoryPostId().equals(currentPost.getId())) { storyView.setReaction(reaction); listed = true; }
					    	if ((storyViewers != null) && !listed) {
					    		storyViewers = Arrays.copyOf(storyViewers, storyViewers.length + 1);
					    		storyViewers[storyViewers.length - 1] = new OrderItem2();
					    		storyViewers[storyViewers.length - 1].setProductId(currentPost.getId());
					    		storyViewers[storyViewers.length - 1].setReaction(reaction);
					    	}
					            	
						} else if (type == 2) {
							
							// Same rule for comments: a non-empty comment adds one and the count
							// never drops below 0. The new value is written straight to the page's
							// counter.
							currentPost.setCommentCount((currentPost.getCommentCount() + (!AppUtils.isEmptyString(comment) ? 1 : -1)));
	        				if (currentPost.getCommentCount() < 0) currentPost.setCommentCount(0);
	        				
	        				TextView view = (TextView) currentPageView.findViewById(R.id.story_viewer_comment_count);
	        				
	        				view.setText(String.valueOf(currentPost.getCommentCount()));
						}

			        	// Any reaction or comment also marks the post as seen, both in memory and
			        	// in the local store. A viewer's first interaction with someone else's
			        	// post adds one to its view count.
			        	if (!currentPost.isSeen()) {
			        		
			        		currentPost.setSeen(true); 
	        				PrefsManager.getInstance().storyStore.markStorySeen (currentPost.getId ());
	        				
	        				if (!isOwnStory) currentPost.setViewCount(currentPost.getViewCount() + 1);
			        	}
			        	

	                    pagerAdapter.bindCounts(pagerAdapter.findPageHolder(), currentPost);

					}
					
				} else if (action == 127) {
					
					// Action 127 carries the posts in storyPostList, plus the owner's viewer map
					// and the viewer's own view list.
					Object data = response.getData().get("data");
					
			    	TreeMap map = jsonToTreeMap(data);
			    	
			    	if (map != null) {
			    		
			    		JSONArray array = (JSONArray) map.get("storyPostList");

			    		if (array != null) {

			            	JSONObject obj = new JSONObject ();
				    		obj.put("data", array);
				    		
			    			Order[] posts = app.security.AppUtils.parseStories (obj);
			    			
			    			if ((posts != null) && (posts.length > 0)) {
			    				
			    				// In external mode no group exists yet, so one is created for the
			    				// owner of the first returned post.
			    				if (this.currentStory == null) {
			    					
			    					BookingSummary owner = posts[0].getOwner();
			    					
			    					currentStory = StoryCache.getInstance().newMicroStory(owner);
			    				}
			    				
	        					isOwnStory = SessionState.DEFAULT.account.getAccountId ().equals (posts[0].getProfileId());
	        					
	                            if (this.currentStory.stories == null) this.currentStory.stories = new CopyOnWriteArrayList ();
			    				
	                            // replace a post already in the group, otherwise add it if it belongs to the group's owner
	                            for (Order post : posts) {
				    				
	                            	// Each returned post either replaces the post with the same id
	                            	// at the same position, keeping its seen flag and, if missing,
	                            	// its owner, or is appended when it belongs to the group's
	                            	// owner. Posts from other owners are dropped.
	                            	int position = -1;
	                            	
			    					int i = 0;
			    					
			    					for (Order story : this.currentStory.stories) {
			    						
					                    if (post.getId ().equals (story.getId ())) {
					                        
			    							position = i;
					                        break;
			    						}
			    						
			    						i++;
			    					}
			    					
			    		            if (position != -1) {
			    		                
			    		            	post.setSeen(this.currentStory.stories.get(position).isSeen());
			    		            	if (post.getOwner() == null) post.setOwner(this.currentStory.stories.get(position).getOwner());
			    		            	
			    		            	this.currentStory.stories.remove(position);
			    	                    this.currentStory.stories.add(position, post);
			    		                
			    		            } else if ((this.currentStory.group != null) && this.currentStory.group.getBookingId().equals(post.getProfileId())) 
			    		            		this.currentStory.stories.add(post);
			    				}
			    			}
			    			
			                // On a fresh load the first unseen post becomes current. After a group
			                // switch, selectStory has already chosen it.
			                if (!this.isSwitchingPerson) {
		                		
		                		this.currentIndex = getFirstUnseenIndex();
		                		
		                		this.currentPost = this.currentStory.stories.get(currentIndex);
			                }
			            }
			    	
		                // Finishes an external load: posts are marked complete, the group's loaded
		                // flag and the external mode are cleared, and the pending ids are dropped.
		                // The pager is then built, or refreshed and moved to this group's
		                // position.
		                if (isExternalSource) {
		                	
		                	StoryUpdates.getInstance().setContentModified(false);
		                	
		        			for (Order story : this.currentStory.stories) story.setIncomplete(false);
					    	
		        			this.currentStory.loaded = false;
		        			this.isExternalSource = false;
		        			
		        			pendingStoryIds.clear();
		        			
		        			if (!visitedOwners.contains(currentStory.group.getBookingId())) visitedOwners.add(currentStory.group.getBookingId());
		                    
		                    if (pagerAdapter == null) setupPager();
		                    else {
		                    	
		                    	pagerAdapter.stories = buildStoryList();
		                    	pagerAdapter.notifyDataSetChanged();
		                    	
		                        selectStory(getPersonIndex(), false);
		                    }
		                }
				    	
						// Owners get a viewer list for each post. The map's keys are post ids as
						// strings and are parsed to Long for viewersByPost.
						if (this.isOwnStory) {
							
							try {
								
					            TreeMap viewMap = jsonToTreeMap(map.get("ownerViewMap"));
						        
					            if (viewMap != null) {
					            
		                            String postId;
		                            
					            	for (Iterator postIds = viewMap.keySet().iterator(); postIds.hasNext();) {
						                
						            	postId = (String) postIds.next();
						            	
				                        JSONObject obj = new JSONObject ();
					                    obj.put("data", viewMap.get(postId));
					                    
							            OrderItem2[] views = app.security.AppUtils.parseStoryComments (obj);
						            
							            viewersByPost.put(Long.parseLong(postId), views);
					            	}
					            }
					            
							} catch (Exception e) {
			    	    		
			    	    		CrashReporter.INSTANCE.reportSafely(e, true);
			    	    	}
						}

			            Object storyViewList = map.get("storyViewList");
			            
			            if (storyViewList != null) {
			            	
	                        JSONObject obj = new JSONObject ();
		                    obj.put("data", storyViewList);
		                    
		               		// The reply's view list is stored for the like icon, and each post
		               		// listed in it is marked seen locally.
		               		this.storyViewers = app.security.AppUtils.parseStoryComments (obj);
				    		
		               		if ((storyViewers != null) && (storyViewers.length > 0))
		               			for (OrderItem2 storyView : storyViewers) PrefsManager.getInstance().storyStore.markStorySeen (storyView.getStoryPostId());
			            }
						
						pagerAdapter.bindCounts(pagerAdapter.findPageHolder(), currentPost);
						
						// Loading a post also counts as seeing it, with the same one-time view
						// count as a reaction or comment.
						if (!currentPost.isSeen()) {
			        		
			        		currentPost.setSeen(true); 
	        				PrefsManager.getInstance().storyStore.markStorySeen (currentPost.getId ());
	        				
	        				if (!isOwnStory) currentPost.setViewCount(currentPost.getViewCount() + 1);
			        	}
			    	}
					
				} else if (action == 129) {
	
					// Action 129 removes the current post. The removed id and the source mode are
					// returned to the caller, and the activity closes.
					Intent resultIntent = new Intent();
			        resultIntent.putExtra("deletedStoryPostId", currentPost.getId ());
			        resultIntent.putExtra("source", source);
			        
  				    setResult(Activity.RESULT_OK, resultIntent);
  				    
			        this.finish();
				}
			}
		} 

		// Runs whenever a reply exists, even an unsuccessful one. For a type-2 comment that was
		// sent with a callback in args[3], the callback is told the request completed.
		if ((response != null) && (action == 125) && (Integer.parseInt(response.getArgs ()[0].toString()) == 2) && 
			(response.getArgs ().length > 3)) {
			
			AsyncCallback callback = (AsyncCallback) response.getArgs ()[3];
			
			if (callback != null) callback.onSuccesfull();
		}
		
	}
	

	@Override
	public final String onPreExecute (MainActivity MainActivity, int action, Object... params) {
		
		String url = null;
		
		if (action == 125) {
			
    		int type = Integer.parseInt(params[0].toString());
    		
			StringBuilder request = new StringBuilder();
			// The helper writes the save-data endpoint into the builder and then appends
			// "?profileId=", after which the owner, post id and type are added.
			androidx.datastore.preferences.protobuf.a_2.x(R.string.server_storypost_savedata, new Object[0], request, "?profileId=");
			request.append(currentPost.getProfileId())
					.append("&storyPostId=")
					.append(currentPost.getId())
					.append("&type=")
					.append(type);
			
			url = request.toString();
			
			if (type == 4) {
				
				StoryDraft story = (StoryDraft) params[1];
	            
	            // Lists are joined with commas and the trailing comma is removed. Images [1, 3]
	            // give "&shareTypes=1,3" and videos [7] give "&contacts=7". Empty or null lists
	            // add nothing.
	            if ((story.images != null) && (story.images.size() > 0)) {
	            	
	            	StringBuilder builder = new StringBuilder();
	                Iterator imgIterator = story.images.iterator();
	                
	                while (imgIterator.hasNext()) builder.append(((Integer) imgIterator.next()) + ",");
	                builder.deleteCharAt(builder.length() - 1);
	                
	                url += "&shareTypes=" + builder;
	            }
	            
	            if ((story.videos != null) && (story.videos.size() > 0)) {
	            	
	            	StringBuilder builder = new StringBuilder();
	                Iterator vidIterator = story.videos.iterator();
	                
	                while (vidIterator.hasNext()) builder.append(((Long) vidIterator.next()) + ",");
	                builder.deleteCharAt(builder.length() - 1);
	                
	                url += "&contacts=" + builder;
	            }

	            url += ("&allowScreenshot=" + story.isEdited);
	            url += ("&keepOnProfile=" + story.isPublic);
	            url += ("&commentType=" + story.revision);
	            
			} else {

	        	// Empty values are left out of the query. "&" in a comment becomes "^" so it
	        	// cannot split the query string; for example "a&b" is sent as "a^b".
	        	String reaction = !AppUtils.isEmptyText(params[1])? params[1].toString(): null; 
	            String comment = !AppUtils.isEmptyText(params[2])? params[2].toString(): null;
	        	
	            if (reaction != null) url += ("&reaction=" + reaction);
	            if (comment != null) url += ("&comment=" + comment.replace("&", "^"));	        		
			}
			
		} else if (action == 130) {
			
			url = StoryActions.buildVideoPublishUrl(currentPost != null ? currentPost.getFileId(): null, (String) params[0], false, null);
			
		} else if (action == 127) {
			
			url = AppUtils.getStringRes(R.string.server_storypost_loaddata);
			
			// External mode asks for the queued ids with loadType 0. Otherwise every post id in
			// the group is sent with the owner's id and loadType 1 for the viewer's own story or 2
			// for anyone else's. Ids 5 and 9 give "?profileId=...&storyPostIds=5,9&loadType=2".
			if (isExternalSource && (pendingStoryIds.size() > 0)) {
				
				StringBuilder builder = new StringBuilder();
		        Iterator it = pendingStoryIds.iterator();
		    
		        while (it.hasNext()) builder.append(((Long) it.next()) + ",");
		        builder.deleteCharAt(builder.length() - 1);
		    
		        url += ("?storyPostIds=" + builder.toString() + "&loadType=0");
			    
			} else {
				
				String prefix = "?profileId=" + currentStory.group.getBookingId() + "&storyPostIds=";
				
				StringBuilder builder = new StringBuilder();
		        
		        Iterator it = currentStory.stories.iterator();
		    
		        while (it.hasNext()) builder.append(((Order) it.next()).getId() + ",");
		        // The group must hold at least one post here; the trailing comma removal assumes
		        // the builder is not empty.
		        builder.deleteCharAt(builder.length() - 1);
		        
		        url += prefix + builder.toString();
		        
				if (isOwnStory) url = url + "&loadType=1";
				else url = url + "&loadType=2";
			}
			
			// Asks the server to record a visit only for unseen posts of other people, and only
			// when the visit setting is on.
			if (shouldMarkVisit()) url = url + "&visit=true";
			
		} else if (action == 129) {
			
			StringBuilder request = new StringBuilder();
			androidx.datastore.preferences.protobuf.a_2.x(R.string.server_storypost_removepost, new Object[0], request, "?storyPostId=");
			
			url = request.append(currentPost.getId ()).toString();
		}
		
		return url;
	}
	

	/**
	 * A positive height lifts the comment bar above the keyboard and shows the send button in
	 * place of the counters and forward icon. Zero puts everything back. The footer's original Y
	 * is stored in a view tag so it can be restored exactly, and the body's ABOVE rule is removed
	 * while the bar floats.
	 */
	public final void adjustForKeyboardLayout(int dimension) {
		
		try {
		
			Dialog dialog = this.dialog;
			
			// Skipped while a dialog is showing, because the keyboard then belongs to the dialog's
			// fields rather than the page.
			if ((dialog == null) || !dialog.isShowing()) {
				
				ViewGroup body = (ViewGroup) currentPageView.findViewById(R.id.telbelor_player_layout_container);
				ViewGroup footer = (ViewGroup) currentPageView.findViewById(R.id.story_bottom_bar);
				
				RelativeLayout.LayoutParams bBodyChange = (RelativeLayout.LayoutParams) body.getLayoutParams();
				RelativeLayout.LayoutParams bFooterChange = (RelativeLayout.LayoutParams) footer.getLayoutParams();
				
				EditText commentField = (EditText) currentPageView.findViewById(R.id.story_comment_edittext);
				ImageView sendComment = (ImageView) currentPageView.findViewById(R.id.story_comment_send);
				ImageView sendFwd = (ImageView) currentPageView.findViewById(R.id.story_forward_icon);
			
				if (dimension > 0) {
						
					bBodyChange.removeRule(RelativeLayout.ABOVE);
						
					footer.setTag(R.id.story_comment_edittext, footer.getY());
					
					// Shifting by the keyboard height moves the bar up by exactly that amount; a
					// footer at 1800 with a 700 px keyboard moves to 1100.
					footer.setY(footer.getY() - dimension);
						
					if (isOwnPost(currentPost)) currentPageView.findViewById(R.id.story_owner_view_layout).setVisibility(View.GONE);
					else {
						
						currentPageView.findViewById(R.id.story_like_layout).setVisibility(View.GONE);
						currentPageView.findViewById(R.id.story_view_layout).setVisibility(View.GONE);
						currentPageView.findViewById(R.id.story_viewer_comment_count).setVisibility(View.GONE);
					}
						
					sendFwd.setVisibility(View.GONE);
						
					commentField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
						
					sendComment.setVisibility(View.VISIBLE);
					sendComment.post(new UiUpdateTask(sendComment, commentField));
						
				} else {
					
					if (footer.getTag(R.id.story_comment_edittext) != null) 
						footer.setY(Float.valueOf(footer.getTag(R.id.story_comment_edittext).toString()));
					
					bBodyChange.addRule(RelativeLayout.ABOVE, R.id.story_bottom_bar);
						
					if (isOwnPost(currentPost)) currentPageView.findViewById(R.id.story_owner_view_layout).setVisibility(View.VISIBLE);
					else {
						
						currentPageView.findViewById(R.id.story_like_layout).setVisibility(View.VISIBLE);
						currentPageView.findViewById(R.id.story_view_layout).setVisibility(View.VISIBLE);
						currentPageView.findViewById(R.id.story_viewer_comment_count).setVisibility(View.VISIBLE);
					}
						
					sendFwd.setVisibility(View.VISIBLE);
						
					sendComment.setVisibility(View.GONE);
						
					commentField.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
						
					// Resting text is smaller on the owner's own post than on someone else's.
					if (isOwnPost(currentPost)) commentField.setTextSize(11f);
					else commentField.setTextSize(13f);
					
					commentField.setText(null);
					commentField.setHint(AppUtils.formatHint (18, AppUtils.getLocalizedString (this, R.string.comment_type_message), false));
					
					commentField.clearFocus();
				}
				
				body.setLayoutParams(bBodyChange);
				footer.setLayoutParams(bFooterChange);
			}
			
		} catch (Exception e) {
			
			CrashReporter.INSTANCE.reportSafely(e, true);
		}
	}
	
	
	/**
	 * Adds a container at 90% of the player area's size, centred horizontally, and plays the
	 * bundled "message.zip" animation in it with no delay. A 1000x1600 area gives a 900x1440
	 * container. The listener receives both views when the animation ends.
	 */
	public final void showMediaPlayer (ViewGroup dialogView) {
		
		try {
			
			RelativeLayout root = new RelativeLayout (this);
	        int inc = 0;
	        int width = Math.round(dialogView.getWidth() * 0.9F);
	        int height = Math.round(dialogView.getHeight() * 0.9F);
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
	        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        root.setLayoutParams(params);
	        dialogView.addView(root);
	        
	        AnimationParams animParams = AnimationParams.createCentered();
            animParams.activity = this;
            animParams.container = root;
            animParams.source = "message.zip";
            animParams.minWidth = width;
            animParams.minHeight = height;
            animParams.listener = new PermissionResultCallback (dialogView, root);
            animParams.delayMillis = (long) inc;
	        
	        AnimationLoader.INSTANCE.createView(animParams);
	        
		} catch(Exception e) {
			
			CrashReporter.INSTANCE.reportSafely(e, true);
		}
	}
	
	
	public final boolean shouldMarkVisit () {
		
		// True only when the post is unseen or unknown, the story is not the viewer's own, and
		// showing story visits is turned on.
		return (currentPost == null || !currentPost.isSeen()) && !isOwnStory && PrefsManager.getInstance().storyStore.isShowMyStoryVisits ();
	}
	
	
	/**
	 * Builds one progress item per post. Videos get their media URI and duration; images get the
	 * fixed value 10000. When the loop runs to the end, item is null and the full list is
	 * returned. With firsItemOnly set, the loop stops at the first unseen post, and only that
	 * post's item is returned in a new list.
	 */
	public final ArrayList buildProgressItems (StoryGroup currentStory, boolean firsItemOnly) {
		
		StoryItem item;
		
		ArrayList mediaList = new ArrayList ();
		int index = 0;
		Iterator it = currentStory.stories.iterator();
		
		while (true) {
			
			if (!it.hasNext ()) {
				
				item = null;
				break;
			}
			
			Order media = (Order) it.next();

			item = new StoryItem ();
			
			if (media.isVideo()) {
				
				item.uri = buildMediaUri (media);
				item.index = media.getDuration();
			
			} else item.index = 10000;
			
			item.listened = media.isVideo();

			item.url = StoryPagerAdapter.getImageUrl(media);
			item.id = media.getFileId();
			
			// In the people list the neighbours are the first posts of the adjacent groups;
			// otherwise they are the adjacent posts within this group.
			int position = usePeopleList ? getPersonIndex(): index;
			
			Order nextVideo = usePeopleList ? findAdjacentStory(position, true): findVideoPost(currentStory.stories, position, true);
			Order prevVideo = usePeopleList ? findAdjacentStory(position, false): findVideoPost(currentStory.stories, position, false);
			
			if (nextVideo != null) {
				
				item.durationMS = nextVideo.getFileId();
				buildMediaUri(nextVideo);
			}
			
			if (prevVideo != null) {
				
				prevVideo.getFileId();
				buildMediaUri(prevVideo);
			}
			
			mediaList.add (item);
			
			// stop at the first unseen story
			if (firsItemOnly && !media.isSeen()) break;
			
			index++;
		}
		
		if (item != null) {
			
			mediaList = new ArrayList ();
			mediaList.add (item);
		}
		
		return mediaList;
	}
	
	/**
	 * Like findVideoPost, but it checks only the first post of each neighbouring group, moving
	 * outward from storyIndex in the list from getStoryList. It returns null when no such group
	 * starts with a video.
	 */
	public final Order findAdjacentStory(int storyIndex, boolean forward) {
		
		Order video = null;
		int high = storyIndex + 1, low = storyIndex - 1;
		
    	if (getStoryList() != null) {
    	
	    	if (forward) {
	    	
		    	while (high < getStoryList().size()) {
		    		
		            if (((StoryGroup) getStoryList().get(high)).stories.get(0).isVideo()) {
		            	
		            	video = ((StoryGroup) getStoryList().get(high)).stories.get(0);
		            	break;
		            }
		            
		            high++;
		    	}
	    	} else {
	    		
	    		while (low >= 0) {
		    		
		            if (((StoryGroup) getStoryList().get(low)).stories.get(0).isVideo()) {
		            	
		            	video = ((StoryGroup) getStoryList().get(low)).stories.get(0);
		            	break;
		            }
		            
		            low--;
		    	}
	    	}
    	}
    	
    	return video;
    }
    
	/**
	 * Rebuilds the progress segments only when the item list differs from the one stored in the
	 * view's tag. Each segment's duration is the item's index value, so a video of 15000 and an
	 * image give durations 15000 and 10000.
	 */
	public final void setStories (ArrayList storyList) {
		
    	progressView = (StoriesProgressView) currentPageView.findViewById(R.id.story_progress_view);
    	
    	if (!storyList.equals(progressView.getTag())) {
    	   
	    	final long [] durations = new long [storyList.size()];
	    	
	    	int i = 0;
	    	
	    	for (Iterator it = storyList.iterator(); it.hasNext();) {
	    		
	    		long duration = ((StoryItem) it.next()).index;
	    		
	    		durations [i] = duration;
	    		
	    		i++;
	    	}
	    	
	    	progressView.setTag(storyList);
	       	progressView.setStoriesCountWithDurations (durations);
    	}
	}

    /**
     * Reuses the adapter if it exists, otherwise creates it with a copied list. The pager is
     * vertical for the people list and horizontal otherwise, and keeps one page on each side
     * alive. It then jumps without animation to the current group's position; pendingScroll tells
     * the adapter this move came from code.
     */
    public final void setupPager() {
    	
        ViewPager2 viewPager  = (ViewPager2) findViewById(R.id.story_view_pager);
    	int index = getPersonIndex();
    	
    	if (pagerAdapter == null) {
	
	        viewPager.setOffscreenPageLimit(1);
	
	        pagerAdapter = new StoryPagerAdapter(MainActivity, this, viewPager, buildStoryList(), index);
	        viewPager.setAdapter(pagerAdapter);
	        
	        viewPager.setOrientation(usePeopleList ? 
	        						 ViewPager2.ORIENTATION_VERTICAL :
	        						 ViewPager2.ORIENTATION_HORIZONTAL);
	
	        viewPager.registerOnPageChangeCallback(new StoryPageChangeCallback(this));
	        
    	} else pagerAdapter.notifyDataSetChanged();
    	
	        pagerAdapter.currentPage = index;
	        pagerAdapter.pendingScroll = true;
	        pagerAdapter.viewPager.setCurrentItem(index, false);
    }

    /**
     * Sets currentStory from the list at index, or keeps the single group. A group whose loaded
     * flag is set is switched to external mode, and its incomplete post ids are queued so the next
     * load fetches them. Any other group starts at its first unseen post and has the controller
     * rebound before the optional load.
     */
    public final void selectStory(final int index, boolean initVideo) {
    	
    	try {
    		
    		isSwitchingPerson = false;
            currentMedia = null;
            
   	     	if (useStoryList || usePeopleList)
   	     		currentStory = (StoryGroup) getStoryList().get(index);
   	     	
   	     	if (currentStory.loaded) {
   	     		
   	     		isExternalSource = true;
   	     		
    	    	for (Order post : currentStory.stories) {
    	    	
    	    		if (post.isIncomplete()) pendingStoryIds.add(post.getId());
    	    	}
    	    	
   	     	} else {
   	     		
   	     		currentIndex = getFirstUnseenIndex();
				currentPost = currentStory.stories.get(currentIndex);
				
				isSwitchingPerson = true;
				
				initController();
   	     	}
   	     	
            if (initVideo) loadStoryPost();
            
    	} catch (Exception e) {
    		
    		CrashReporter.INSTANCE.reportSafely(e, true);
    	}
    }
}
