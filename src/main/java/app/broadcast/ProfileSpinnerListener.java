/*
 * Reacts to the group spinner by setting the panel's groupId and then refreshing its notify filter
 * targets. Position 0 clears the group. Other positions look up the items entry whose name equals
 * names[pos] and fall back to items[pos - 1], which implies names holds one leading entry more
 * than items.
 */
package app.broadcast;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.model.UserInfo;

import app.util.CrashReporter;

public final class ProfileSpinnerListener implements  AdapterView.OnItemSelectedListener {
    public final UserInfo[] items;
    public final String [] names;
    public final BroadcastPanel profilePage;

    public ProfileSpinnerListener (BroadcastPanel page,final String [] names, final  UserInfo [] items){
        this.profilePage = page;
        this.names = names;
        this.items = items;
    }


    @Override
    public final void onItemSelected(final AdapterView adapponiteml, final View view, final int pos, final long il) {

        BroadcastPanel bp = this.profilePage;
        UserInfo [] pd = this.items;

        try {
            // Filters are reset with "G" and the position before the group is resolved.
            BroadcastPanel.resetFilters(bp, "G", pos);
           if (pos > 0) {
                String ownerName = names[pos];
                // The first item whose name matches wins, and the search stops there.
                for (int i = 0; i < pd.length; ++i) {
                    if (pd[i].getName().equals(ownerName)) {
                        bp.groupId = pd[i].getUserId();
                        break;
                    }
                }
                // no matching name: fall back to the entry at the same position
                if (bp.groupId == null) {
                    // Example: pos 2 with no name match takes items[1].
                    bp.groupId = pd[pos - 1].getUserId();
                }
            } else {
                bp.groupId = null;
            }

            // The selected view can be null, so the text color is set to white only when a view
            // exists.
            if (view != null) {
                TextView tv = (TextView) view.findViewById(R.id.textView);
                tv.setTextColor(view.getResources().getColor(R.color.white));
            }

            // The second argument tells the filter whether a group is selected.
            bp.getNotifyFilter().updateTargets(bp.filterEnabled, bp.groupId != null);

        } catch (Exception err) {
            CrashReporter.instance.reportSafely(err, true);
        }
    }
    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        // Leaves groupId unchanged and only refreshes the filter targets with the current state.
        BroadcastPanel bp = this.profilePage;
            bp.getNotifyFilter().updateTargets(bp.filterEnabled, bp.groupId != null);

    }
}
