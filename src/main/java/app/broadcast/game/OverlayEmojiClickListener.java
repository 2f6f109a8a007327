/*
 * A click listener that sends one named reaction through BroadcastGameOverlay.advanceViewState,
 * passing along the overlay, MenuPresenter and root layout it was built with. Types 0 to 5 map to
 * angry, shocked, clap, laughemoji, loveheart and fearemoji, and any other value maps to cryemoji.
 * Each branch catches its exceptions and reports them, so onClick does not throw.
 */
package app.broadcast.game;

import android.view.View;
import android.view.ViewGroup;

import app.broadcast.BroadcastGameOverlay;
import app.util.CrashReporter;
import radialmenu.MenuPresenter;

public final class OverlayEmojiClickListener implements View.OnClickListener {
    public final MenuPresenter emoji;
    public final ViewGroup rootLayout;
    public final int type;
    public final BroadcastGameOverlay overlay;

    /**
     * The int is stored as type. Any value outside 0 to 5, including a negative one, falls to the
     * cryemoji branch.
     */
    public OverlayEmojiClickListener(BroadcastGameOverlay broadcastGameOverlay, MenuPresenter menuPresenter, ViewGroup viewGroup, int i) {
        this.type = i;
        this.overlay = broadcastGameOverlay;
        this.emoji = menuPresenter;
        this.rootLayout = viewGroup;
    }

    // The type selects which emoji reaction is sent
    @Override
    public final void onClick(View it) {
        // Every branch returns right after its call, so exactly one reaction name is sent per
        // click. The clicked view itself is not used.
        switch (this.type) {
            case 0:
                try {
                    BroadcastGameOverlay.advanceViewState(this.overlay, this.emoji, this.rootLayout, "angry");
                    return;
                } catch (Exception e) {
                    CrashReporter.Companion.reportSafely(e, true);
                    return;
                }
            case 1:
                try {
                    BroadcastGameOverlay.advanceViewState(this.overlay, this.emoji, this.rootLayout, "shocked");
                    return;
                } catch (Exception e2) {
                    CrashReporter.Companion.reportSafely(e2, true);
                    return;
                }
            case 2:
                try {
                    BroadcastGameOverlay.advanceViewState(this.overlay, this.emoji, this.rootLayout, "clap");
                    return;
                } catch (Exception e3) {
                    CrashReporter.Companion.reportSafely(e3, true);
                    return;
                }
            case 3:
                try {
                    BroadcastGameOverlay.advanceViewState(this.overlay, this.emoji, this.rootLayout, "laughemoji");
                    return;
                } catch (Exception e4) {
                    CrashReporter.Companion.reportSafely(e4, true);
                    return;
                }
            case 4:
                try {
                    BroadcastGameOverlay.advanceViewState(this.overlay, this.emoji, this.rootLayout, "loveheart");
                    return;
                } catch (Exception e5) {
                    CrashReporter.Companion.reportSafely(e5, true);
                    return;
                }
            case 5:
                try {
                    BroadcastGameOverlay.advanceViewState(this.overlay, this.emoji, this.rootLayout, "fearemoji");
                    return;
                } catch (Exception e6) {
                    CrashReporter.Companion.reportSafely(e6, true);
                    return;
                }
            // Handles every type from 6 upwards and every negative type, so an unexpected type
            // still sends a reaction rather than nothing.
            default:
                try {
                    BroadcastGameOverlay.advanceViewState(this.overlay, this.emoji, this.rootLayout, "cryemoji");
                    return;
                } catch (Exception e7) {
                    CrashReporter.Companion.reportSafely(e7, true);
                    return;
                }
        }
    }
}
