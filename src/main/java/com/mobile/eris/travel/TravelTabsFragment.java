/*
 * Shows one travel tab: a grid of listings plus a floating button that opens TravelCreatorActivity
 * for that tab's travel type, with a description that disappears once the user touches the grid.
 * The tab index must be set through setTabIndex before the view is created, since onCreateView
 * builds a view only for index 0 or 1 and returns null otherwise. Data loading goes through
 * loadData, which does nothing until the grid exists. Tab 0 loads itself once on its first view
 * creation, and the other tab relies on the pager's page-selection listener.
 */
package com.mobile.eris.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.TravelCreatorActivity;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;

public class TravelTabsFragment extends Fragment {
    int tabIndex;
    GridView gridView = null;
    /**
     * Kept on the fragment, which the adapter reuses, so tab 0's automatic load happens once per
     * fragment instance even if its view is rebuilt.
     */
    boolean fistTabLoaded = false;

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View travelView = null;

        try {

            if (tabIndex == 0 || tabIndex == 1) {
                travelView = inflater.inflate(R.layout.travel_grid_view, container, false);
                gridView = (GridView) travelView.findViewById(R.id.travel_grid_view);

                FloatingActionButton createButton = (FloatingActionButton) travelView.findViewById(R.id.travel_creator);
                final TextView description = (TextView) travelView.findViewById(R.id.travel_creator_description);
                if (tabIndex == 0) {
                    description.setText(StringUtil.getString(R.string.travel_seeker_description));
                } else if (tabIndex == 1) {
                    description.setText(StringUtil.getString(R.string.travel_offer_description));
                }

                createButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityUtil.getInstance().getMainActivity(), TravelCreatorActivity.class);
                        // The creator receives the tab index as travelType, read from the field at
                        // click time.
                        intent.putExtra("travelType", tabIndex);
                        startActivity(intent);
                    }
                });

                gridView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Hides the description on the first press; returning false leaves the
                        // event to the grid so scrolling and item taps still work.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (description.getVisibility() == View.VISIBLE) {
                                description.setVisibility(View.GONE);
                            }
                        }
                        return false;
                    }
                });
            }

            if (tabIndex == 0 && !fistTabLoaded) {
                loadData();
                fistTabLoaded = true;
            }

        } catch (Throwable ex) {
            ExceptionHandler.getInstance().handle(ex);
        }

        return travelView;
    }

    /**
     * Creates a new TravelTabsLoader on every call, bound to the current grid and tab; exceptions
     * go to ExceptionHandler.
     */
    public void loadData() {
        if (gridView != null) {
            try {
                new TravelTabsLoader(gridView, tabIndex).loadTravels();
            } catch (Throwable ex) {
                ExceptionHandler.getInstance().handle(ex);
            }
        }
    }
}
