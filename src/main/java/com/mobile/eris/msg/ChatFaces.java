/*
 * Builds and drives the emotion and sticker panel at the bottom of a chat screen. initFacesFrame
 * toggles the panel and, only when opening it, wires the add-sticker button and calls
 * updateStickerGroups. That method builds one tab icon per stored group code, plus a history tab,
 * from comma-separated strings in app storage, then loads a default group. loadEmotionItems fills
 * one of two grids: "grp1" items go into the emotion grid and are inserted into the message text,
 * and every other group goes into the sticker grid and is sent directly. Scrolling either grid
 * hides or shows the group toolbar through showHideBottomToolBar. All steps share the chatHandler
 * stored by initFacesFrame.
 */
package com.mobile.eris.msg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StickerActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.ActivityRequests;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.ChatFace;
import com.mobile.eris.model.Gift;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.ArrayList;
import java.util.List;

public class ChatFaces implements IRemoteExecutor {

    /**
     * Replaced each time its grid is reloaded. The item-click listener reads this field at click
     * time, so it always resolves positions against the current adapter.
     */
    ListAdapter emotionListAdapter;
    ListAdapter stickerListAdapter;

    Object[] giftObjects;
    /**
     * Set only in initFacesFrame, and every view lookup here goes through its root view.
     * updateStickerGroups does nothing while it is null.
     */
    ChatHandler chatHandler;

    /**
     * Sizes the grid as a block of 50dp cells. For example, 3 rows by 4 columns gives a width of
     * 4×50dp and a height of 3×50dp, converted to pixels. It returns early when no adapter is
     * attached.
     */
    private void setDynamicGridWidth(GridView gv, int rowSize, int colSize) {
        if (gv.getAdapter() == null) {
            return;
        }
        int pix = ScreenUtil.getPixel(gv.getContext(), 50);
        ViewGroup.LayoutParams layoutParams = gv.getLayoutParams();
        layoutParams.width = pix * colSize;
        layoutParams.height = pix * rowSize;

        gv.setLayoutParams(layoutParams);
    }

