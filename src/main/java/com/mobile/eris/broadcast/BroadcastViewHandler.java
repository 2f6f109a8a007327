package com.mobile.eris.broadcast;

import com.mobile.eris.model.BroadcastChat;

/**
 * The old live screen's view handler, as the viewer list sees it: a tap on a viewer goes to the
 * handler. The old live screen that provided it is not part of this program; the present live
 * screen (BroadcastPanel) shows its viewers itself.
 */
public interface BroadcastViewHandler {

    void gotoMemberProfile(BroadcastChat member);
}
