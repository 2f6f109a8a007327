/*
 * Hosts a settings screen whose six fragments sit in a tabbed ViewPager; it opens on the tab named
 * by the activeTabIndex extra. onCreate reads the extras and sets up the toolbar. It then has the
 * MainActivity, taken from the CallbackTask payload, set up the bottom bar and badges, and builds
 * the pager last. onActivityResult routes results from child screens to the photos and profile
 * fragments and can refresh the main activity's profile image. All three overrides send errors to
 * the global error handler instead of throwing.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.CustomTabLayout;
import com.mobile.eris.profile.AccountFragment;
import com.mobile.eris.profile.FilterFragment;
import com.mobile.eris.profile.NotificationSettingsFragment;
import com.mobile.eris.profile.PrivacySettingsFragment;
import com.mobile.eris.profile.SettingsPagerAdapter;
import com.mobile.eris.profile.UpdateUserProfileFragment;
import com.mobile.eris.profile.UserPhotosFragment;

import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.AppGlobals.ErrorHandler;
import app.base2.SessionState;
import app.ui.PhotoGridAdapter;

public class UpdateUserActivity extends BaseActivity {

    public Toolbar toolbar;
    public ViewPager viewPager;
    public SettingsPagerAdapter pagerAdapter;
    public UserPhotosFragment photosFragment;
    public UpdateUserProfileFragment profileFragment;
    public AccountFragment accountFragment;
    public FilterFragment filterFragment;
    public PrivacySettingsFragment privacyFragment;
    public NotificationSettingsFragment notificationFragment;

    /**
     * Selected at the end of setupViewPagerAndTabs; only 0 to 5 match one of the six tabs added
     * there.
     */
    public int activeTabIndex = 0;
    public CustomTabLayout tabLayout;

    /**
     * Stays null unless the intent carries VERIFICATION_FILE_ID.
     */
    public Long verificationFileId = null;
    /**
     * Set from the CallbackTask payload in onCreate; onActivityResult also uses it to refresh the
     * profile image.
     */
    public MainActivity mainActivity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Code 3 first goes to the photo adapter; then, as with codes 2 and 4, the grid is
            // reloaded from the account's photos.
            if (requestCode == 3) {
                this.photosFragment.getPhotoAdapter().handleActivityResult(requestCode, resultCode, data);
            }

            if (requestCode == 4 || requestCode == 2 || requestCode == 3) {
                PhotoGridAdapter photoAdapter = this.photosFragment.gridAdapter;
                // While the photos fragment has no grid adapter, the refresh is skipped, and so is
                // the profile image update for code 4.
                if (photoAdapter != null) {
                    photoAdapter.refresh(SessionState.DEFAULT.account.getPhotos());
                    if (requestCode == 4) {
                        this.mainActivity.setupProfileImage(true);
                    }
                }
            }

            // Code 7 carries a picked location. If data has no extras bundle, the first getLong
            // throws and the error goes to the handler.
            if (requestCode == 7 && data != null) {
                // Bundle.getLong returns 0 for a missing locId, so locationId is never null here.
                Long locationId = data.getExtras().getLong("locId");
                String regionId = data.getExtras().getString("regionCode");
                String countryCode = data.getExtras().getString("countryCode");
                String placeName = data.getExtras().getString("city");
                this.profileFragment.onLocationSelected(locationId, countryCode, regionId, placeName);
            }
            // super runs only after the routing above, and not at all when an earlier step throws.
            super.onActivityResult(requestCode, resultCode, data);

        } catch (Throwable e) {
            ErrorHandler.instance.handleError(e, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView( R.layout.activity_update_user);
            mainActivity = (MainActivity)CallbackTask.getInstance().payload;
            // A missing activeTabIndex key gives 0. An intent with no extras at all throws here,
            // which skips the toolbar and pager setup.
            activeTabIndex = getIntent().getExtras().getInt("activeTabIndex");
            if(getIntent().getExtras().containsKey("VERIFICATION_FILE_ID")){
                verificationFileId = getIntent().getExtras().getLong("VERIFICATION_FILE_ID");
            }

            toolbar = (Toolbar) findViewById(R.id.update_user_toolbar);
                    toolbar.setTitle(AppUtils.getString(R.string.action_settings));
            setSupportActionBar(toolbar);
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            mainActivity.setupBottomBar(this);
            mainActivity.updateBadges(SessionState.DEFAULT.balance);
            // The pager is built last because it needs the content view and activeTabIndex set
            // above.
            setupViewPagerAndTabs();

        } catch (Throwable ex) {
            ErrorHandler.instance.handleError(ex, true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // The toolbar's up arrow acts like the back button.
                case android.R.id.home:
                    this.onBackPressed();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Throwable e) {
            ErrorHandler.instance.handleError(e, true);
            // After an error the item is still reported as handled.
            return true;
        }

    }

    public final void setupViewPagerAndTabs() {
        this.viewPager = (ViewPager) findViewById(R.id.profileEditViewPager);
        // The adapter uses the same support fragment manager that restoredOr searches.
        this.pagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager());
        // After recreation the fragment manager already holds the old fragments. Reusing them
        // keeps these fields on the fragments actually shown, so onActivityResult reaches the live
        // ones. A fresh instance is still built on every call, even when it goes unused.
        this.photosFragment = restoredOr(UserPhotosFragment.class, new UserPhotosFragment());
        this.profileFragment = restoredOr(UpdateUserProfileFragment.class, new UpdateUserProfileFragment());
        this.accountFragment = restoredOr(AccountFragment.class, new AccountFragment());
        this.filterFragment = restoredOr(FilterFragment.class, new FilterFragment());
        this.privacyFragment = restoredOr(PrivacySettingsFragment.class, new PrivacySettingsFragment());
        this.notificationFragment = restoredOr(NotificationSettingsFragment.class, new NotificationSettingsFragment());

        // Tab titles are used as they are only in the main package; other packages get them formatted
        boolean isSocialMediaApp = "com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName());
        // This order sets the tab indices: 0 account, 1 profile, 2 photos, 3 filter, 4 privacy, 5
        // notification.
        pagerAdapter.addFragment(this.accountFragment, isSocialMediaApp ? AppUtils.getString(R.string.update_user_account) : AppUtils.formatTitle(AppUtils.getString(R.string.update_user_account)));
        pagerAdapter.addFragment(this.profileFragment, isSocialMediaApp ? AppUtils.getString(R.string.update_user_profile) : AppUtils.formatTitle(AppUtils.getString(R.string.update_user_profile)));
        pagerAdapter.addFragment(this.photosFragment, isSocialMediaApp ? AppUtils.getString(R.string.update_user_photos) : AppUtils.formatTitle(AppUtils.getString(R.string.update_user_photos)));
        pagerAdapter.addFragment(this.filterFragment, isSocialMediaApp ? AppUtils.getString(R.string.update_user_filter) : AppUtils.formatTitle(AppUtils.getString(R.string.update_user_filter)));
        pagerAdapter.addFragment(this.privacyFragment, isSocialMediaApp ? AppUtils.getString(R.string.update_user_privacy) : AppUtils.formatTitle(AppUtils.getString(R.string.update_user_privacy)));
        pagerAdapter.addFragment(this.notificationFragment, isSocialMediaApp ? AppUtils.getString(R.string.update_user_notification) : AppUtils.formatTitle(AppUtils.getString(R.string.update_user_notification)));

        this.viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new UpdateUserPageListener(this));

        tabLayout = (CustomTabLayout) findViewById(R.id.profileEditTabs);
        tabLayout.setupWithViewPager(this.viewPager);
        // Selecting the tab after setupWithViewPager also moves the pager; for example,
        // activeTabIndex 2 shows the photos fragment.
        tabLayout.getTabAt(activeTabIndex).select();
    }

    /**
     * Returns the first held fragment whose class is exactly type; subclass instances do not match
     * and null entries are skipped. When none matches, created is returned.
     */
    private <T extends Fragment> T restoredOr(Class<T> type, T created) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass() == type) {
                return type.cast(f);
            }
        }
        return created;
    }
}
