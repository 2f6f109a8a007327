/*
 * Shows a swipeable pager of profiles that starts with the one whose id arrives in the PROFILE_ID
 * extra. The rest follow in the order of the cached "ALL_PEOPLE" list. onCreate closes at once
 * when that id is the signed-in user's, fixes the page size, then loadProfiles builds the id order
 * and the pager. The profile field holds the current OtherProfilePage; its ChatInputPanel helper
 * receives keyboard events, back presses and most activity results. Menu actions go to
 * ProfileActions with a ProfileActionCallback whose number tells block (0), unblock (1), follow
 * (2) and unfollow (3) apart.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.base2.SessionState;
import app.storage.ImageLoader;
import app.story.StoryController;
import app.ui.ChatInputPanel;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.ViewHelper;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.CustomViewPager;
import com.mobile.eris.model.Booking;
import com.mobile.eris.profile.OtherProfilePage;
import com.mobile.eris.profile.ProfileActions;
import com.mobile.eris.profile.ProfilePagerAdapter;
import com.mobile.eris.profile.ProfileReporter;
import com.mobile.eris.profile.SendGiftDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ProfileActivity extends BaseActivity
{

    /**
     * Boxed values, so a missing size and 0 can both be replaced by the screen width in onCreate.
     */
    public Integer width;
    public Integer height;
    /**
     * Current profile page; every use here checks it for null first or relies on the surrounding
     * catch.
     */
    public OtherProfilePage profile;
    public MenuItem unblockItem;
    public MenuItem blockItem;
    public MainActivity mainActivity;
    public CustomViewPager pager;
    public boolean isReady;
    public boolean fromSearchResults;
    public ProfilePagerAdapter pagerAdapter;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 3 goes to the current page's grid helper; when no page is shown it is dropped.
        if (requestCode == 3)
        {
            try
            {
                if (getCurrentFragment() != null)
                {
                    getCurrentFragment().attachmentHelper.gridHelper.handleActivityResult(requestCode, resultCode, data);
                }
            }
            catch (Exception e)
            {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
        else
            {
                try
                {
                    // A voice recording result: its file path and message id are sent as a "V"
                    // message. Missing extras throw, and the outer catch reports it.
                    if (requestCode == 8 && data != null)
                    {
                        String uploadedFilePath = data.getExtras().getString("filePath");
                        String msgId = data.getExtras().getString("msgId");
                        if (getCurrentFragment() != null)
                        {
                            try
                            {
                                getCurrentFragment().sendVoiceMessage(msgId, uploadedFilePath, "V", true);
                            }
                            catch (Throwable e)
                            {
                                CrashReporter.instance.reportSafely(e, true);
                            }
                        }
                    }
                    else if (resultCode == -1 && requestCode == 32)
                    {
                        ArrayList contacts = (ArrayList) data.getExtras().getSerializable("contacts");
                        getCurrentFragment().sendContactCard(contacts);
                    }
                    else if (requestCode == 12)
                    {
                        getCurrentFragment().pendingHelper.populateGroups(null, null, this);
                    }
                    else if (requestCode == 14 && resultCode == -1 && null != data)
                    {
                        // Only the first recognition result is used, and it replaces any text
                        // already in the message field.
                        ArrayList<String> text = data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS);
                        if (text != null && text.size() > 0)
                        {
                            ChatInputPanel chatInputPanel = getCurrentFragment();
                            String lastResult = text.get(0);
                            if(chatInputPanel.messageEditText != null) {
                                chatInputPanel.messageEditText.setText(lastResult);
                            }
                        }
                    }
                    else if (requestCode == 29 && resultCode == -1 && !AppUtils.isEmpty(data.getExtras().getString("source")))
                    {
                        StoryController storyController = (StoryController) ImageLoader.getCurrent().storyController;
                        if (null != storyController)
                        {
                            storyController.handleStoryDeleted(data);
                        }
                    }
                }
                catch (Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }
            }
    }

    @Override
    public final void onBackPressed()
    {
        try
        {
            if (profile != null)
            {
                if (profile == null)
                {
                    return;
                }
                ChatInputPanel panel = profile.helper;
                // The back press ends here when the page has no panel or the panel consumes it.
                // With no page at all, or a panel that returns false, the activity handles it
                // normally.
                if (panel == null || panel.onBackPressed(true))
                {
                    return;
                }
            }
            super.onBackPressed();
            return;
        }
        catch (Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            this.setContentView(R.layout.activity_profile);
            // The shared CallbackTask payload must hold the MainActivity; any other type throws
            // and onCreate stops at the outer catch.
            mainActivity = (MainActivity) CallbackTask.getInstance().payload;
            // getLong returns 0 when the extra is missing, and the value is then boxed.
            Long userId = this.getIntent().getExtras().getLong("PROFILE_ID");
            // Opening one's own profile closes the screen at once. Each link of the settings chain
            // is null-checked so that a missing part skips the test.
            if (SessionState.DEFAULT.settings != null && SessionState.DEFAULT.settings.getNetwork() != null && SessionState.DEFAULT.settings.getNetwork().getUserId() != null && SessionState.DEFAULT.settings.getNetwork().getUserId().equals(userId))
            {
                super.finish();
                return;
            }
            try
            {
                width = this.getIntent().getExtras().getInt("WIDTH");
                height = this.getIntent().getExtras().getInt("HEIGHT");
            }
            catch (Exception ex)
            {
                CrashReporter.instance.reportSafely(ex, false);
            }

            // With no width given, the page becomes a square of the screen width; for a
            // 1080-pixel-wide screen, width and height are both 1080.
            if (width == null || width == 0)
            {
                width = height = AppUtils.getScreenSize(mainActivity).x;
            }

            isReady = false;
            fromSearchResults = "true".equals(getIntent().getExtras().getString("fromSearchResults"));
            ProfileActivity.this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // loadProfiles is called last, once the page size and flags are set.
            this.loadProfiles(userId);
        }
        catch (Throwable e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // A refunded profile returns true without inflating anything, so its menu stays empty.
        if (profile != null && profile.profileUser != null && profile.profileUser.isRefunded()) {
            return true;
        } else {
            getMenuInflater().inflate(R.menu.profile_top_menu, menu);
            // Group dividers exist only from Android P (API 28).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                menu.setGroupDividerEnabled(true);
            }
            // Block and unblock visibility is set only when the profile carries a schedule;
            // otherwise both items keep their XML state.
            if (profile != null && profile.profileUser != null && profile.profileUser.getSchedule() != null) {
                unblockItem = menu.findItem(R.id.action_unblock);
                blockItem = menu.findItem(R.id.action_block);
                ProfileActions.updateBlockVisibility(blockItem, unblockItem, profile.profileUser.getSchedule());
            }
            ViewHelper.setMenuItemIcon(menu, R.id.action_send_gift, R.drawable.icon_gift, 8, R.color.monsoon);
            ViewHelper.setMenuItemIcon(menu, R.id.action_block, R.drawable.icon_block, 7, -1);
            ViewHelper.setMenuItemIcon(menu, R.id.action_unblock, R.drawable.icon_unblock, 7, R.color.monsoon);
            ViewHelper.setMenuItemIcon(menu, R.id.action_report_abuse, R.drawable.icon_warning, 8, -1);
            ViewHelper.setMenuItemIcon(menu, R.id.action_follow, R.drawable.icon_follow, 8, R.color.monsoon);
            ViewHelper.setMenuItemIcon(menu, R.id.action_unfollow, R.drawable.icon_unfollow, 8, R.color.monsoon);
            ViewHelper.setMenuItemIcon(menu, R.id.action_broadcast_top_diamonds, R.drawable.icon_diamond_blue, 8, -1);
            ViewHelper.setMenuItemIcon(menu, R.id.action_broadcast_groups, R.drawable.icon_groups, 8, R.color.monsoon);
            ViewHelper.setMenuItemIcon(menu, R.id.action_show_on_map, R.drawable.icon_geo_location, 8, R.color.monsoon);
            return true;
        }
    }

    @Override
    public final void onHideKeyboard()
    {
        if (profile != null && profile.helper != null)
        {
            profile.helper.onHostPause();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        Long chatId = null;
        try
        {
            // Home closes the activity, but execution still runs through the switch and the super
            // call.
            if (item.getItemId() == android.R.id.home)
            {
                super.finish();
            }

            if (profile != null)
            {
                // chatId stays null when no page is shown, and the block, gift and report actions
                // then receive null.
                chatId = profile.userId;
            }

            switch (item.getItemId()) {

                case R.id.action_show_on_map:

                    // With no page, this dereference throws, and the outer catch reports it.
                    Booking profileUser = profile.profileUser;
                    if (profileUser != null) {
                        ProfileActions.instance.showOnMap(profileUser);
                    }
                    break;

                case R.id.action_follow:
                    ProfileActions.instance.follow(profile.profileUser, new ProfileActionCallback(this, 2));
                    break;

                case R.id.action_unfollow:
                    ProfileActions.instance.unfollow(profile.profileUser, new ProfileActionCallback(this, 3));
                    break;

                case R.id.action_report_abuse:
                    ProfileReporter reporter = new ProfileReporter(this, chatId, null);
                    reporter.showAbuseTypePicker("PR", null);
                    break;

                case R.id.action_send_gift:
                    new SendGiftDialog(this, chatId).showDialog();
                    break;

                case R.id.action_block:
                    ProfileActions.instance.setBlocked(chatId, true, new ProfileActionCallback(this, 0));
                    break;

                case R.id.action_unblock:
                    ProfileActions.instance.setBlocked(chatId, false, new ProfileActionCallback(this, 1));
                    break;

                case R.id.action_broadcast_top_diamonds: {
                    Intent intent1 = new Intent(this, TopListActivity.class);
                    intent1.putExtra("PROFILE_ID", chatId);
                    intent1.putExtra("TOPLIST_TYPE", "TDI");
                    startActivity(intent1);
                    break;
                }

                case R.id.action_broadcast_groups: {
                    Intent intent2 = new Intent(this, GroupListActivity.class);
                    intent2.putExtra("PROFILE_ID", chatId);
                    intent2.putExtra("MEMBER_GROUPS", "true");
                    startActivity(intent2);
                    break;
                }

            }

        }
        catch (Throwable t)
        {
            CrashReporter.instance.reportSafely(t, true);
        }

        // The superclass is called for every item, even after it was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onShowKeyboard(int height)
    {
        if (profile != null && profile.helper != null)
        {
            profile.helper.onHostResume(height);
        }
    }

    /**
     * Builds the page order from the cached list and installs the pager. For cached ids [A, B, C,
     * D] and opened C, the order is [C, D, A, B]. If the opened id is not in the list, it comes
     * first and the whole list follows, as in [X, A, B, C, D]. Null entries and id -1 are skipped.
     * Without a cached list the pager holds just the opened id. If reading the cache throws, ids
     * stays null and the adapter receives null.
     */
    public final void loadProfiles(Long profileId)
    {
        Long[] ids = null;
        try
        {
            // The cache must be a HashMap whose "ALL_PEOPLE" value is an Object[] of Booking;
            // otherwise the cast throws and is caught.
            Object[] people = (Object[]) ((HashMap) CallbackTask.getInstance().cacheObjects).get("ALL_PEOPLE");
            if (people != null && people.length != 0)
            {
                ArrayList longIds = new ArrayList<>();
                longIds.add(profileId);
                int index = 0;

                // position of the opened profile, or people.length if it is not in the list
                for(Object obj : people) {
                   Booking booking = (Booking)obj;
                   if (booking != null && profileId.equals(booking.getBookingId())) {
                      break;
                   }
                   index++;
                }

                if(index < people.length) {
                   // profiles after the opened one come first, then the ones before it
                   for (int i = index + 1; i < people.length; i++) {
                      Booking booking = (Booking)people[i];
                      if (booking != null && !Long.valueOf(-1L).equals(booking.getBookingId())) {
                         longIds.add(booking.getBookingId());
                      }
                   }

                   for (int i = 0; i < index; i++) {
                      Booking booking = (Booking)people[i];
                      if (booking != null && !Long.valueOf(-1L).equals(booking.getBookingId())) {
                         longIds.add(booking.getBookingId());
                      }
                   }
                } else {
                   for (int i = 0; i < people.length; i++) {
                      Booking booking = (Booking)people[i];
                      if (booking != null && !Long.valueOf(-1L).equals(booking.getBookingId())) {
                         longIds.add(booking.getBookingId());
                      }
                   }
                }

                // Copies the boxed ids into the array the adapter expects, keeping their order.
                ids = new Long[longIds.size()];
                int j = 0;

                for(Iterator iterator = longIds.iterator(); iterator.hasNext(); ++j) {
                   Long id = (Long)iterator.next();
                   ids[j] = id;
                }
            } else {
                ids = new Long[]{profileId};
            }
        }
        catch (Exception ex)
        {
            CrashReporter.instance.reportSafely(ex, true);
        }

        this.pagerAdapter = new ProfilePagerAdapter();
        // The adapter starts with a count of 1 whatever the number of ids is.
        this.pagerAdapter.count = 1;
        this.pagerAdapter.profileIds = ids;
        this.pagerAdapter.cachedViews = new HashMap<>();
        this.pager = (CustomViewPager) this.findViewById(R.id.profile_pager);
        ProfilePageChangeListener pageChangeListener = new ProfilePageChangeListener(this);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Returns the current page's input panel, or null when no page is set.
     */
    public final ChatInputPanel getCurrentFragment()
    {
        return this.profile != null ? this.profile.helper : null;
    }
}
