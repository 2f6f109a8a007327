/*
 * Responds to a spinner choice among announcement entries by loading the chosen entry into the
 * overlay panel and showing its label as a scrolling single-line text. Reselecting the panel's
 * current index without forceUpdate only refreshes the shown entry. Any other selection first
 * turns off an announcement that is already showing on the broadcast and swaps the
 * activate/disable buttons. After that it stores the new entry. Failures at any step are passed to
 * ErrorReporter rather than thrown to the spinner.
 */
package app.broadcast;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.util.AppGlobals.ErrorReporter;

import com.mobile.android.eris.R;

import java.util.ArrayList;

public final class AnnouncementSelectionListener implements AdapterView.OnItemSelectedListener {
    public final BroadcastGameOverlay panel;
    /**
     * When false, a reselection of the panel's current index takes the refresh-only path and
     * leaves a running announcement on air.
     */
    public final boolean forceUpdate;
    /**
     * Raw list read as ContactEntry by spinner position; an out-of-range position throws inside
     * the try and is only reported.
     */
    public final ArrayList items;

    public AnnouncementSelectionListener(BroadcastGameOverlay panel, boolean forceUpdate, ArrayList items) {
        this.panel = panel;
        this.forceUpdate = forceUpdate;
        this.items = items;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ArrayList items;
        BroadcastGameOverlay panel;
        boolean forceUpdate;

        try {
            items = this.items;

            try {
                forceUpdate = this.forceUpdate;
                panel = this.panel;

                try {
                    // Example: selectedIndex is 2 and the user picks 2 again with forceUpdate
                    // false, so the entry and label are reloaded but no disable command is sent.
                    if (!forceUpdate) {
                        if (position == panel.selectedIndex) {
                            panel.selectedIndex = position;
                            panel.timer = (ContactEntry) items.get(position);
                            panel.game = ((ContactEntry) panel.timer).imageUrl;
                            panel.screenPoint = ((ContactEntry) panel.timer).subtitle;
                            TextView tvAnnouncement = (TextView) ((View) panel.rootView).findViewById(R.id.announcement_text);
                            tvAnnouncement.setText(((ContactEntry) items.get(position)).label);
                            // The marquee ellipsize only scrolls on a single-line TextView, so
                            // both settings go together.
                            tvAnnouncement.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            tvAnnouncement.setSingleLine(true);
                            panel.applyAnnouncementColors();
                            return;
                        }
                    }

                    // overlaysReady marks an announcement as live; a different choice would
                    // otherwise leave the old text broadcasting while the panel shows the new one.
                    if (panel.overlaysReady) {
                        BroadcastAnnouncement announcement = (BroadcastAnnouncement) panel.cachedData;
                        BroadcastMessageHandler handler = ((BroadcastPanel) announcement.extra).messageHandler;
                        handler.sendCommand(handler.broadcastView.broadcast.getId(), "<an_action>disable</an_action>", 455); // 455  Disable annoucnement
                        // Cleared right after the command so later selections do not send the
                        // disable again.
                        panel.overlaysReady = false;

                        AppCompatButton btnActivate = (AppCompatButton) ((View) panel.rootView).findViewById(R.id.announcement_activate_btn);
                        AppCompatButton btnDisable = (AppCompatButton) ((View) panel.rootView).findViewById(R.id.announcement_disable_btn);
                        // The activate button comes back so the newly chosen entry can be put on
                        // air.
                        btnActivate.setVisibility(View.VISIBLE);
                        btnDisable.setVisibility(View.GONE);
                    }
                    // Same state update as the refresh path: index, entry, and the entry's
                    // imageUrl and subtitle copied into game and screenPoint.
                    panel.selectedIndex = position;
                    panel.timer = (ContactEntry) items.get(position);
                    panel.game = ((ContactEntry) panel.timer).imageUrl;
                    panel.screenPoint = ((ContactEntry) panel.timer).subtitle;
                    TextView tvAnnouncement = (TextView) ((View) panel.rootView).findViewById(R.id.announcement_text);
                    tvAnnouncement.setText(((ContactEntry) items.get(position)).label);
                    tvAnnouncement.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    tvAnnouncement.setSingleLine(true);

                    // Colors are reapplied after the text changes so the label matches the panel's
                    // current color state.
                    panel.applyAnnouncementColors();
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, true);
                }
            } catch (Exception e) {
                ErrorReporter.instance.reportSafely(e, true);
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }

    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
