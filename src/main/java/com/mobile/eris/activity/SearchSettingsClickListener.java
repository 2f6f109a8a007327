/*
 * Handles two kinds of click on SearchSettingsActivity. Action 0 applies the settings according to
 * searchType: "search" closes the screen and rebuilds the main pager of the MainActivity in the
 * CallbackTask payload. "photoStack" returns RESULT_OK with searchResult "ok" to the caller and
 * closes, and any other type does nothing. Any other action opens the location selector dialog,
 * and each of its options gets a LocationOptionClickListener with the dialog and option number 0,
 * 1 or 2.
 */
package com.mobile.eris.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.profile.MainPagerSetup;

import app.base2.SessionState;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

public final class SearchSettingsClickListener implements View.OnClickListener {
    public final int action;
    public final SearchSettingsActivity activity;

    public SearchSettingsClickListener(SearchSettingsActivity searchSettingsActivity, int i) {
        this.action = i;
        this.activity = searchSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        SearchSettingsActivity searchSettingsActivity = this.activity;
        switch (this.action) {
            case 0:
                try {
                    if ("search".equals(searchSettingsActivity.searchType)) {
                        searchSettingsActivity.finish();
                        // finish() only schedules the close, so this pager setup still runs.
                        MainPagerSetup.setupMainPager((MainActivity) CallbackTask.getInstance().payload, false);
                    }
                    // The two searchType checks cannot both match, so at most one branch runs per
                    // click.
                    if ("photoStack".equals(searchSettingsActivity.searchType)) {
                        Intent intent = new Intent();
                        intent.putExtra("searchResult", "ok");
                        // The result is set before finish so it reaches the activity that started
                        // this one.
                        searchSettingsActivity.setResult(Activity.RESULT_OK, intent);
                        searchSettingsActivity.finish();
                        return;
                    }
                    return;
                } catch (Throwable th) {
                    CrashReporter.instance.reportSafely(th, true);
                    return;
                }
            default:
                int i = SearchSettingsActivity.REQUEST_CODE_UNUSED;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(searchSettingsActivity, R.style.RoundedDialog);
                    View parent = searchSettingsActivity.getViewFromLayout(Integer.valueOf(R.layout.location_selector_dialog), null);
                    TextView cityView = (TextView) parent.findViewById(R.id.location_selector_city);
                    TextView countryView = (TextView) parent.findViewById(R.id.location_selector_country);
                    View anotherLocationView = (TextView) parent.findViewById(R.id.location_selector_anotherlocation);
                    builder.setView(parent);
                    AlertDialog dialog = builder.create();
                    // The dialog is shown before its rows are filled. Text, visibility and
                    // listeners set afterwards still apply to the views on screen.
                    if (!searchSettingsActivity.isFinishing()) {
                        dialog.show();
                    }
                    SessionState sessionState = SessionState.instance;
                    // city and country options are only offered when the account has them
                    if (!AppUtils.isEmpty(sessionState.account.getCityId()) && !AppUtils.isEmpty(sessionState.account.getCity())) {
                        cityView.setText(sessionState.account.getCity());
                        cityView.setOnClickListener(new LocationOptionClickListener(searchSettingsActivity, dialog, 0));
                    } else {
                        cityView.setVisibility(View.GONE);
                    }
                    if (!AppUtils.isEmpty(sessionState.account.getCountry()) && !AppUtils.isEmpty(sessionState.account.getCountryCode())) {
                        countryView.setText(sessionState.account.getCountry());
                        countryView.setOnClickListener(new LocationOptionClickListener(searchSettingsActivity, dialog, 1));
                    } else {
                        countryView.setVisibility(View.GONE);
                    }
                    // The another-location row is wired whatever the account holds, so this code
                    // never hides that option.
                    anotherLocationView.setOnClickListener(new LocationOptionClickListener(searchSettingsActivity, dialog, 2));
                } catch (Throwable th) {
                    CrashReporter.instance.reportSafely(th, true);
                }
                return;
        }
    }
}