    public void initFacesFrame(ChatHandler ch) {

        this.chatHandler = ch;

        final BaseActivity activity = ActivityStateManager.getInstance().getCurrentActivity();

        View faces_frame = ch.getRootView().findViewById(R.id.chat_emotion_layout);

        // Visibility is read before showChatBottomFrame runs, so this records whether the call
        // closes the frame or opens it.
        boolean bIsOpened = faces_frame.getVisibility() == View.VISIBLE;

        ch.showChatBottomFrame(!bIsOpened, R.id.chat_emotion_layout);

        ch.enableBottomView(faces_frame, false);

        FrameLayout plusBtn = (FrameLayout) faces_frame.findViewById(R.id.sticker_plus_frame);
        // Listener wiring and the group rebuild happen only on opening. Closing just hides the
        // frame.
        if (!bIsOpened) {
            plusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity.getApplicationContext(), StickerActivity.class);
                    // Started for a result with STICKER_LIST_REQUEST_CODE, so whatever handles
                    // that request code receives the outcome of the sticker screen.
                    activity.startActivityForResult(intent, ActivityRequests.STICKER_LIST_REQUEST_CODE);
                }
            });

            updateStickerGroups();
        }
    }

    public void updateStickerGroups() {
        try {
            // Guards calls made before initFacesFrame has stored a handler, because every view
            // lookup below depends on it.
            if (chatHandler != null) {

                final BaseActivity activity = ActivityStateManager.getInstance().getCurrentActivity();
                final MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();

                LinearLayout groupLayout = (LinearLayout) chatHandler.getRootView().findViewById(R.id.emotion_group_layout);
                // Cleared first so that repeated calls rebuild the tab row instead of appending
                // duplicate icons.
                groupLayout.removeAllViews();

                final List<ImageView> emotionIcons = new ArrayList<ImageView>();

                int width = ScreenUtil.getPixel(activity, 35);
                int height = ScreenUtil.getPixel(activity, 35);

                int leftMargin = ScreenUtil.getPixel(activity, 20);
                int rightMargin = 0;
                int topMargin = 0;
                int bottomMargin = 0;

                // One LayoutParams instance, 35dp square with a 20dp left margin, is shared by
                // every tab icon, so they all get the same size and spacing.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

                // The history tab is always added first, whether or not any group codes are
                // stored.
                ImageView historyIcon = new ImageView(activity);
                historyIcon.setImageResource(R.drawable.icon_sticker_history);
                historyIcon.setLayoutParams(layoutParams);
                historyIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                historyIcon.setTag("history");
                emotionIcons.add(historyIcon);

                String groupCodes = mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.STICKER_GROUP_CODES);

                // STICKER_GROUP_CODES is a comma-separated list. When it is absent, only the
                // history tab is built.
                if (groupCodes != null) {
                    String[] groupCodesArr = groupCodes.split(",");

                    for (String groupCode : groupCodesArr) {
                        // An empty code and "grp1" both produce an icon tagged "grp1", so clicking
                        // either loads the emotion grid. For example, "grp1,,grp2" yields tags
                        // history, grp1, grp1 and grp2. The icon path still uses the raw code, so
                        // an empty code reads the bare icon prefix key.
                        if (StringUtil.isEmpty(groupCode) || "grp1".equals(groupCode)) {
                            ImageView emotionIcon = new ImageView(activity);
                            // Icon paths are the base URL plus "/img" plus the stored relative
                            // path for that group.
                            String iconPath = CommonUtil.getBaseUrl() + "/img" + mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.STICKER_GROUP_ICON_PREFIX + groupCode);
                            mainActivity.getDelegator().getClient().downloadImage(iconPath, emotionIcon, "loadAsBitmap");
                            emotionIcon.setLayoutParams(layoutParams);
                            emotionIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                            emotionIcon.setTag("grp1");

                            emotionIcons.add(emotionIcon);
                            continue;
                        }

                        // Any other code becomes its own tab, and its tag is the group key later
                        // passed to loadEmotionItems.
                        final ImageView emotionIcon = new ImageView(activity);
                        String iconPath = CommonUtil.getBaseUrl() + "/img" + mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.STICKER_GROUP_ICON_PREFIX + groupCode);
                        mainActivity.getDelegator().getClient().downloadImage(iconPath, emotionIcon, "loadAsBitmap");
                        emotionIcon.setLayoutParams(layoutParams);
                        emotionIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                        emotionIcon.setTag(groupCode);

                        emotionIcons.add(emotionIcon);
                    }
                }

                for (final ImageView emotionIcon : emotionIcons) {
                    emotionIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag set above is the group key, so the click handler needs no
                            // per-icon state beyond the view itself.
                            String groupKey = String.valueOf(view.getTag());
                            loadEmotionItems(mainActivity, emotionIcons, groupKey);
                        }
                    });

                    groupLayout.addView(emotionIcon);
                }

                // The default tab is history when stored history is non-empty, and "grp1"
                // otherwise.
                if (!StringUtil.isEmpty(mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.STICKER_ITEM_HISTORY))) {
                    loadEmotionItems(mainActivity, emotionIcons, "history");
                } else {
                    loadEmotionItems(mainActivity, emotionIcons, "grp1");
                }
            }

        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }


    private void showHideBottomToolBar(final AbsListView absListView, final int visibility) {
        // Both views are looked up on every call, so this depends on chatHandler being set and on
        // the panel's layout containing them.
        final LinearLayout emotionGrouplayout = (LinearLayout) chatHandler.getRootView().findViewById(R.id.emotion_group_layout);
        final FrameLayout stickerPlusFrame = (FrameLayout) chatHandler.getRootView().findViewById(R.id.sticker_plus_frame);

        // Scroll callbacks fire repeatedly. This check stops the animation from restarting when
        // the bar is already at the target visibility and fully shown or hidden.
        if (emotionGrouplayout.getVisibility() == visibility
                && (visibility != View.VISIBLE || emotionGrouplayout.getAlpha() == 1.0f)) {
            return;
        }
        // In this branch the bar is made visible before the fade-in starts, so the animation is
        // seen. Clearing the previous listener first keeps a pending hide listener from setting
        // the bar back to GONE after this show has begun.
        if (visibility == View.VISIBLE) {
            emotionGrouplayout.animate().setListener(null);
            emotionGrouplayout.setVisibility(visibility);
            stickerPlusFrame.setVisibility(visibility);
            emotionGrouplayout.animate()
                    .translationY(0)
                    .alpha(1.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            if (absListView != null) {
                                // Once the bar is fully shown, the grid gets 43dp of bottom
                                // padding so that its last row can scroll clear of the bar.
                                int pad = ScreenUtil.getPixel(absListView.getContext(), 43);
                                absListView.setPadding(absListView.getPaddingLeft(), absListView.getPaddingTop(), absListView.getPaddingRight(), pad);
                            }

                            emotionGrouplayout.setVisibility(visibility);
                            stickerPlusFrame.setVisibility(visibility);
                        }
                    });
        } else {
            // Padding is dropped immediately rather than after the animation, so the grid can use
            // the space the bar is sliding out of.
            if (absListView != null) {
                absListView.setPadding(absListView.getPaddingLeft(), absListView.getPaddingTop(), absListView.getPaddingRight(), 0);
            }
            // Slides the bar down by its own height while fading it out. Visibility changes only
            // when the animation ends, so the bar stays laid out during the slide.
            emotionGrouplayout.animate()
                    .translationY(emotionGrouplayout.getHeight())
                    .alpha(0.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            emotionGrouplayout.setVisibility(visibility);
                            stickerPlusFrame.setVisibility(visibility);
                        }
                    });
        }
    }

    private void loadEmotionItems(final MainActivity mainActivity, List<ImageView> emotionIcons, String emotionGroup) {
        final String[] items;
        String items_str;

        // History has its own storage key. Every other group reads the group-item prefix plus the
        // group key, and each value is a comma-separated list of item paths.
        if ("history".equals(emotionGroup)) {
            items_str = mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.STICKER_ITEM_HISTORY);
        } else {
            items_str = mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.STICKER_GROUP_ITEM_PREFIX + emotionGroup);
        }

        // A missing value leaves items null, and the adapter and the sticker click guard receive
        // that null.
        if (items_str == null) {
            items = null;
        } else {
            items = items_str.split(",");
        }

        final GridView stickerGrid = (GridView) chatHandler.getRootView().findViewById(R.id.chat_sticker_grid);
        final GridView emotionGrid = (GridView) chatHandler.getRootView().findViewById(R.id.chat_emotion_grid);

        // Both grids are hidden first so that only the grid chosen below is visible.
        emotionGrid.setVisibility(View.GONE);
        stickerGrid.setVisibility(View.GONE);

        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

            // Starts at 0 and is held per listener instance, and a new listener is created on
            // every load, so each reload starts tracking from the top.
            public int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                final int col = ((GridView) view).getNumColumns();
                // A rising first visible index means the user is scrolling down. The bar hides
                // unless the last row is already in view. For example, with 4 columns, 40 items,
                // first=8 and visible=12, the check is 20/4=5 < 40/4=10, so the bar hides. With
                // first=28 it is 40/4=10 < 10, which is false, so the bar stays.
                if (firstVisibleItem - mLastFirstVisibleItem > 0) {
                    if ((firstVisibleItem + visibleItemCount) / col < totalItemCount / col) {
                        showHideBottomToolBar(view, View.GONE);
                    }
                }
                // Any upward scroll brings the bar back.
                if (mLastFirstVisibleItem - firstVisibleItem > 0) {
                    showHideBottomToolBar(view, View.VISIBLE);
                }

                mLastFirstVisibleItem = firstVisibleItem;
            }
        };

        // Only "grp1" uses the emotion grid, with non-sticker cells. Every other key, including
        // "history", uses the sticker grid.
        if ("grp1".equals(emotionGroup)) {
            emotionGrid.setVisibility(View.VISIBLE);
            emotionGrid.setOnScrollListener(scrollListener);

            emotionListAdapter = new ChatFacesAdapter(ActivityUtil.getInstance().getMainActivity(), items, false);
            emotionGrid.setAdapter(emotionListAdapter);
            emotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Emotions are inserted into the message text as a path with an "/img"
                        // prefix, while stickers below are sent as the raw stored item.
                        String item = "/img" + (String) emotionListAdapter.getItem(i);
                        chatHandler.addEmotionToMessageText(item);
                    } catch (Throwable e) {
                        ExceptionHandler.getInstance().handle(e);
                    }
                }
            });
        } else {
            stickerGrid.setVisibility(View.VISIBLE);

            stickerGrid.setOnScrollListener(scrollListener);

            stickerListAdapter = new ChatFacesAdapter(ActivityUtil.getInstance().getMainActivity(), items, true);
            stickerGrid.setAdapter(stickerListAdapter);

            // A final copy of the array is captured by the click listener. The bounds check below
            // also covers a null array and a click past its end.
            final String[] itemData = items;

            stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (itemData != null && i < itemData.length) {
                            chatHandler.sendStickerIcon(itemData[i]);
                        }
                    } catch (Throwable e) {
                        ExceptionHandler.getInstance().handle(e);
                    }
                }
            });
        }

        // Highlights the tab whose tag equals the loaded group and clears the others. Because the
        // empty code's icon is also tagged "grp1", both of those icons highlight together.
        for (ImageView imageView : emotionIcons) {
            if (emotionGroup.equals(imageView.getTag())) {
                imageView.setBackgroundColor(mainActivity.getResources().getColor(R.color.material_colorPrimaryLight));
            } else {
                imageView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // Passing null skips the padding changes and shows the toolbar after every load, even if
        // an earlier scroll had hidden it.
        showHideBottomToolBar(null, View.VISIBLE);
    }

    /**
     * Copies the file name and path of each server gift into a ChatFace. It returns null when the
     * server has no gift list, and an array (possibly empty) otherwise.
     */
    private Object[] getGiftsAsChatFaces() {
        if (UserData.getInstance().getServer().getGiftImages() != null) {
            List<ChatFace> faces = new ArrayList<ChatFace>();
            for (Gift gift : UserData.getInstance().getServer().getGiftImages()) {
                ChatFace chatFace = new ChatFace();
                chatFace.setFileName(gift.getFileName());
                chatFace.setFilePath(gift.getFilePath());
                faces.add(chatFace);
            }

            return faces.toArray();
        } else {
            return null;
        }
    }

    private void loadPhotos() {

    }

    /**
     * Both callbacks of IRemoteExecutor are empty: onPreExecute returns null, and onPostExecute
     * ignores the result.
     */
    @Override
    public String onPreExecute(MainActivity mainActivity, int requestCode, Object... parameterArr) throws Exception {
        return null;
    }

    @Override
    public void onPostExecute(MainActivity mainActivity, int requestCode, RemoteResult remoteResult) throws Exception {
    }

}
