/*
 * Provides the main screen's shell: a navigation drawer, a toolbar, a bottom icon bar and a
 * container into which each section's view is swapped. onCreate inflates the layout and wires the
 * drawer, and loadNavigationView later fills the drawer header, replaces the toolbar and wires the
 * bottom bar, so it needs a logged-in user. Drawer items and bottom icons call section loaders,
 * while replaceContentView puts a section view in place and records its title resource in
 * activeMenuId. The bottom icons read activeMenuId to avoid reloading the section already shown.
 * Many steps reach the main activity through ActivityUtil, or the current one through
 * ActivityStateManager, rather than through this instance.
 */
package com.mobile.eris.activity;

import app.util.PurchaseCallback;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.alert.PhoneNotifier;
import com.mobile.eris.broadcast.BroadcastTabs;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.SettingsLoader;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.custom.CustomTabLayout;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.gift.GiftsLoader;
import com.mobile.eris.meeting.MeetingTabs;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Counter;
import com.mobile.eris.msg.MessageTabs;
import com.mobile.eris.msg.NotificationLoader;
import com.mobile.eris.profile.ProfileSearchTabs;
import com.mobile.eris.profile.VisitorsLoader;
import com.mobile.eris.test.BroadcastTesting;
import com.mobile.eris.travel.TravelTabs;

public class MainBaseActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener{
	
	Menu rightMenu;
	/**
	 * Title string resource of the section last put in place by replaceContentView, or -1 before
	 * any. The != checks in the bottom-bar handlers unbox it against the int R constants, so they
	 * compare values.
	 */
	public Integer activeMenuId = -1;
	
	public Integer getActiveMenuId() {
		return activeMenuId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and drawer wiring are set up only after the superclass has finished its own
		// onCreate.
		setBaseActivityView();
	}
	
