/*
 * Applies a toggled switch of the broadcast settings dialog, chosen by its tag, to the panel's
 * broadcast, to the panel itself or to the broadcaster. Only the media-block and secured switches
 * are also saved, as "true" or "false" text in the ImageLoader store.
 */
package app.broadcast;

import com.mobile.eris.custom.OnValueChangeListener;

import app.storage.ImageLoader;

/** The switches of the broadcast's settings dialog, by their tag. */
public final class BroadcastActionHandler implements OnValueChangeListener {
    public final BroadcastPanel panel;

    public BroadcastActionHandler(BroadcastPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onValueChanged(String tag, boolean checked) {
        ImageLoader settings = ImageLoader.getInstance();
        // True tells the caller the tag was handled. Any other tag changes nothing and returns
        // false.
        switch (tag) {
            case "checkbox_mediablocked":
                panel.broadcast.setMediaBlocked(checked);
                settings.putString("BROADCAST_BLOCK_MEDIA", String.valueOf(checked));
                return true;
            case "checkbox_secured":
                panel.broadcast.setSecured(checked);
                settings.putString("BROADCAST_SECURED", String.valueOf(checked));
                return true;
            case "checkbox_fullchat":
                panel.setModeratorListVisible(checked);
                return true;
            case "checkbox_chatbackground":
                panel.setChatBackground(checked);
                return true;
            case "checkbox_echoenabled":
                panel.activity.getBroadcaster().enableEcho(checked, 0, null);
                return true;
            default:
                return false;
        }
    }
}
