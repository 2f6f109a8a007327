/*
 * Drives the Giphy picker inside the chat input panel: tab buttons, a search bar, and a
 * three-column staggered grid backed by GifAdapter. setup must run first, because it stores the
 * host panel and activity that the other methods read. It shows saved history when there is any,
 * and trending GIFs otherwise. Requests fetch pages of 100: offset counts pages, and a non-null
 * query switches paging from trending to search. showMedias builds or updates the adapter for each
 * page, and the loading flag stops loadMore from starting another request until a non-empty page
 * clears it.
 */
package chat.giphy;

import app.base2.ActivityStack;
import app.broadcast.CandyController;
import app.candy2.EventRelay;
import app.security.SecurityUtilsKt;
import app.ui.ChatInputPanel;
import app.ui.InputWatcher;
import app.ui.SimpleVisibilityListener;
import app.ui.VisibilityAnimatorListener;
import app.util.ActionClickListener;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.MediaListHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public final class GiphyPanel {
   /**
    * Page index, not item index: requests pass offset * 100, so page 2 starts at item 200.
    */
   public int offset;
   /**
    * Non-null while searching; loadMore then pages the search instead of a trending feed.
    */
   public String query;
   /**
    * Kind of media being shown; loadHistory sets it to null.
    */
   public MediaType mediaType;
   public EditText searchText;
   public LinearLayout iconsLayout;
   public LinearLayout searchLayout;
   public BaseActivity activity;
   public ChatInputPanel host;
   public GifSelectListener listener;
   public StaggeredGridLayoutManager layoutManager;
   public ImageView movieButton;
   public ImageView cartoonButton;
   public ImageView historyButton;
   public ImageView emojiButton;
   public ImageView textButton;
   public ImageView searchButton;
   public RecyclerView gifGrid;
   public GifAdapter adapter;
   /**
    * Set by loadMore and cleared by showMedias only when a page has items.
    */
   public boolean loading;
   public Timer timer;
   /**
    * Limits the view lookups, starting tab and listener wiring in setup to the first call.
    */
   public boolean initialized;
   /**
    * Kept so showSearch can remove the previous watcher before adding a new one.
    */
   private InputWatcher searchWatcher;

   public GiphyPanel() {
      this.initialized = false;
      this.offset = 0;
      this.query = null;
      this.loading = false;
   }

   /**
    * Requests the next page of whatever is shown: the search when a query is set, otherwise the
    * trending feed of the current media type. offset is bumped first, so from page 0 the first
    * call fetches items 100 to 199. Sticker, emoji and text each pass a differently numbered
    * callback. The call does nothing while loading is set.
    */
   public static void loadMore(GiphyPanel giphyPanel) {
      if (!giphyPanel.loading) {
         giphyPanel.loading = true;
         giphyPanel.offset++;
         if (giphyPanel.query != null) {
            giphyPanel.search();
         } else if (giphyPanel.mediaType == MediaType.gif) {
            giphyPanel.loadGifs();
         } else {
            MediaType mediaType2 = MediaType.sticker;
            if (giphyPanel.mediaType == mediaType2) {
               giphyPanel.mediaType = mediaType2;
               MediaCallback callback = new ActivityProvider(giphyPanel, 2);
               GiphyClient.instance.fetchTrending(mediaType2, giphyPanel.offset * 100, callback);
            } else {
               mediaType2 = MediaType.emoji;
               if (giphyPanel.mediaType == mediaType2) {
                  giphyPanel.mediaType = mediaType2;
                  MediaCallback callback = new ActivityProvider(giphyPanel, 3);
                  GiphyClient.instance.fetchTrending(mediaType2, giphyPanel.offset * 100, callback);
               } else {
                  mediaType2 = MediaType.text;
                  if (giphyPanel.mediaType == mediaType2) {
                     giphyPanel.mediaType = mediaType2;
                     MediaCallback callback = new ActivityProvider(giphyPanel, 4);
                     GiphyClient.instance.fetchTrending(mediaType2, giphyPanel.offset * 100, callback);
                  }
               }
            }
         }
      }

   }

   /**
    * Swaps the tab icons for the search bar, focuses the text field and opens the soft keyboard.
    * The clear button starts hidden when the field is empty, and back and clear get click
    * listeners. Any earlier InputWatcher is removed before a new one is added, so repeated calls
    * do not stack watchers on the same field. Failures are reported, not thrown.
    */
   public static void showSearch(GiphyPanel giphyPanel) {
      try {
         giphyPanel.iconsLayout.setVisibility(View.GONE);
         giphyPanel.searchLayout.setVisibility(View.VISIBLE);
         ImageView backButton = (ImageView)giphyPanel.host.rootView.findViewById(R.id.integrator_search_back);
         RelativeLayout clearButton = (RelativeLayout)giphyPanel.host.rootView.findViewById(R.id.integrator_search_clear);
         giphyPanel.searchText = (EditText)giphyPanel.host.rootView.findViewById(R.id.integrator_search_text);
         giphyPanel.searchText.requestFocus();
         giphyPanel.searchText.setFocusable(true);
         InputMethodManager inputMethodManager = (InputMethodManager)giphyPanel.activity.getSystemService("input_method");
         inputMethodManager.showSoftInput(giphyPanel.searchText, 0);
         if (AppUtils.isEmpty(giphyPanel.searchText.getText())) {
            clearButton.setVisibility(View.GONE);
         }

         backButton.setOnClickListener(new ViewClickListener(giphyPanel, 6));
         clearButton.setOnClickListener(new ViewClickListener(giphyPanel, 7));
         if (giphyPanel.searchWatcher != null) {
            giphyPanel.searchText.removeTextChangedListener(giphyPanel.searchWatcher);
         }
         giphyPanel.searchWatcher = new InputWatcher(clearButton, 9, giphyPanel);
         giphyPanel.searchText.addTextChangedListener(giphyPanel.searchWatcher);
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   /**
    * Shows one page. The first call builds the layout manager and adapter. Later calls replace the
    * data when offset is 0 and append otherwise. A null or empty first page clears the adapter; an
    * empty later page keeps what is shown. Either way loading is left untouched. The progress bar
    * is hidden either way.
    */
   public final void showMedias(List list) {
      try {
         if (list != null && list.size() != 0) {
            // The list is copied into an array because the adapter holds a Media[].
            Media[] medias = new Media[list.size()];
            Iterator iterator = list.iterator();
            int index = 0;

            while (iterator.hasNext()) {
               medias[index] = (Media)iterator.next();
               ++index;
            }

            if (this.layoutManager == null) {
               // Three spans in vertical orientation (1 is StaggeredGridLayoutManager.VERTICAL).
               StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, 1);
               this.layoutManager = manager;
               this.gifGrid.setLayoutManager(manager);
            }

            if (this.adapter == null) {
               // The current activity must be a MainActivity. Any other type throws
               // ClassCastException, which the catch only reports, and then no adapter is created.
               MainActivity mainActivity = (MainActivity)CallbackTask.getInstance().currentActivity;
               GifAdapter gifAdapter = new GifAdapter();
               gifAdapter.itemWidth = -1;
               gifAdapter.loading = false;
               gifAdapter.medias = medias;
               gifAdapter.panel = this;
               // topActivity also supplies the screen size: a 1080-pixel-wide screen gives cells
               // of 1080 / 3 = 360 pixels.
               BaseActivity topActivity = gifAdapter.activity = ActivityStack.getTopActivity();
               gifAdapter.mainActivity = mainActivity;
               // three columns across the screen
               gifAdapter.itemWidth = AppUtils.getScreenSize(topActivity).x / 3;
               gifAdapter.loading = false;
               this.adapter = gifAdapter;
               this.gifGrid.setAdapter(gifAdapter);
               // The scroll listener is attached only once, when the adapter is created.
               this.gifGrid.setOnScrollListener(new CandyController(this));
            } else if (this.offset == 0) {
               this.adapter.medias = medias;
               this.adapter.notifyDataSetChanged();
            } else {
               this.adapter.appendMedias(medias);
            }

            // Only a first page jumps back to the top; appended pages keep the scroll position.
            if (this.offset == 0) {
               this.gifGrid.scrollToPosition(0);
            }

            // Passing 0 (View.VISIBLE) brings the bottom bar back in.
            this.animateBottomBar(this.gifGrid, 0);
            this.loading = false;
         } else if (this.adapter != null && this.offset == 0) {
            this.adapter.medias = null;
            this.adapter.notifyDataSetChanged();
         }

         this.activity.hideProgressBar();
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   /**
    * Searches for query in the current mediaType, asking for 100 results from item offset * 100,
    * with the reply relayed to an ActivityProvider. Outside a live broadcast null is passed as the
    * rating. It leaves loading and offset as they are.
    */
   public final void search() {
      GiphyClient client = GiphyClient.instance;
      String where = ActivityStack.getTopActivity() instanceof LiveVideoBroadcastActivity ? "L" : "C";
      ActivityProvider callback = new ActivityProvider(this, 0);
      SecurityUtilsKt.installDefaultSslSocketFactory();
      // live broadcasts only get PG-rated results
      RatingType rating = "L".equals(where) ? RatingType.pg : null;
      client.apiClient.search(this.query, this.mediaType, 100, this.offset * 100, rating, null, new EventRelay(callback, 10));
   }

   /**
    * Stores the listener and host and shows the grid on every call. Only the first call looks up
    * the views, picks the starting tab and wires the click listeners. If history exists, it is
    * shown with the history tab selected. Otherwise trending GIFs load, the movie tab is selected
    * and the history button is hidden. The offset and query reset also happens only on that first
    * call. Failures are reported.
    */
   public final void setup(ChatInputPanel inputPanel, GifSelectListener listener) {
      try {
         this.listener = listener;
         this.host = inputPanel;
         this.showGiphyGrid();
         if (!this.initialized) {
            this.initialized = true;
            // activity is set before loading anything because showMedias hides the progress bar
            // through it.
            this.activity = ActivityStack.getTopActivity();
            this.activity.showProgressBar();
            // All the buttons are found before selectTab runs below, since it resets the
            // background of each tab.
            this.movieButton = (ImageView)inputPanel.rootView.findViewById(R.id.integrated_bottom_movie);
            this.cartoonButton = (ImageView)inputPanel.rootView.findViewById(R.id.integrated_bottom_cartoon);
            this.emojiButton = (ImageView)inputPanel.rootView.findViewById(R.id.integrated_bottom_emoji);
            this.textButton = (ImageView)inputPanel.rootView.findViewById(R.id.integrated_bottom_text);
            this.searchButton = (ImageView)inputPanel.rootView.findViewById(R.id.integrated_bottom_search);
            this.historyButton = (ImageView)inputPanel.rootView.findViewById(R.id.integrated_bottom_history);
            if (!this.loadHistory()) {
               this.loadGifs();
               this.selectTab(this.movieButton);
               this.historyButton.setVisibility(View.GONE);
            } else {
               this.selectTab(this.historyButton);
            }

            this.iconsLayout = (LinearLayout)inputPanel.rootView.findViewById(R.id.integrated_bottom_icons_layout);
            this.searchLayout = (LinearLayout)inputPanel.rootView.findViewById(R.id.integrated_bottom_search_layout);
            this.iconsLayout.setOnClickListener(new ActionClickListener(19));
            this.iconsLayout.setVisibility(View.VISIBLE);
            this.searchLayout.setVisibility(View.GONE);
            this.offset = 0;
            this.query = null;
            this.movieButton.setOnClickListener(new ViewClickListener(this, 0));
            this.cartoonButton.setOnClickListener(new ViewClickListener(this, 1));
            this.emojiButton.setOnClickListener(new ViewClickListener(this, 2));
            this.textButton.setOnClickListener(new ViewClickListener(this, 3));
            this.searchButton.setOnClickListener(new ViewClickListener(this, 4));
            this.historyButton.setOnClickListener(new ViewClickListener(this, 5));
            return;
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   /**
    * Switches to GIFs and requests 100 trending ones from item offset * 100; it does not reset
    * offset, so the caller picks the page.
    */
   public final void loadGifs() {
      this.mediaType = MediaType.gif;
      GiphyClient.instance.fetchTrending(this.mediaType, this.offset * 100, new ActivityProvider(this, 1));
   }

   /**
    * Shows the cached history for the current context and returns whether an entry with a list was
    * found. mediaType is cleared first. An entry with an empty list still returns true. With no
    * entry, showMedias(null) runs and false is returned; an exception also returns false.
    */
   public final boolean loadHistory() {
      String giphy;
      try {
         this.mediaType = null;
         DataCacheManager dataCacheManager = DataCacheManager.getInstance();
         if (ActivityStack.getTopActivity() instanceof LiveVideoBroadcastActivity) {
            giphy = "L";
         } else {
            giphy = "C";
         }

         MediaListHolder media = dataCacheManager.getGiphyMedia(giphy);
         if (media != null && media.getItems() != null) {
            this.showMedias(media.getItems());
            return true;
         }

         this.showMedias((List)null);
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
         return false;
      }

      return false;
   }

   /**
    * Clears the background of the five tab buttons and gives the chosen one the highlight
    * drawable. The search button is not touched. Each button field must already be set by setup.
    */
   public final void selectTab(ImageView imageView) {
      this.movieButton.setBackground(null);
      this.cartoonButton.setBackground(null);
      this.historyButton.setBackground(null);
      this.emojiButton.setBackground(null);
      this.textButton.setBackground(null);
      imageView.setBackground(this.activity.getDrawable(R.drawable.rounded_corners_nextmatch_greenbg));
   }

   /**
    * Slides the bottom bar in or out over 300 ms and does nothing if it already has the target
    * visibility. For 0 (View.VISIBLE) the bar is made visible first, then it moves back to rest at
    * full opacity. Any other value first sets the grid's bottom padding to 0. The bar then slides
    * down by its own height and fades out, and the target visibility goes to the listener.
    * recyclerView may be null when hiding.
    */
   public final void animateBottomBar(RecyclerView recyclerView, int targetVisibility) {
      RelativeLayout bottomLayout = (RelativeLayout)this.host.rootView.findViewById(R.id.integrated_bottom_layout);
      if (bottomLayout.getVisibility() != targetVisibility) {
         if (targetVisibility == 0) {
            bottomLayout.setVisibility(targetVisibility);
            bottomLayout.animate().translationY(0.0F).alpha(1.0F).setDuration(300L).setListener(new VisibilityAnimatorListener(recyclerView, bottomLayout, targetVisibility, 1));
         } else {
            if (recyclerView != null) {
               recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), 0);
            }

            bottomLayout.animate().translationY((float)bottomLayout.getHeight()).alpha(0.0F).setDuration(300L).setListener(new SimpleVisibilityListener(targetVisibility, 1, bottomLayout));
         }
      }
   }

   /**
    * Shows the integrated panel and sizes it with resizeToScreenHalf. Without a listener,
    * setPanelVisible gets the opposite of the panel's current visibility. With a listener the
    * panel is forced visible. It also sets gifGrid, which showMedias relies on, so it must run
    * before any page arrives.
    */
   public final void showGiphyGrid() {
      View view = this.host.rootView.findViewById(R.id.chat_integrated_layout);
      boolean visible = view.getVisibility() == View.VISIBLE;
      if (this.listener == null) {
         this.host.setPanelVisible(R.id.chat_integrated_layout, !visible);
      } else {
         view.setVisibility(View.VISIBLE);
      }

      ChatInputPanel.resizeToScreenHalf(view, this.listener != null);
      this.gifGrid = (RecyclerView)this.host.rootView.findViewById(R.id.chat_giphy_gif_grid);
      this.gifGrid.setVisibility(View.VISIBLE);
      this.animateBottomBar(this.gifGrid, 0);
   }
}