	protected void setBaseActivityView() {
		
		try{
			// A failed inflation is only soft-handled here, so the lookups below still run; if the
			// views are then missing, the outer Throwable catch reports it instead of crashing
			// onCreate.
			try {
				this.setContentView(R.layout.activity_main);
			} catch (Exception ex) {
				ExceptionHandler.getInstance().handleSoft(ex);
			}
	        final NavigationView navigationView = findViewById(R.id.nav_view);
			navigationView.setNavigationItemSelectedListener(this);
	        DrawerLayout drawer = findViewById(R.id.drawer_layout);
	        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
	            @Override
	            public void onDrawerOpened(View drawerView) {}

	            @Override
	            public void onDrawerClosed(View drawerView) {}

	            @Override
	            public void onDrawerStateChanged(int newState) { }

	            @Override
	            public void onDrawerSlide(View drawerView, float slideOffset)
	            {
	                // Keep the drawer menu scrolled to the top while it slides
	                try {
	                    // Assumes the NavigationView's first child is a RecyclerView with a
	                    // LinearLayoutManager; if it is not, the cast or null failure is swallowed
	                    // and the drawer simply is not scrolled.
	                    RecyclerView drawerList = (RecyclerView) navigationView.getChildAt(0);
	                    LinearLayoutManager layoutManager = (LinearLayoutManager) drawerList.getLayoutManager();
	                    layoutManager.scrollToPosition(0);
	                } catch (Exception ex) { }
	            }
	        });
		}catch(Throwable e){
			ExceptionHandler.getInstance().handle(e);
		}
	}
	
	public CustomTabLayout loadCustomTablayout(){
		return findViewById(R.id.main_page_tabs);
	}

	/**
	 * The listener opens SearchSettingsActivity with the given value as the "searchType" extra;
	 * replaceContentView passes "search" or "travel".
	 */
	private View.OnClickListener getSearchSettingsListener(final String searchType){
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent activityIntent = new Intent(getApplicationContext(), SearchSettingsActivity.class);
				activityIntent.putExtra("searchType", searchType);
				startActivity(activityIntent);
			}
		};
		return listener;
	}

	/**
	 * Each call builds a new popup anchored on the given view and replaces that view's click
	 * listener, so repeated section switches do not stack popups.
	 */
	private void setLiveStreamMenuListener(final View menuLayout){
		final PopupMenu popup = new PopupMenu(this, menuLayout);
		popup.inflate(R.menu.livestreams_topright_menu);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.broadcast_group_joingroups){
					try {
						Intent activityIntent = new Intent(getApplicationContext(), GroupListActivity.class);
						startActivity(activityIntent);
					} catch (Exception e) {
						ExceptionHandler.getInstance().handle(e);
					}
				}
				// False is returned for every item, including the one handled, so the click is
				// reported as not consumed.
				return false;
			}
		});
		menuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popup.show();
			}
		});
	}
	
	/**
	 * Acts on the main activity's app bar, not necessarily this instance's. A zero top-and-bottom
	 * offset puts the bar back at its un-scrolled position, and a one-pixel nested pre-scroll with
	 * a throwaway consumed array is then passed to the behavior.
	 */
	public void resetScrolling()
	{
		if (ActivityUtil.getInstance().getMainActivity()!= null){
			AppBarLayout appLayout = ActivityUtil.getInstance().getMainActivity().findViewById(R.id.appbarLayout);
			if (appLayout != null) {
				CoordinatorLayout.LayoutParams lParams = (CoordinatorLayout.LayoutParams)appLayout.getLayoutParams();
				AppBarLayout.Behavior behavior = (AppBarLayout.Behavior)lParams.getBehavior();
				if (behavior != null) {
					behavior.setTopAndBottomOffset(0);
					behavior.onNestedPreScroll((CoordinatorLayout)appLayout.getParent(), appLayout, null, 0, 1, new int[2]);
				}
			}
		}
	}
	
	/**
	 * The toolbar message shortcut shows only while the bottom bar is GONE and the counter holds
	 * unread messages; in any other case, including a null counter or a null bar, it is hidden.
	 */
	private void showHideToolBarMsgLayout(View bottomBar){
		RelativeLayout msgLayout = findViewById(R.id.main_toolbar_msg_layout);
		if (bottomBar != null && bottomBar.getVisibility() == View.GONE && 
				UserData.getInstance().getCounter() != null && UserData.getInstance().getCounter().getMessageCount() > 0){
			msgLayout.setVisibility(View.VISIBLE);
			// The click listener is attached once, on the first time the shortcut becomes visible,
			// because this runs on every counter update.
			if (!msgLayout.hasOnClickListeners()) {
				msgLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MessageTabs.getInstance().loadMessageTabs(ActivityUtil.getInstance().getMainActivity(), 0);
					}
				});
			}
		}else{
			msgLayout.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Counts above 99 are clamped and two-digit values use a smaller font. For example, 7 shows
	 * "+7" at 10sp, 42 shows "+42" at 9sp, and 250 becomes "+99" at 9sp; zero or a negative count
	 * hides the badge.
	 */
	private void setBottomBarCounter(TextView textView, int counter){
		if (counter > 0) {
			textView.setVisibility(View.VISIBLE);
			if (counter > 99) { counter = 99; }
			textView.setText("+" + String.valueOf(counter));
			if (counter > 9) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9F);
			}else{
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10F);
			}
		}else{
			textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * counter must not be null, because it is read without a check. The message count is also
	 * passed to a LiveVideoBroadcastActivity left on the activity stack, so its controller can
	 * show it even though this screen is behind it.
	 */
	public void showNotificationIcons(Counter counter){
		LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) ActivityStateManager.getInstance().
				getActivityFromStack(LiveVideoBroadcastActivity.class);
		if (broadcastActivity != null){
			if (broadcastActivity.broadcastController != null)
				broadcastActivity.broadcastController.updateNewMessageCount(counter.getMessageCount());
		}
		
		View bottomBar = findViewById(R.id.main_bottom_bar);
		if (bottomBar !=null){
			TextView msgCounter = findViewById(R.id.main_bottom_msg_dot);
			TextView visitorCounter = findViewById(R.id.main_bottom_visitors_dot);
			
			setBottomBarCounter(msgCounter, counter.getMessageCount());
			setBottomBarCounter(visitorCounter, counter.getVisitorCount());
			
			showHideToolBarMsgLayout(bottomBar);
		}
	}
	
	/**
	 * Recursively walks the view tree and clears the adapter of every GridView. GridView is tested
	 * before ViewGroup, so a grid's own children are not walked.
	 */
	private void setAdapterNullForChilds(View view){
		if(view!=null){
			if(view instanceof GridView){
				((GridView) view).setAdapter(null);
			} else if(view instanceof ViewGroup){
				ViewGroup vg = (ViewGroup) view;
				for(int i=0; i<vg.getChildCount(); i++){
					setAdapterNullForChilds(vg.getChildAt(i));
				}
			}
		}
	}
	
	/**
	 * Works on the current activity from ActivityStateManager, applying the locale first, so
	 * StringUtil lookups below resolve in that locale. If the dynamic container is missing,
	 * nothing is swapped and only the garbage collector call runs.
	 */
	public void replaceContentView(View contentView, int menuId) {
		BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
		
		PurchaseCallback.applyLocale(currentActivity);
		ViewGroup viewGroup = currentActivity.findViewById(R.id.dynamic_content);
		
		if (viewGroup != null) {
			if (viewGroup.getChildCount()>0) {
				View currentView = viewGroup.getChildAt(0);
				// Only the first child is cleaned, matching the rule that the container holds one
				// section view at a time.
				setAdapterNullForChilds(currentView);
			}
				
			viewGroup.removeAllViews();
			// The topmost view of contentView's hierarchy is added, so the whole inflated section
			// goes in even if a nested view was passed.
			viewGroup.addView(contentView.getRootView());

			Toolbar toolbar = currentActivity.findViewById(R.id.main_toolbar);
			
			ImageView rightMenu = currentActivity.findViewById(R.id.main_toolbar_right_icon);
			// menuId chooses the right toolbar icon. Live streams gets a menu icon with a popup;
			// search and travels get a settings icon and visible tabs; every other section hides
			// both. The live streams branch leaves the tab layout's visibility as it was.
			if (menuId == R.string.left_menu_live_streams) {
				rightMenu.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu));
				rightMenu.setVisibility(View.VISIBLE);
				setLiveStreamMenuListener(rightMenu);
			} else if (menuId == R.string.left_menu_search || menuId == R.string.left_menu_travels){
				rightMenu.setImageDrawable(getResources().getDrawable(R.drawable.icon_settings));
				rightMenu.setVisibility(View.VISIBLE);
				// Maps the section to the searchType extra. For example,
				// R.string.left_menu_travels yields "travel".
				String searchType = menuId == R.string.left_menu_search ? "search" : "travel";
				rightMenu.setOnClickListener(getSearchSettingsListener(searchType));
				View tabLayout = currentActivity.findViewById(R.id.main_page_tabs);

				if (tabLayout != null) tabLayout.setVisibility(View.VISIBLE);
			} else {
				rightMenu.setVisibility(View.GONE);
				View tabLayout = currentActivity.findViewById(R.id.main_page_tabs);

				if (tabLayout != null) tabLayout.setVisibility(View.GONE);
			}

			// The same resource id serves as the recorded active section and as the toolbar title.
			activeMenuId = menuId;
			toolbar.setTitle(StringUtil.getString(menuId));
			
			DrawerLayout drawerView = currentActivity.findViewById(R.id.drawer_layout);
			if (drawerView != null) {
				// A new toggle is built on each swap because the toolbar instance may differ per
				// activity. setDrawerListener replaces only the listener previously set through
				// it, so the scroll-to-top listener added with addDrawerListener stays.
				ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerView, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
				drawerView.setDrawerListener(toggle);
				toggle.syncState();
			}

			// The app bar is reset after the new content is in place, so a collapsed bar from the
			// previous section does not carry over.
			resetScrolling();
		}
		
		CommonUtil.callGarbageCollector();
	}
	
	/**
	 * Returns 0 when the bar is absent, INVISIBLE or GONE; otherwise it returns the measured
	 * height, which is still 0 before the first layout pass.
	 */
	public int getBottomBarHeight(){
		int height = 0;
		View bottomBar = findViewById(R.id.main_bottom_bar);
		if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE){
			height = bottomBar.getHeight();
		}
		return height;
	}
	
	/**
	 * Returns early when there is no bottom bar, before touching clicked, so callers may pass a
	 * null lookup result. Otherwise clicked must be an ImageView whose parent is a RelativeLayout.
	 */
	protected void highlightClickedBottomIcon(View clicked){
		if (findViewById(R.id.main_bottom_bar) == null) return;
		ImageView search = findViewById(R.id.main_bottom_search);
		ImageView broadcast = findViewById(R.id.main_bottom_broadcast);
		ImageView msg = findViewById(R.id.main_bottom_msg);
		ImageView visitors = findViewById(R.id.main_bottom_visitors);
		ImageView settings = findViewById(R.id.main_bottom_settings);
		RelativeLayout searchLayout = findViewById(R.id.main_bottom_search_wrapper);
		RelativeLayout broadcastLayout = findViewById(R.id.main_bottom_broadcast_wrapper);
		RelativeLayout msgLayout = findViewById(R.id.main_bottom_msg_wrapper);
		RelativeLayout visitorsLayout = findViewById(R.id.main_bottom_visitors_wrapper);
		RelativeLayout settingsLayout = findViewById(R.id.main_bottom_settings_wrapper);
		
		// All five icons and wrappers are reset first, so exactly one icon ends up tinted and one
		// wrapper darkened.
		searchLayout.setBackgroundColor(Color.TRANSPARENT);
		search.setColorFilter(null);
		broadcastLayout.setBackgroundColor(Color.TRANSPARENT);
		broadcast.setColorFilter(null);
		visitorsLayout.setBackgroundColor(Color.TRANSPARENT);
		msg.setColorFilter(null);
		msgLayout.setBackgroundColor(Color.TRANSPARENT);
		visitors.setColorFilter(null);
		settingsLayout.setBackgroundColor(Color.TRANSPARENT);
		settings.setColorFilter(null);
		
		ImageView img = (ImageView) clicked;
		img.setColorFilter(getResources().getColor(R.color.material_colorPrimary), PorterDuff.Mode.MULTIPLY);
		RelativeLayout rLayout = (RelativeLayout)img.getParent();
		rLayout.setBackgroundColor(getResources().getColor(R.color.bottomBarDarker));
	}
	
	/**
	 * Each icon loads its section only when that section is not already active, but it always
	 * updates the highlight. A second tap therefore keeps the current view and its state.
	 */
	private void loadBottomBar(){
		View bottomBar = findViewById(R.id.main_bottom_bar);
		if (bottomBar != null){
			ImageView search = findViewById(R.id.main_bottom_search);
			ImageView broadcast = findViewById(R.id.main_bottom_broadcast);
			ImageView msg = findViewById(R.id.main_bottom_msg);
			ImageView visitors = findViewById(R.id.main_bottom_visitors);
			ImageView settings = findViewById(R.id.main_bottom_settings);
			
			search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (activeMenuId != R.string.left_menu_search) {
						ProfileSearchTabs.getInstance().loadSearchResults(ActivityUtil.getInstance().getMainActivity(), true);
					}
					highlightClickedBottomIcon(view);
				}
			});
			
			broadcast.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (activeMenuId != R.string.left_menu_live_streams) {
						BroadcastTabs.getInstance().loadResults(ActivityUtil.getInstance().getMainActivity());
					}
					highlightClickedBottomIcon(view);
				}
			});
			
			msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (activeMenuId != R.string.left_menu_messages) {
						MessageTabs.getInstance().loadMessageTabs(ActivityUtil.getInstance().getMainActivity(), 0);
					}
					highlightClickedBottomIcon(view);
				}
			});
			
			visitors.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (activeMenuId != R.string.left_menu_visitors) {
						try {
							VisitorsLoader visitorLoader = new VisitorsLoader();
							// The visitors loader is created fresh on each tap and uses the main
							// activity's client; a failure is reported and the highlight still
							// changes.
							visitorLoader.loadVisitors(ActivityUtil.getInstance().getMainActivity().getDelegator().getClient());
						} catch (Exception e) {
							ExceptionHandler.getInstance().handle(e);
						}
					}
					highlightClickedBottomIcon(view);
				}
			});
			
			settings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (activeMenuId != R.string.left_menu_settings) {
						try {
							SettingsLoader.getInstance().loadSettings();
						} catch (Exception e) {
							ExceptionHandler.getInstance().handle(e);
						}
					}
					highlightClickedBottomIcon(view);
				}
			});
			
			// Consume clicks on the bar itself
			bottomBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
				}
			});
		} 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept in rightMenu, and returning true lets the system display it.
		rightMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings action is consumed without doing anything.
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}
		// The home button first restores the main toolbar on the main activity, then still passes
		// the event on to the superclass.
		if (item.getItemId() == android.R.id.home){
			ActivityUtil.getInstance().getMainActivity().getDelegator().getToolBarManager().replaceToolBar(R.id.main_toolbar);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The dialog cannot be dismissed by tapping outside. Yes moves the task to the background
	 * before CommonUtil.closeApplication, and No only cancels the dialog.
	 */
	public void exitApp(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(StringUtil.getString(R.string.app_exit_title));
		builder.setMessage(StringUtil.getString(R.string.app_exit_message))
		       .setCancelable(false)
		       .setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   MainBaseActivity.this.moveTaskToBack(true); 
		        	   CommonUtil.closeApplication();
		           }
		       })
		       .setNegativeButton(StringUtil.getString(R.string.general_no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		
	    // Handle navigation view item clicks here.
		try{
			// Items are handled only while a user is loaded; without one, the tap instead triggers
			// the main activity's session check. In both cases the drawer is then closed.
			if (UserData.getInstance().getUser() != null){
			    int id = item.getItemId();
			    
			    ImageView search = findViewById(R.id.main_bottom_search);
				ImageView broadcast = findViewById(R.id.main_bottom_broadcast);
				ImageView msg = findViewById(R.id.main_bottom_msg);
				ImageView visitors = findViewById(R.id.main_bottom_visitors);
				ImageView settings = findViewById(R.id.main_bottom_settings);

			    // Only items that have a matching bottom icon (live streams, messages, search,
			    // visitors, settings) change the highlight; the others leave the previous icon
			    // highlighted.
			    if (id == R.id.nav_live_streams) {
			    	BroadcastTabs.getInstance().loadResults(ActivityUtil.getInstance().getMainActivity());
					highlightClickedBottomIcon(broadcast);
			    } else if(id == R.id.nav_messages){
			    	MessageTabs.getInstance().loadMessageTabs(ActivityUtil.getInstance().getMainActivity(), 0);
					highlightClickedBottomIcon(msg);
			    } else if(id == R.id.nav_group_messages){

					Intent activityIntent = new Intent(getApplicationContext(), GroupListActivity.class);
					// The group list is opened for the current user's own groups, marked by the
					// USER_GROUPS extra set to the string "true".
					activityIntent.putExtra(GlobalParams.PROFILE_ID, UserData.getInstance().getUser().getId());
					activityIntent.putExtra(GlobalParams.USER_GROUPS, "true");
					startActivity(activityIntent);

				}
			    else if(id == R.id.nav_favorites){
			    	
			    	// Favorites reuse the message tabs, opened at tab index 3 instead of 0.
			    	MessageTabs.getInstance().loadMessageTabs(ActivityUtil.getInstance().getMainActivity(), 3);
					
			    } else if (id == R.id.nav_search){
			    	ProfileSearchTabs.getInstance().loadSearchResults(ActivityUtil.getInstance().getMainActivity(), true);
					highlightClickedBottomIcon(search);
			    } else if (id == R.id.nav_photos){
					Intent activityIntent = new Intent(this, PhotoStackActivity.class);
					startActivity(activityIntent);
			    } else if (id == R.id.nav_travels){
			    	TravelTabs.getInstance().loadTravelTabs(ActivityUtil.getInstance().getMainActivity(), true);
					
			    } else if (id == R.id.nav_meetings) {
			    	MeetingTabs.getInstance().loadMeetingTabs(ActivityUtil.getInstance().getMainActivity());
					
			    } else if(id == R.id.nav_gifts){
			    	GiftsLoader giftsLoader = new GiftsLoader();
					giftsLoader.loadGifts();
					
			    } else if(id == R.id.nav_visitors){
			    	VisitorsLoader visitorLoader = new VisitorsLoader();
			    	visitorLoader.loadVisitors(ActivityUtil.getInstance().getMainActivity().getDelegator().getClient());
					highlightClickedBottomIcon(visitors);

		    	} else if(id == R.id.nav_notifications){
			    	NotificationLoader notificationLoader = new NotificationLoader();
			    	notificationLoader.loadNotifications(ActivityUtil.getInstance().getMainActivity().getDelegator().getClient());

			    } else if(id == R.id.nav_settings){
			    	SettingsLoader.getInstance().loadSettings();
					highlightClickedBottomIcon(settings);
					
			    } else if (id == R.id.nav_help){
			    	Intent activityIntent = new Intent(this, ChatActivity.class);
			    	// The server's admin user is placed in the shared global params under PERSON
			    	// before ChatActivity starts, so the chat opens with that user.
			    	ActivityUtil.getInstance().getGlobalParams().put(GlobalParams.PERSON, UserData.getInstance().getServer().getAdminUser());
					startActivity(activityIntent);
					
			    } else if (id == R.id.nav_test){
					BroadcastTesting.getInstance().startTesting();
					
			    } else if(id == R.id.nav_logout){
					ActivityUtil.getInstance().getMainActivity().getDelegator().getSessionManager().forceSessionTimeout();
					
			    } else if (id == R.id.nav_shutdown){
					exitApp();
					
			    }
			} else if (ActivityUtil.getInstance().getMainActivity() != null){
				 ActivityUtil.getInstance().getMainActivity().checkSessionActive();
			}
	    
		    DrawerLayout drawer = findViewById(R.id.drawer_layout);
			drawer.closeDrawer(GravityCompat.START);
		}catch(Throwable e){
			ExceptionHandler.getInstance().handle(e);
		}
		// True is returned even when handling threw, so the item is still shown as selected.
		return true;
	}

	/**
	 * Opens the signed-in user's own profile; a user must be loaded at click time because
	 * getUser() is dereferenced.
	 */
	View.OnClickListener viewUserProfileListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent activityIntent = new Intent(getApplicationContext(), ProfileActivity.class);
			activityIntent.putExtra(GlobalParams.PROFILE_ID, UserData.getInstance().getUser().getId());
			startActivity(activityIntent);
		}
	};
	
	/**
	 * Timers are stopped and their reference cleared only if they exist. The user and counter are
	 * then cleared, the main activity's web socket is disconnected and every phone notification is
	 * cancelled. Exceptions from these steps reach the caller.
	 */
	public void destroySession() throws Exception{
		if (ActivityUtil.getInstance().getMainActivity().getDelegator().getTimers() != null) {
			ActivityUtil.getInstance().getMainActivity().getDelegator().getTimers().stopTimers();
			ActivityUtil.getInstance().getMainActivity().getDelegator().setTimers(null);
		}
		
		UserData.getInstance().setUser(null);
		UserData.getInstance().setCounter(null);
		ActivityUtil.getInstance().getMainActivity().getWebSocket().disconnect();
		PhoneNotifier.getInstance().cancelAll(this);
	}

	public void loadNavigationUserProfileImage(final boolean refresh){

		try {
			NavigationView navigationView = findViewById(R.id.nav_view);
			// The header's profile image is an ImageViewObserver; it gets an empty bitmap
			// callback, and the image is downloaded into it with the "smallImage=true" and
			// "circle" arguments.
			ImageViewObserver navImageObserver = navigationView.getHeaderView(0).findViewById(R.id.navProfileImageView);
			navImageObserver.setImageChangeListener(new BitmapCallback() {

				@Override
				public void onBitmapReady(Bitmap bitmap) {
				}
			});

			ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().downloadImage(UserData.getInstance().getUser(), "smallImage=true", navImageObserver, "circle");
			// Tapping the header image opens the user's own profile through
			// viewUserProfileListener.
			navImageObserver.setOnClickListener(viewUserProfileListener);
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}
	
	/**
	 * If the drawer view is missing, the base layout is set up again before the header is read.
	 * The user must be loaded, because its name, age and VIP flag are read without checks.
	 */
	public void loadNavigationView() throws Exception{
        NavigationView navigationView = findViewById(R.id.nav_view);
		
		if (navigationView == null){
			setBaseActivityView();
			navigationView = findViewById(R.id.nav_view);
		}
		View headerView = navigationView.getHeaderView(0);
		LinearLayout usedEditCont = headerView.findViewById(R.id.usedEditContainer);
		ImageView editImageView = headerView.findViewById(R.id.userImageEdit);
		TextView profName = headerView.findViewById(R.id.userProfileName);
		LinearLayout vipLayout = headerView.findViewById(R.id.userVipLayout);
		TextView vipUpgradeText = headerView.findViewById(R.id.vip_upgrade_text);
		
		loadNavigationUserProfileImage(false);
		String name = UserData.getInstance().getUser().getName();
		// Long names are cut to their first 15 characters plus a dot. For example, a 20-character
		// name shows as 15 characters, ".", then ", " and the age.
		if (name != null && name.length() > 15)
			name = name.substring(0, 15) + ".";
		profName.setText(name+ ", " + UserData.getInstance().getUser().getAge());
		usedEditCont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent activityIntent = new Intent(getApplicationContext(), UpdateUserActivity.class);
				// The header text opens UpdateUserActivity on the profile tab, while the edit
				// image below opens it on the photos tab.
				activityIntent.putExtra("activeTabIndex", SettingsLoader.profileTabIndex);
				startActivity(activityIntent);
				
			}
		});

		editImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent activityIntent = new Intent(getApplicationContext(), UpdateUserActivity.class);
				activityIntent.putExtra("activeTabIndex", SettingsLoader.photosTabIndex);
				startActivity(activityIntent);
			}
		});

		vipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent activityIntent = new Intent(getApplicationContext(), VipActivity.class);
				startActivity(activityIntent);
			}
		});
		// The upgrade prompt is hidden for VIP members; this method never makes it visible again.
		if (UserData.getInstance().getUser().isVipMember()) vipUpgradeText.setVisibility(View.GONE);
		// The main toolbar is restored before the bottom bar is wired, and the bottom bar comes
		// last so its handlers are set once the header is ready.
		ActivityUtil.getInstance().getMainActivity().getDelegator().getToolBarManager().replaceToolBar(R.id.main_toolbar);
		
		loadBottomBar();
	}
}
