/*
 * Drives a load test of broadcast stream messaging. It registers the current user as a broadcast
 * player, opens 250 extra web sockets, and has each one repeatedly announce a connection, send
 * chat messages and gifts, and disconnect, all addressed to the real user's id. Each socket gets
 * its own identity because the shared UserData user's id is rewritten before every connect or
 * send. The finally block puts the real id back and unregisters. The class also serves as the
 * IRemoteExecutor that turns the two registration calls into request strings.
 */
package com.mobile.eris.test;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;
import com.mobile.eris.socket.WebSocket;

import java.util.HashMap;
import java.util.Map;

public class BroadcastTesting implements IRemoteExecutor {

    /**
     * Eagerly created singleton; getInstance always returns this object.
     */
    private static BroadcastTesting ourInstance = new BroadcastTesting();

    public static BroadcastTesting getInstance() {
        return ourInstance;
    }

    public void startTesting() {

        // Stays null until the real id is read, and the finally block uses null to tell that
        // nothing was changed, so a failure in addToBroadcasts or in the first sleep skips both
        // the restore and the removal.
        Long currentUserId = null;
        try {

            // runs only against base URLs without ".com"
            if (CommonUtil.getBaseUrl().contains(".com")) {
                return;
            }

            addToBroadcasts();

            Long sleepTime = 1000L;
            Thread.sleep(sleepTime);


            // The id is captured before the loops because they overwrite the shared user's id. It
            // is written back when the test ends.
            currentUserId = UserData.getInstance().getUser().getId();
            // notify current stream is connected

            notifyStreamConnected(ActivityUtil.getInstance().getMainActivity().getWebSocket(), currentUserId, false);

            // Fake ids follow the real one: with a current id of 1000 and 250 streams, the sockets
            // use ids 1001 through 1250, and the map is keyed by those same ids.
            int lastCreatedUserId = (int) (currentUserId + 1);
            int totalStreams = 250;

            Map<Integer, WebSocket> webSockets = new HashMap<>();
            // create a lots of stream connections
            for (int i = lastCreatedUserId; i < lastCreatedUserId + totalStreams; i++) {
                // The shared user's id is switched before connect, so each new socket is created
                // and connected while the user carries that socket's id.
                UserData.getInstance().getUser().setId(Long.parseLong(String.valueOf(i)));
                WebSocket newWebSocket = new WebSocket();
                webSockets.put(i, newWebSocket);
                newWebSocket.connect(null);
            }

            Thread.sleep(sleepTime);

            // notify stream connected
            for (int i = 0; i < totalStreams; i++) {
                // Second pass announces each fake stream to the real user, again switching the
                // shared id so each announcement goes out under its own socket's id.
                UserData.getInstance().getUser().setId(Long.parseLong(String.valueOf(lastCreatedUserId + i)));
                notifyStreamConnected(webSockets.get(lastCreatedUserId + i), currentUserId, false);
            }

            // Each of the 100 rounds sends 250 × 50 × 2 = 25,000 chat and gift messages, 2,500,000
            // over the whole run, plus a disconnect and a connect notice per stream.
            int totalRepeats = 100;

            // sending streams notifications, messages, gifts.

            for (int r = 0; r < totalRepeats; r++) {

                Thread.sleep(sleepTime);

                for (int i = 0; i < totalStreams; i++) {

                    UserData.getInstance().getUser().setId(Long.parseLong(String.valueOf(lastCreatedUserId + i)));

                    for (int m = 0; m < 50; m++) {
                        sendMessage(webSockets.get(lastCreatedUserId + i), currentUserId);
                        sendGift(webSockets.get(lastCreatedUserId + i), currentUserId);
                    }

                    Thread.sleep(100L);

                    notifyStreamDisconnected(webSockets.get(lastCreatedUserId + i), currentUserId);
                    notifyStreamConnected(webSockets.get(lastCreatedUserId + i), currentUserId, false);

                }


                // Closing pass of each round sends a disconnect notice for every fake stream
                // before the next round starts.
                for (int i = 0; i < totalStreams; i++) {
                    UserData.getInstance().getUser().setId(Long.parseLong(String.valueOf(lastCreatedUserId + i)));
                    notifyStreamDisconnected(webSockets.get(lastCreatedUserId + i), currentUserId);
                }
            }

        } catch (Exception e) {
            ExceptionHandler.getInstance().handleSoft(e);
        } finally {
            if (currentUserId != null) {
                // Restores the real id so the rest of the app sees the original user, then
                // unregisters; the removal has its own catch so a failure there is reported
                // without escaping the finally block.
                UserData.getInstance().getUser().setId(currentUserId);
                try {
                    removeFromBroadcasts();
                } catch (Exception e) {
                    ExceptionHandler.getInstance().handleSoft(e);
                }
            }
        }
    }

    /**
     * Sends only over a connected socket and reports whether it sent; every caller here ignores
     * the result, so messages for sockets that are not connected are dropped silently.
     */
    private boolean sendSocketMessage(WebSocket webSocket, Long toUserId, String msg, int messageType) {
        if (webSocket.isConnected()) {
            webSocket.buildAndSendChatMessage(toUserId, msg, String.valueOf(messageType), "", null, null, 400);

            return true;
        } else {

            return false;
        }
    }

    /**
     * Like the three helpers below, sends a fixed payload with its own fixed message-type code
     * through sendSocketMessage.
     */
    private void sendGift(WebSocket webSocket, Long toUserId) {
        sendSocketMessage(webSocket, toUserId, String.valueOf(2) + "|img/stickers/grpb/sss.png", 404);
    }

    private void sendMessage(WebSocket webSocket, Long toUserId) {
        sendSocketMessage(webSocket, toUserId, "broadcast test message", 403);
    }

    private void notifyStreamDisconnected(WebSocket webSocket, Long toUserId) {
        sendSocketMessage(webSocket, toUserId, "", 402);
    }

    private void notifyStreamConnected(WebSocket webSocket, Long toUserId, boolean isGirl) {
        // The payload is the isGirl flag as text, "true" or "false".
        sendSocketMessage(webSocket, toUserId, String.valueOf(isGirl), 401);
    }

    private void addToBroadcasts() throws Exception {
        // Both registration calls pass "player" as the only parameter, which onPreExecute appends
        // as the type query value.
        ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCallWithProgress(this, RemoteActionTypes.ADD_TO_BROADCASTS, false,
                "player"
        );
    }

    private void removeFromBroadcasts() throws Exception {
        ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCallWithProgress(this, RemoteActionTypes.REMOVE_FROM_BROADCASTS, false,
                "player"
        );
    }


    /**
     * Builds the request for each remote action from a string resource plus query parameters,
     * reading the user's sex for the add request; any other action type gives null.
     */
    @Override
    public String onPreExecute(MainActivity activity, int remoteActionType, Object... params) throws Exception {


        if (remoteActionType == RemoteActionTypes.ADD_TO_BROADCASTS) {
            return StringUtil.getString(R.string.server_broadcast_add) + "?gender=" + UserData.getInstance().getUser().getSex() + "&type=" + params[0] + "&groupCode=grpb";
        }

        if (remoteActionType == RemoteActionTypes.REMOVE_FROM_BROADCASTS) {
            return StringUtil.getString(R.string.server_broadcast_remove) + "?type=" + params[0];
        }

        return null;
    }

    @Override
    public void onPostExecute(MainActivity activity, int remoteActionType, RemoteResult result) throws Exception {

        if (result.isSuccessful()) {
        }

    }
}
