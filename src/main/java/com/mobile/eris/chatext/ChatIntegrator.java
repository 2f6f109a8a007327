/*
 * Runs a Giphy picker inside the chat screen. initFrame must run first: it stores the chat
 * handler, callback and current activity, wires the bottom panel's buttons and loads trending
 * GIFs. Later taps switch to trending stickers or open a debounced search box. Every load goes
 * through GiphyClient into doOnMediaLoaded, which fills a two-column grid through one GiphyAdapter
 * that is created once and then reloaded. A tapped item comes back through sendGiphyMedia.
 */
package com.mobile.eris.chatext;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.msg.ChatHandler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatIntegrator {

    RecyclerView giphyGridView;
    /**
     * Debounce timer shared by the search text watcher and doSearch; it is replaced on every text
     * change.
     */
    Timer timer;
    ChatHandler chatHandler;

    StaggeredGridLayoutManager _sglm;
    /**
     * Stays null until the first non-empty result arrives, which is also when the scroll listener
     * gets attached.
     */
    GiphyAdapter _gridAdapter;

    LinearLayout bottomIconslayout;
    LinearLayout bottomSearchlayout;

    EditText searchTextBox;
    TextWatcher searchTextWatcher;
    /**
     * When null, picked media is sent through chatHandler instead of being handed back as a URL.
     */
    Callback callback;


    BaseActivity activity;
    /**
     * Set by the last trending load (gif or sticker), so a later search asks for the same kind.
     */
    MediaType mediaType;

    /**
     * Receives the fixed-width GIF URL of the tapped item, in place of the chat handler sending
     * the whole Media.
     */
    public interface Callback {
        void select(String gifUrl);
    }


    /**
     * Copies the list into an array because GiphyAdapter takes an array. A null or empty list
     * shows a "no result" toast and leaves the grid as it was. Both branches then hide the
     * progress bar.
     */
    private void doOnMediaLoaded(List<Media> mediaList) {
        try {
            if (mediaList != null && mediaList.size() != 0) {
                Media[] mediaArr = new Media[mediaList.size()];
                int index = 0;
                for (Media media : mediaList) {
                    mediaArr[index++] = media;
                }

                if (_sglm == null) {
                    // Two columns, matching the half-screen-width cells that GiphyAdapter sets.
                    _sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    giphyGridView.setLayoutManager(_sglm);
                }

                if (_gridAdapter == null) {
                    _gridAdapter = new GiphyAdapter(this, mediaType, ActivityUtil.getInstance().getMainActivity(), mediaArr);
                    giphyGridView.setAdapter(_gridAdapter);
                    addListenerToGiphyGridView();
                } else {
                    // Later results replace the whole array and refresh every cell; the adapter
                    // keeps the media type it was built with.
                    _gridAdapter.reload(mediaArr, true);
                }

                // Jumps to the top so a new result set starts at its first item, not at the old
                // scroll offset.
                giphyGridView.scrollToPosition(0);

                // Brings the toolbar back in case an earlier downward scroll hid it.
                showHideBottomToolBar(giphyGridView, View.VISIBLE);
            } else {
                activity.showToast(StringUtil.getString(R.string.search_no_result));
            }

            activity.hideProgressBar();
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * mediaType is set before the request returns, so a search typed meanwhile already asks for
     * GIFs. A failure only hides the progress bar, and the old grid stays.
     */
    private void initGiphyGifGridView() {
        mediaType = MediaType.gif;
        GiphyClient.getInstance().loadTrends(mediaType, new IGiphyResult() {
            @Override
            public void loaded(List<Media> mediaList) {
                doOnMediaLoaded(mediaList);
            }

            @Override
            public void failed(Throwable ex) {
                activity.hideProgressBar();
            }
        });
    }

    private void initGiphyStickerGridView() {
        mediaType = MediaType.sticker;
        GiphyClient.getInstance().loadTrends(mediaType, new IGiphyResult() {
            @Override
            public void loaded(List<Media> mediaList) {
                doOnMediaLoaded(mediaList);
            }

            @Override
            public void failed(Throwable ex) {
                activity.hideProgressBar();
            }
        });
    }

    /**
     * Returns at once when the toolbar already has the target visibility, so a stream of scroll
     * events doesn't restart the animation. Visibility changes only when an animation ends, so
     * during a 300 ms hide the bar still reads VISIBLE.
     */
    private void showHideBottomToolBar(final RecyclerView recyclerView, final int visibility) {

        final RelativeLayout integratedBottomLayout = (RelativeLayout) chatHandler.getRootView().findViewById(R.id.integrated_bottom_layout);

        if (integratedBottomLayout.getVisibility() == visibility) return;

        if (visibility == View.VISIBLE) {
            // Made visible before sliding up, otherwise the slide would run on a hidden view.
            integratedBottomLayout.setVisibility(visibility);
            integratedBottomLayout.animate().translationY(0).alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (recyclerView != null) {
                        // Bottom padding is added only once the bar is back, so the last grid row
                        // can scroll clear of the 43-unit-high toolbar.
                        int bottomPadding = ScreenUtil.getPixel(recyclerView.getContext(), 43);
                        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), bottomPadding);
                    }

                    integratedBottomLayout.setVisibility(visibility);
                }
            });
        } else {
            if (recyclerView != null) {
                // Padding is dropped at once so the grid uses the space freed by the bar sliding
                // down by its own height.
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), 0);
            }

            integratedBottomLayout.animate().translationY(integratedBottomLayout.getHeight()).alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    integratedBottomLayout.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * Any scroll state change hides the keyboard. Vertical steps over 20 px hide or show the
     * toolbar: dy=35 hides it, dy=-25 shows it, and dy=10 does nothing.
     */
    private void addListenerToGiphyGridView() {
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {

            public int lastScrollPosition = 0;
            int scrollChange = 20;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideKeyboard();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > scrollChange) {
                    showHideBottomToolBar(recyclerView, View.GONE);
                }

                if (dy < -scrollChange) {
                    showHideBottomToolBar(recyclerView, View.VISIBLE);
                }

                lastScrollPosition = dy;
            }
        };

        giphyGridView.setOnScrollListener(listener);
    }

    /**
     * Swaps the icon row for the search row, focuses the box and forces the soft keyboard open. It
     * is called again on each tap of the search icon.
     */
    private void showSearch() {
        try {
            bottomIconslayout.setVisibility(View.GONE);
            bottomSearchlayout.setVisibility(View.VISIBLE);

            ImageView searchBack = (ImageView) chatHandler.getRootView().findViewById(R.id.integrator_search_back);

            final RelativeLayout searchClear = (RelativeLayout) chatHandler.getRootView().findViewById(R.id.integrator_search_clear);

            searchTextBox = (EditText) chatHandler.getRootView().findViewById(R.id.integrator_search_text);

            searchTextBox.requestFocus();
            searchTextBox.setFocusable(true);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            // The clear button starts hidden when the box is empty; the watcher toggles it from
            // then on.
            if (StringUtil.isEmpty(searchTextBox.getText())) {
                searchClear.setVisibility(View.GONE);
            }

            searchBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideSearch();
                }
            });
            searchClear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchTextBox.setText("");
                }
            });

            // The old watcher is removed first because each call adds a new one. Otherwise
            // watchers would pile up, each keeping its own timer.
            if (searchTextWatcher != null) searchTextBox.removeTextChangedListener(searchTextWatcher);
            searchTextWatcher = new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {

                    // A fresh Timer is built each time because a cancelled java.util.Timer cannot
                    // schedule again.
                    if (timer != null) timer.cancel();

                    // search only once typing has paused for 600 ms
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            // Runs on the timer's thread. Empty text skips the search, so clearing
                            // the box keeps the current results on screen.
                            if (!StringUtil.isEmpty(searchTextBox.getText())) {
                                doSearch(searchTextBox);
                            }
                        }
                    }, 600);

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

                    // Cancelling on each keystroke means only the timer started by the last
                    // afterTextChanged survives.
                    if (timer != null) timer.cancel();

                    if (arg0 != null && !StringUtil.isEmpty(arg0.toString())) {
                        searchClear.setVisibility(View.VISIBLE);
                    } else {
                        searchClear.setVisibility(View.GONE);
                    }

                }
            };
            searchTextBox.addTextChangedListener(searchTextWatcher);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }

    }

    /**
     * Clearing the text fires the watcher: the clear button hides, and the empty text starts no
     * search.
     */
    private void hideSearch() {
        bottomSearchlayout.setVisibility(View.GONE);
        bottomIconslayout.setVisibility(View.VISIBLE);
        searchTextBox.setText("");
        hideKeyboard();
    }

    private void hideKeyboard() {
        // searchTextBox stays null until showSearch first runs, so before that no keyboard is
        // hidden.
        if (searchTextBox != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchTextBox.getWindowToken(), 0);
        }
    }

    /**
     * Reached from the debounce timer's thread; the request itself is started inside
     * runOnUiThread.
     */
    private void doSearch(final EditText editText) {
        activity.showProgressBar();
        activity.runOnUiThread(new Runnable() {
            public void run() {

                // Cancelling inside the scheduled task ends that Timer after its single run.
                if (timer != null) timer.cancel();

                // Uses the current mediaType, so a search follows the GIF or sticker button last
                // pressed.
                GiphyClient.getInstance().search(String.valueOf(editText.getText()), mediaType, new IGiphyResult() {
                    @Override
                    public void loaded(List<Media> mediaList) {
                        try {
                            doOnMediaLoaded(mediaList);
                        } catch (Exception e) {
                            ExceptionHandler.getInstance().handle(e);
                        }
                    }

                    @Override
                    public void failed(Throwable ex) {
                        activity.hideProgressBar();
                    }
                });

            }
        });

    }

    /**
     * With a callback only the fixed-width GIF URL leaves this class; otherwise the full Media
     * goes to the chat handler.
     */
    public void sendGiphyMedia(Media media) {
        if (callback != null) {
            callback.select(media.getImages().getFixedWidth().getGifUrl());
        } else {
            chatHandler.sendGiphyMedia(media);
        }
    }

    public void initFrame(ChatHandler chatHandler, Callback callback) {
        try {
            this.callback = callback;
            this.chatHandler = chatHandler;
            this.activity = ActivityStateManager.getInstance().getCurrentActivity();
            activity.showProgressBar();

            View softKeyboardLayout = chatHandler.getRootView().findViewById(R.id.chat_integrated_layout);
            // Captured before any change so the no-callback branch can pass the opposite of the
            // panel's current state.
            final boolean softKeyboardIsShown = softKeyboardLayout.getVisibility() == View.VISIBLE;

            if (callback == null) {
                chatHandler.showChatBottomFrame(!softKeyboardIsShown, R.id.chat_integrated_layout);
            } else {
                // With a callback, the panel is forced visible however it was before.
                softKeyboardLayout.setVisibility(View.VISIBLE);
            }

            giphyGridView = (RecyclerView) chatHandler.getRootView().findViewById(R.id.chat_giphy_gif_grid);
            giphyGridView.setVisibility(View.VISIBLE);
            // GIFs are loaded first, which is why the movie button is highlighted below.
            initGiphyGifGridView();

            final ImageView movie = (ImageView) chatHandler.getRootView().findViewById(R.id.integrated_bottom_movie);
            final ImageView cartoon = (ImageView) chatHandler.getRootView().findViewById(R.id.integrated_bottom_cartoon);
            final ImageView search = (ImageView) chatHandler.getRootView().findViewById(R.id.integrated_bottom_search);

            movie.setBackgroundColor(activity.getResources().getColor(R.color.material_colorPrimaryLight));
            cartoon.setBackgroundColor(Color.TRANSPARENT);

            bottomIconslayout = (LinearLayout) chatHandler.getRootView().findViewById(R.id.integrated_bottom_icons_layout);
            bottomSearchlayout = (LinearLayout) chatHandler.getRootView().findViewById(R.id.integrated_bottom_search_layout);

            // Reset each time so a reopened panel starts on the icon row, not a leftover search
            // row.
            bottomIconslayout.setVisibility(View.VISIBLE);
            bottomSearchlayout.setVisibility(View.GONE);

            movie.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    initGiphyGifGridView();
                    movie.setBackgroundColor(activity.getResources().getColor(R.color.material_colorPrimaryLight));
                    cartoon.setBackgroundColor(Color.TRANSPARENT);
                }
            });

            cartoon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    initGiphyStickerGridView();
                    cartoon.setBackgroundColor(activity.getResources().getColor(R.color.material_colorPrimaryLight));
                    movie.setBackgroundColor(Color.TRANSPARENT);
                }
            });

            search.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showSearch();
                }
            });

            chatHandler.enableBottomView(softKeyboardLayout, callback != null);

        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Returns null until showSearch has run once.
     */
    public TextView getSearchTextBox() {
        return this.searchTextBox;
    }

}
