/*
 * Turns a server string of <me>…</me> records into BroadcastChat objects, then shows those viewers
 * in a grid. getPeopleList scans the string one record at a time and reads each tagged field with
 * XmlUtil. loadViewersView takes such a list and reverses it into the chats array, which backs a
 * BroadcastViewerListAdapter. Once the grid is laid out, it caps the grid at half the screen
 * height. Taps go to the handler or to ProfileActivity. One shared instance holds the most
 * recently built adapter and array, so each call to loadViewersView replaces both.
 */
package com.mobile.eris.broadcast;

import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.misc.XmlUtil;
import com.mobile.eris.model.BroadcastChat;

import java.util.ArrayList;
import java.util.List;

public class BroadcastViewersLoader {

    /**
     * Eagerly created when the class loads, so getInstance always returns this same object.
     */
    private static BroadcastViewersLoader ourInstance = new BroadcastViewersLoader();

    public static BroadcastViewersLoader getInstance() {
        return ourInstance;
    }

    /**
     * Overwritten by every loadViewersView call; grids built earlier keep their own adapter.
     */
    ListAdapter listAdapter;
    /**
     * Viewers in reverse order of the list passed to loadViewersView, so the list's last element
     * comes first.
     */
    BroadcastChat chats[];

    /**
     * Returns an empty list when StringUtil.isEmpty reports the input empty; otherwise entries
     * follow their order in the string.
     */
    public List<BroadcastChat> getPeopleList(final String broadcastPeople){

        List<BroadcastChat> peopleData = new ArrayList<>();

        if (!StringUtil.isEmpty(broadcastPeople)) {

            String me = "<me>";
            String meClose = "</me>";

            int startIndex = 0;
            while (true) {
                // The search starts from startIndex, so each pass finds the next opening tag after
                // the previous record.
                startIndex = broadcastPeople.indexOf(me, startIndex);

                if (startIndex == -1) break;

                try {
                    int closeIndex = broadcastPeople.indexOf(meClose, startIndex);

                    // An opening tag with no closing tag after it ends the scan, and that trailing
                    // fragment is dropped.
                    if (closeIndex == -1) {
                        break;
                    } else {
                        // The slice runs from <me> up to but not including </me>; for
                        // "<me><na>A</na></me>" it is "<me><na>A</na>".
                        String chat = broadcastPeople.substring(startIndex, closeIndex);

                        BroadcastChat broadcastChat = new BroadcastChat();
                        broadcastChat.setName(XmlUtil.getTagValue(chat, "<na>"));
                        // Diamond count and photo id are optional and keep their defaults when
                        // empty. The profile id is parsed unconditionally, so a <pr> value that
                        // Long.parseLong rejects throws, and the catch skips the record.
                        String diamondString = XmlUtil.getTagValue(chat, "<dc>");
                        if (!StringUtil.isEmpty(diamondString)) {
                            broadcastChat.setDiamondCount(Integer.parseInt(diamondString));
                        }
                        String profileIdString = XmlUtil.getTagValue(chat, "<pr>");
                        broadcastChat.setProfileId(Long.parseLong(profileIdString));
                        String photoIdString = XmlUtil.getTagValue(chat, "<ph>");
                        if (!StringUtil.isEmpty(photoIdString)) {
                            broadcastChat.setProfilePhotoId(Long.parseLong(photoIdString));
                        }
                        broadcastChat.setGender(XmlUtil.getTagValue(chat, "<ge>"));
                        broadcastChat.setAge(XmlUtil.getTagValue(chat, "<bage>"));
                        broadcastChat.setCity(XmlUtil.getTagValue(chat, "<bcity>"));
                        broadcastChat.setCountryCode(XmlUtil.getTagValue(chat, "<bccode>"));
                        // Only the exact text "true" marks group chat active; any other value
                        // gives false.
                        broadcastChat.setGroupChatActive("true".equals(XmlUtil.getTagValue(chat, "<ac>")));

                        peopleData.add(broadcastChat);

                        // Resuming at the closing tag is enough, because the next "<me>" cannot
                        // begin inside "</me>".
                        startIndex = closeIndex;
                    }
                } catch (Exception ex){
                    // Advancing past the opening tag guarantees progress, so a bad record cannot
                    // make the loop spin forever.
                    ExceptionHandler.getInstance().handleSoft(ex);
                    // skip the malformed entry
                    startIndex += me.length();
                }
            }
        }
        return peopleData;
    }

    /**
     * Returns null for a null or empty list, so callers must check before attaching the view. A
     * non-null bottomMessage becomes the grid title; null hides the title.
     */
    public View loadViewersView(final BaseActivity currentActivity, List<BroadcastChat> viewersList, final BroadcastViewHandler broadcastViewHandler, String bottomMessage) {
        View root = null;

        if (viewersList != null && viewersList.size() > 0) {

            LayoutInflater inflater = currentActivity.getLayoutInflater();
            root = inflater.inflate(R.layout.broadcast_viewers_grid_view, null);
            final GridView gridView = (GridView) root.findViewById(R.id.broadcast_viewers_grid_view);

            TextView gridTitle = (TextView) root.findViewById(R.id.broadcast_viewers_grid_title);
            if(bottomMessage != null){
                gridTitle.setText(bottomMessage);
            } else {
                gridTitle.setVisibility(View.GONE);
            }

            final View view = root;
            int length = viewersList.size();
            // A fresh array is filled back to front: [A, B, C] becomes [C, B, A].
            chats = new BroadcastChat[length];
            int i = 0;

            for (int j = length - 1; j >= 0; j--) {
                chats[i] = viewersList.get(j);
                i++;
            }

            // The adapter gets the main activity from ActivityUtil rather than currentActivity,
            // along with this loader and the reversed array.
            listAdapter = new BroadcastViewerListAdapter(ActivityUtil.getInstance().getMainActivity(), BroadcastViewersLoader.this, chats);


            gridView.setAdapter(listAdapter);
            // Posted to the grid's queue, so the height is read after layout has had a chance to
            // run; before layout getHeight returns 0.
            gridView.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        Point size = ScreenUtil.getScreenSize(view.getContext());
                        int halfScreenHeight = size.y / 2;
                        int gridYSize = gridView.getHeight();

                        // Only a tall grid is shrunk. On a 2000-pixel-high screen, a 1400-pixel
                        // grid becomes 1000, and the root becomes 1000 plus 30 dp converted to
                        // pixels.
                        if (gridYSize > halfScreenHeight) {
                            gridView.getLayoutParams().height = halfScreenHeight;
                            view.getLayoutParams().height = halfScreenHeight + ScreenUtil.getPixel(view.getContext(), 30);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click reads the adapter of the grid that was tapped.
                    if (position >= 0 && position < parent.getAdapter().getCount()) {
                        Object object = parent.getAdapter().getItem(position);
                        if (object instanceof BroadcastChat) {
                            BroadcastChat listItem = (BroadcastChat) object;
                            // A supplied handler takes over navigation; without one,
                            // ProfileActivity starts with the tapped viewer's profile id.
                            if (broadcastViewHandler != null) {
                                broadcastViewHandler.gotoMemberProfile(listItem);
                            } else {
                                Intent intent = new Intent(currentActivity.getApplicationContext(), ProfileActivity.class);
                                intent.putExtra(GlobalParams.PROFILE_ID, listItem.getProfileId());
                                currentActivity.startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
        return root;
    }
}
