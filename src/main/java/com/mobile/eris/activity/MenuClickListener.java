/*
 * Handles clicks for the main screen's menu and bottom bar, with one listener class and an integer
 * kind that picks the action. Some kinds launch another activity. Others rebuild the main pager,
 * the tabs or a list inside the running MainActivity, which is read from the shared CallbackTask
 * payload. Before launch, the profile and chat actions put the person object into the shared
 * CallbackTask owner map under "PERSON". Each failure is reported and the click is swallowed.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;

import com.mobile.android.eris.R;
import com.mobile.eris.profile.ActionCallback;
import com.mobile.eris.profile.MainPagerSetup;
import com.mobile.eris.profile.ProfileSearchTask;
import com.mobile.eris.profile.VisitorsFragment;

import app.broadcast.PagerController;
import app.base2.SessionState;
import app.storage.ImageLoader;
import app.ui.TabsController;
import app.util.CallbackTask;
import app.util.CrashReporter;

import java.util.HashMap;

public final class MenuClickListener implements View.OnClickListener {

    public final int kind;
    public final BaseMainActivity owner;

    public MenuClickListener(BaseMainActivity activity, int kind) {
        this.kind = kind;
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                try {
                    Intent intent = new Intent(owner, GroupListActivity.class);
                    // A profile id of -1 is passed to the group list instead of a real account id.
                    intent.putExtra("PROFILE_ID", -1L);
                    owner.startActivity(intent);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 1: {
                try {
                    Intent intent = new Intent(owner, TopListActivity.class);
                    // No PROFILE_ID is sent here, so TopListActivity reads 0 for it and treats the
                    // list as not tied to a profile.
                    intent.putExtra("TOPLIST_PERIOD", "PDA");
                    owner.startActivity(intent);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 2: {
                try {
                    // The page is rebuilt only when search is not already the selected page.
                    // Clicking the current page just re-highlights its icon.
                    if (owner.selectedPageId != R.string.left_menu_search) {
                        BaseMainActivity.finishUpdateUserActivity(owner);
                        // The running MainActivity is taken from the shared singleton's payload.
                        // If the payload holds another type, the cast throws and the click is
                        // reported instead.
                        MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                        boolean cachedList = true;
                        MainPagerSetup.setupMainPager(mainActivity, cachedList);
                    }
                    owner.highlightClickedBottomIcon(owner.findViewById(R.id.main_bottom_search));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 3: {
                try {
                    if (owner.selectedPageId != R.string.broadcast_live_title) {
                        BaseMainActivity.finishUpdateUserActivity(owner);
                        MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                        PagerController.instance.setupPager(mainActivity);
                    }
                    owner.highlightClickedBottomIcon(owner.findViewById(R.id.main_bottom_broadcast));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 4: {
                try {
                    if (owner.selectedPageId != R.string.left_menu_messages) {
                        BaseMainActivity.finishUpdateUserActivity(owner);
                        MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                        TabsController.instance.setupTabs(mainActivity);
                    }
                    owner.highlightClickedBottomIcon(owner.findViewById(R.id.main_bottom_msg));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 5: {
                try {
                    // The package name check picks between two behaviours of this bottom button.
                    // The visitors page is shown only in the main package.
                    boolean isMainApp = "com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName());
                    if (isMainApp) {
                        if (owner.selectedPageId != R.string.left_menu_visitors) {
                            BaseMainActivity.finishUpdateUserActivity(owner);
                            VisitorsFragment visitorsFragment = new VisitorsFragment();
                            visitorsFragment.showVisitors((ImageLoader) MainActivity.contentHolder.rootFragment);
                        }
                    } else {
                        // other builds open the video shorts listing instead of the visitors
                        BaseMainActivity.finishUpdateUserActivity(owner);
                        // The shared search task is created once with the "videoShorts" list name.
                        // An instance that already exists keeps whatever listName it has.
                        if (ProfileSearchTask.instance == null) {
                            ProfileSearchTask newTask = new ProfileSearchTask();
                            newTask.listName = "videoShorts";
                            ProfileSearchTask.instance = newTask;
                        }
                        ProfileSearchTask task = ProfileSearchTask.instance;
                        task.storiesOpened = false;
                        task.searchType = 5;
                        // The search type 5 is set on the task and also passed as the string "5"
                        // to the fetch.
                        task.fetchList(task.listName, String.valueOf(5), new ActionCallback(task, 2));
                        // Resetting the selected page to -1 means no page id matches afterwards,
                        // so the next search, broadcast or messages click always rebuilds its
                        // page.
                        owner.selectedPageId = -1;
                    }
                    owner.highlightClickedBottomIcon(owner.findViewById(R.id.main_bottom_stories));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 6: {
                try {
                    Intent intent = new Intent(owner.getApplicationContext(), ProfileActivity.class);
                    intent.putExtra("PROFILE_ID", SessionState.defaultState.account.getId());
                    // The person is stored in the shared map before the launch, so it is in place
                    // by the time the new activity starts.
                    HashMap<String, Object> aBundle = (HashMap<String, Object>) CallbackTask.getInstance().owner;
                    aBundle.put("PERSON", SessionState.defaultState.account);
                    owner.startActivity(intent);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 7: {
                try {
                    Intent intent = new Intent(owner, HelpFaqActivity.class);
                    owner.startActivity(intent);
                    // The help dialog is dismissed after the launch. If the dialog field is null,
                    // this throws after the activity has already started, and the error is
                    // reported.
                    owner.helpDialog.dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            // Any kind not matched above, including negative values, opens the chat with the
            // current person from settings.
            default: {
                try {
                    Intent intent = new Intent(owner, ChatActivity.class);
                    HashMap<String, Object> aBundle = (HashMap<String, Object>) CallbackTask.getInstance().owner;
                    aBundle.put("PERSON", SessionState.defaultState.settings.getCurrentPerson());
                    owner.startActivity(intent);
                    // Passing null clears the bottom-bar highlight, since chat is not one of the
                    // bottom pages.
                    owner.highlightClickedBottomIcon(null);
                    owner.helpDialog.dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
        }
    }
}
