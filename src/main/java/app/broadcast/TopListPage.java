/*
 * Drives a ranked top-list screen. It inflates one root layout, wires a list-type spinner and
 * period and live buttons, and requests ranked records with request code 114. The query is built
 * from listType, period, liveNow, page and updateTime. Each response fills the grid adapter and
 * lifts the top three into a podium header. Tapping a person opens a profile panel and sends a
 * second request, code 115, for that person's top senders, which fill up to four frames.
 * createView must run before any list response arrives, because onPostExecute and buildPodium use
 * the gridView2 and winnerView fields that createView sets.
 */
package app.broadcast;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TopListActivity;
import com.mobile.eris.custom.CustomGridView;
import com.mobile.eris.custom.CustomSpinnerAdapter;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Cart;
import com.mobile.eris.model.Record;
import com.mobile.eris.model.ResultSet;
import com.mobile.eris.model.ServerResponse;

import app.base2.BaseGridController;
import app.base2.BaseItemAdapter;
import app.call.ActionClickListener;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.story.AnimationCallback;
import app.ui.ActionClickListener5;
import app.ui.CacheCallback;
import app.ui.EmptyItemClickListener;
import app.util.AppGlobals.AppContainer;
import app.util.ClickListener;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;
import app.util.ViewHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as both the grid controller and the response handler for its own requests. onPreExecute and
 * onPostExecute branch on codes 114 (list page) and 115 (one person's senders) and ignore every
 * other code.
 */
public final class TopListPage extends BaseGridController implements ResponseHandler {
  
  public CustomGridView gridView2;
  
  /**
   * Podium header. createView inflates it once, each first-page list response hides it, and
   * buildPodium shows it again only when the first three ranks are complete.
   */
  public View winnerView;
  
  /**
   * Inflated once in the constructor and reused by createView, setupTypeSpinner and
   * applyBackground, so lookups by id all resolve inside the same view tree.
   */
  public final View rootView;
  
  public final TopListActivity listActivity;
  
  public final MainActivity mainActivity;
  
  /**
   * List type code sent as the type parameter and mapped to typeCode. It also picks the spinner
   * entry and the background; it defaults to "TDI" when null.
   */
  public String listType;
  
  /**
   * Period code sent as the period parameter. "PDA", "PWE" and "PMO" mark the today, 7-day and
   * 30-day buttons; it defaults to "PWE" when null.
   */
  public String period;
  
  /**
   * Profile to highlight. It is handed to the adapter, sent with list queries when non-null, and
   * checked against the first page's records.
   */
  public Long profileId;
  
  /**
   * Sent as liveNow in both the list and the sender queries, so it filters both requests the same
   * way.
   */
  public boolean liveNow;
  
  /**
   * Sent as updDateTime only with page 0 requests. reload clears it, so a fresh load omits the
   * parameter.
   */
  public Long updateTime;
  
  public final ArrayList items;
  
  /**
   * Person whose panel is open. The 115 response copies this record's owner onto the returned
   * customer.
   */
  public Record selectedPerson;
  
  /**
   * Counts list responses handled, failed ones included. The "person not in list" check runs only
   * while this is still 0, so it fires at most on the first response.
   */
  public int pageCount;
  
  public BroadcastListController profileLoader;
  
  /**
   * Key for caching the first page, built by reload as listType + "_" + period, for example
   * "TGE_PMO".
   */
  public String cacheKey;
  
  public TopListPage(TopListActivity paramTopListActivity, Long paramLong, String paramString1, String paramString2) {
    // Cleared before the field is reassigned from the argument just below, so the argument,
    // possibly null, is the value that stays.
    this.profileId = null;
    this.items = new ArrayList<>();
    this.pageCount = 0;
    this.profileId = paramLong;
    this.listType = paramString1;
    this.period = paramString2;
    this.mainActivity = (MainActivity)AppContainer.getInstance().activity;
    this.listActivity = paramTopListActivity;
    // Inflated without a parent, so the root's own layout params are not applied until something
    // attaches the view.
    this.rootView = this.listActivity.getLayoutInflater().inflate(R.layout.broadcast_toplist_view, null);
    // Defaults are applied after the layout is inflated but before createView reads them to style
    // buttons and pick the spinner entry.
    if (this.listType == null)
      this.listType = "TDI"; 
    if (this.period == null)
      this.period = "PWE"; 
  }
  
  @Override
  public final void loadPage(int paramInt) {
    // The page number is stored first, because onPreExecute and onPostExecute read this.page to
    // decide between a first load and an appended page.
    this.page = paramInt;
    ((MainActivity)AppContainer.getInstance().activity).getClass();
    ((ImageLoader)MainActivity.services.imageLoader).execute(this, 114, false);
  }
  
  /**
   * Makes the view's background cycle between frames with a 2000 ms fade in and out. If the
   * background is not an AnimationDrawable, the cast throws; the exception is reported and the
   * view keeps its static background.
   */
  public static void startFadeAnimation(View paramView) {
    try {
      AnimationDrawable animationDrawable = (AnimationDrawable)paramView.getBackground();
      animationDrawable.setEnterFadeDuration(2000);
      animationDrawable.setExitFadeDuration(2000);
      animationDrawable.start();
    } catch (Exception exception) {
      ErrorReporter.instance.reportSafely(exception, true);
    } 
  }
  
  /**
   * Only two styles are handled: primaryButton8 gives a light-selection background with bold dark
   * red text, and primaryButton7 gives a timer background with normal light yellow text. Any other
   * value leaves the button as it is.
   */
  public final void styleButton(AppCompatButton paramAppCompatButton, int paramInt) {
    Drawable drawable;
    TopListActivity topListActivity = this.listActivity;
    if (paramInt == R.style.primaryButton8) {
      drawable = topListActivity.getDrawable(R.drawable.rounded_background_lightselection);
      paramAppCompatButton.setBackgroundDrawable(drawable);
      paramAppCompatButton.setTextColor(topListActivity.getResources().getColor(R.color.material_red_800));
      paramAppCompatButton.setTypeface(null, Typeface.BOLD);
    } else if (paramInt == R.style.primaryButton7) {
      drawable = topListActivity.getDrawable(R.drawable.rounded_background_timer2);
      paramAppCompatButton.setBackgroundDrawable(drawable);
      paramAppCompatButton.setTextColor(topListActivity.getResources().getColor(R.color.yellowlight));
      paramAppCompatButton.setTypeface(null, Typeface.NORMAL);
    } 
  }
  
  public final View createView() {
    final View rootLayout = this.rootView;
    this.gridView2 = rootLayout.findViewById(R.id.toplist_grid_view);
    // The adapter gets the activity, the highlighted profile id and this controller, and is stored
    // in the inherited adapter field. onPostExecute locks and reloads this adapter, and
    // buildPodium casts it back to TopListAdapter.
    TopListAdapter topListAdapter = new TopListAdapter(null);
    topListAdapter.activity = this.listActivity;
    topListAdapter.selectedId = this.profileId;
    topListAdapter.listController = this;
    this.adapter = topListAdapter;
    this.gridView2.setOnItemClickListener(new EmptyItemClickListener(1));
    try {
      setupTypeSpinner();
      rootLayout.findViewById(R.id.broadcast_toplist_back_layout).setOnClickListener(new ActionClickListener(this, 14));
      AppCompatButton appCompatButton2 = rootLayout.findViewById(R.id.broadcast_toplist_period_daily);
      AppCompatButton appCompatButton3 = rootLayout.findViewById(R.id.broadcast_toplist_period_weekly);
      AppCompatButton appCompatButton4 = rootLayout.findViewById(R.id.broadcast_toplist_period_monthly);
      AppCompatButton appCompatButton1 = rootLayout.findViewById(R.id.broadcast_toplist_live_now);
      appCompatButton2.setText(UiUtils.getString(R.string.broadcast_toplist_today));
      // Label texts are built as "7 " and "30 " plus the localized days word; the first button
      // uses the localized today string.
      StringBuilder stringBuilder3 = new StringBuilder("7 ");
      stringBuilder3.append(UiUtils.getString(R.string.broadcast_toplist_days));
      appCompatButton3.setText(stringBuilder3.toString());
      StringBuilder stringBuilder2 = new StringBuilder("30 ");
      stringBuilder2.append(UiUtils.getString(R.string.broadcast_toplist_days));
      appCompatButton4.setText(stringBuilder2.toString());
      // One listener instance is shared by all four buttons and is given all four, so a single
      // object handles period and live taps together.
      ActionClickListener5 actionClickListener5 = new ActionClickListener5(this, appCompatButton2, appCompatButton3, appCompatButton4, appCompatButton1, 3);
      // Only the button matching the current period gets primaryButton8. A period outside the
      // three known codes leaves all three period buttons unstyled.
      if ("PDA".equals(this.period)) {
        styleButton(appCompatButton2, R.style.primaryButton8);
      } else if ("PWE".equals(this.period)) {
        styleButton(appCompatButton3, R.style.primaryButton8);
      } else if ("PMO".equals(this.period)) {
        styleButton(appCompatButton4, R.style.primaryButton8);
      } 
      appCompatButton2.setOnClickListener((View.OnClickListener)actionClickListener5);
      appCompatButton3.setOnClickListener((View.OnClickListener)actionClickListener5);
      appCompatButton4.setOnClickListener((View.OnClickListener)actionClickListener5);
      appCompatButton1.setOnClickListener((View.OnClickListener)actionClickListener5);
      // The null guard keeps the header from being added to the grid twice if createView runs
      // again. The header starts GONE until buildPodium finds ranks 1 to 3.
      if (this.winnerView == null) {
        this.winnerView = this.listActivity.getLayoutInflater().inflate(R.layout.broadcast_toplist_winner_top, null);
        this.gridView2.addHeaderView(this.winnerView);
        this.winnerView.setVisibility(View.GONE);
      } 
      // Runs after winnerView exists, because applyBackground also styles the header and would
      // otherwise throw and report.
      applyBackground();
      // Posted to the root view, so the runnable runs on the UI thread after the current work,
      // once the view is attached and queued for layout.
      rootLayout.post(new BroadcastTaskRunnable(this, 21));
    } catch (Exception exception) {
      ErrorReporter.instance.reportSafely(exception, true);
    } 
    return rootLayout;
  }
  
  @Override
  public final String onPreExecute(MainActivity paramMainActivity, int paramInt, Object... paramVarArgs) {
    if (paramInt == 114) {
      StringBuilder stringBuilder = new StringBuilder();
      androidx.datastore.preferences.protobuf.a_2.x(R.string.server_broadcast_toplist, new Object[0], stringBuilder, "?action=0&type=");
      stringBuilder.append(this.listType);
      stringBuilder.append("&period=").append(this.period);
      stringBuilder.append("&").append(getTypeCodeParam());
      if (this.page == 0 && this.updateTime != null)
        stringBuilder.append("&updDateTime=").append(this.updateTime); 
      // The highlighted profile is sent only when one was passed to the constructor; the list
      // query otherwise omits profileId entirely.
      if (this.profileId != null)
        stringBuilder.append("&profileId=").append(this.profileId); 
      stringBuilder.append("&liveNow=").append(this.liveNow);
      return stringBuilder.toString();
    } 
    if (paramInt == 115) {
      StringBuilder stringBuilder2 = new StringBuilder();
      androidx.datastore.preferences.protobuf.a_2.x(R.string.server_broadcast_toplist, new Object[0], stringBuilder2, "?action=1&type=");
      stringBuilder2.append(this.listType);
      stringBuilder2.append("&period=").append(this.period);
      stringBuilder2.append("&").append(getTypeCodeParam());
      if (this.page == 0 && this.updateTime != null)
        stringBuilder2.append("&updDateTime=").append(this.updateTime); 
      // The extra arguments come from showProfile: index 0 is the record id and index 1 is its
      // isChecked flag. Fewer than two arguments would throw here.
      stringBuilder2.append("&profileId=").append(paramVarArgs[0]);
      stringBuilder2.append("&liveInfo=").append(paramVarArgs[1]);
      stringBuilder2.append("&liveNow=").append(this.liveNow);
      return stringBuilder2.toString();
    } 
    return null;
  }
  
  @Override
  public final void onPostExecute(MainActivity paramMainActivity, int paramInt, ServerResponse paramServerResponse) throws org.json.JSONException {
    if (paramInt == 114) {
      // Hides any podium left from the previous list, so a first page without a full podium shows
      // none; buildPodium makes it visible again when it qualifies.
      if (this.page == 0)
        this.winnerView.setVisibility(View.GONE); 
      Cart cart = null;
      Object[] rows = null;
      // On a failed or error response the adapter is left untouched and cart stays null. The
      // presence check is then skipped, but pageCount still advances.
      if (paramServerResponse.isSuccess() && !paramServerResponse.hasError()) {
        // Pages after the first are appended; page 0 replaces the adapter's rows.
        boolean append = (paramInt == 114 && this.page > 0);
        cart = app.security.AppUtils.parseBroadcastList(paramServerResponse.getBody());
        // rows stays null for an empty or missing list, and that null is what reloadData receives.
        if (cart != null && cart.getLines() != null && cart.getLines().size() > 0)
          rows = buildPodium(cart.getLines()); 
        // The adapter lock is taken first and this object's lock inside it. The grid is attached
        // only once, when it has no adapter yet.
        synchronized (this.adapter) {
          synchronized (this) {
            if (this.gridView2.getAdapter() == null)
              attachGrid(this.gridView2); 
          } 
          BaseItemAdapter itemAdapter = this.adapter;
          itemAdapter.loading = false;
          itemAdapter.reloadData(rows, append);
          this.adapter.notifyDataSetChanged();
        } 
        // Only the first page is cached, wrapped in a new ResultSet whose meta is the parsed cart,
        // under the key reload last built.
        if (this.page == 0) {
          String key = this.cacheKey;
          try {
            (this.model = new ResultSet(0)).setMeta(cart);
            app.util.DataCacheManager.getInstance().saveWrapper(this.model, "topListWrapper", key);
          } catch (Exception exception) {
            ErrorReporter.instance.reportSafely(exception, true);
          } 
        } 
      } 
      Long selectedId = this.profileId;
      // On the first load, tell the user when the requested profile is not in the list
      if (selectedId != null && this.page == 0 && this.pageCount == 0 && cart != null && cart.getLines() != null && cart.getLines().size() > 0) {
        // The do-while stops as soon as a record id equals the selected id. If the iterator runs
        // out first, the snackbar is shown. For example, with ids 5 and 9 and a selected id of 7
        // it shows; with a selected id of 9 it does not.
        Iterator iterator = cart.getLines().iterator();
        do {
          if (!iterator.hasNext()) {
            String message = UiUtils.getString(R.string.broadcast_toplist_person_not_exists);
            this.listActivity.showSnackBar(message);
            break;
          } 
        } while (!((Record)iterator.next()).getRecordId().equals(selectedId));
      } 
      this.pageCount++;
    } else if (paramInt == 115) {
      ((RelativeLayout)this.listActivity.findViewById(R.id.broadcast_toplist_profilelayout)).findViewById(R.id.broadcast_toplist_sender_loading).setVisibility(View.GONE);
      if (paramServerResponse.isSuccess()) {
        Cart cart = app.security.AppUtils.parseBroadcastList(paramServerResponse.getBody());
        if (cart != null)
          try {
            View profileLayout = (RelativeLayout)this.listActivity.findViewById(R.id.broadcast_toplist_profilelayout);
            if (cart.getCustomer() != null) {
              // Links the returned customer to the owner of the record the panel was opened for,
              // then reveals the live layout and a watch button bound to this cart.
              cart.getCustomer().setUser(this.selectedPerson.getOwner());
              profileLayout.findViewById(R.id.toplist_person_live_layout).setVisibility(View.VISIBLE);
              View watchLive = profileLayout.findViewById(R.id.broadcast_toplist_watch_live);
              watchLive.setVisibility(View.VISIBLE);
              watchLive.setOnClickListener(new TaggedClickListener(this, cart, 11));
            } 
            // At most four senders are shown, each frame only if the list reaches its index. With
            // two lines, frames 1 and 2 are bound and frames 3 and 4 are hidden. Lines after the
            // fourth are ignored.
            if (cart.getLines() != null && cart.getLines().size() > 0) {
              View frame1 = profileLayout.findViewById(R.id.broadcast_toplist_sender_frame1);
              View frame2 = profileLayout.findViewById(R.id.broadcast_toplist_sender_frame2);
              View frame3 = profileLayout.findViewById(R.id.broadcast_toplist_sender_frame3);
              View frame4 = profileLayout.findViewById(R.id.broadcast_toplist_sender_frame4);
              if (cart.getLines().size() > 0) {
                bindPersonView(frame1, cart, 0);
                frame1.setVisibility(View.VISIBLE);
              } else {
                frame1.setVisibility(View.GONE);
              } 
              if (cart.getLines().size() > 1) {
                bindPersonView(frame2, cart, 1);
                frame2.setVisibility(View.VISIBLE);
              } else {
                frame2.setVisibility(View.GONE);
              } 
              if (cart.getLines().size() > 2) {
                bindPersonView(frame3, cart, 2);
                frame3.setVisibility(View.VISIBLE);
              } else {
                frame3.setVisibility(View.GONE);
              } 
              if (cart.getLines().size() > 3) {
                bindPersonView(frame4, cart, 3);
                frame4.setVisibility(View.VISIBLE);
              } else {
                frame4.setVisibility(View.GONE);
              } 
              // The sender section stays hidden, as showProfile left it, unless the response has
              // at least one line.
              profileLayout.findViewById(R.id.broadcast_toplist_sender_layout).setVisibility(View.VISIBLE);
            } 
          } catch (Exception exception) {
            ErrorReporter.instance.reportSafely(exception, true);
          }  
      } 
    } 
  }
  
  /** The list type's position in the type spinner (TDI 0, TGE 1). */
  private String getTypeCodeParam() {
    // Any list type other than "TGE", null included, yields "typeCode=0".
    return "typeCode=" + ("TGE".equals(this.listType) ? 1 : 0);
  }

  /**
   * Labels and icons are index-aligned, so position 0 is diamonds and position 1 is gamers,
   * matching the positions chosen for "TDI" and "TGE" below.
   */
  public final void setupTypeSpinner() {
    String[] arrayOfString = { UiUtils.getString(R.string.broadcast_toplist_top_diamonds), UiUtils.getString(R.string.broadcast_toplist_top_gamers) };
    int[] arrayOfInt = { R.drawable.icon_diamond_blue, R.drawable.icon_games };
    View view = this.rootView;
    Spinner spinner = view.findViewById(R.id.broadcast_toplist_type_spinner);
    spinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this, spinner, 2));
    spinner.setAdapter(new CustomSpinnerAdapter(this.listActivity, arrayOfInt, arrayOfString, 1));
    // For a list type other than these two codes, no selection is set here and the spinner keeps
    // its default position.
    if ("TDI".equals(this.listType)) {
      spinner.setSelection(0);
    } else if ("TGE".equals(this.listType)) {
      spinner.setSelection(1);
    } 
    view.findViewById(R.id.broadcast_toplist_spinner_help).setOnClickListener(new TaggedClickListener(this, spinner, 12));
  }
  
  /**
   * Sends the 115 sender request first, then fills the panel synchronously from the record. The
   * panel then waits for the response to reveal the sender frames and possibly the watch button.
   */
  public final void showProfile(final Record secondRec) {
    TopListActivity topListActivity = this.listActivity;
    try {
      // The id and live flag become the profileId and liveInfo parameters that onPreExecute reads
      // by index.
      Object[] params = { secondRec.getRecordId(), secondRec.isChecked() };
      try {
        ((RelativeLayout)topListActivity.findViewById(R.id.broadcast_toplist_profilelayout)).findViewById(R.id.broadcast_toplist_sender_loading).setVisibility(View.VISIBLE);
        ((MainActivity)AppContainer.getInstance().activity).getClass();
        ((ImageLoader)MainActivity.services.imageLoader).execute(this, 115, false, params);
      } catch (Exception exception) {
        ErrorReporter.instance.reportSafely(exception, true);
      } 
      // Stored after the request is sent; onPostExecute for code 115 reads it to attach the owner
      // to the returned customer.
      this.selectedPerson = secondRec;
      RelativeLayout relativeLayout = (RelativeLayout)topListActivity.findViewById(R.id.broadcast_toplist_profilelayout);
      ImageViewObserver imageViewObserver = (ImageViewObserver)relativeLayout.findViewById(R.id.broadcast_toplist_profile_image);
      this.mainActivity.getClass();
      ((ImageLoader)MainActivity.services.imageLoader).loadImage(secondRec.getOwner(), "smallImage=true", imageViewObserver, "circle");
      relativeLayout.findViewById(R.id.broadcast_toplist_profile_vip).setVisibility(secondRec.getOwner().isVip() ? View.VISIBLE : View.GONE);
      TextView view1 = relativeLayout.findViewById(R.id.broadcast_toplist_profile_name);
      ViewHelper.underlineText(view1);
      TextView view2 = relativeLayout.findViewById(R.id.broadcast_toplist_profile_location);
      // The location is city and country joined by ", ". For example, "Paris" and "France" give
      // "Paris, France", a country alone gives just the country, and neither hides the location
      // view. The flag is loaded only when a country is present.
      String str2 = UiUtils.formatName(secondRec.getOwner().getName(), secondRec.getOwner().getSurname(), secondRec.getOwner().getUsername());
      String str1 = null;
      if (!UiUtils.isBlank(secondRec.getOwner().getCity()))
        str1 = secondRec.getOwner().getCity(); 
      if (!UiUtils.isBlank(secondRec.getOwner().getCountry())) {
        str1 = (!UiUtils.isBlank(str1) ? str1 + ", " : "") + secondRec.getOwner().getCountry();
        UiUtils.loadImage((ImageView)relativeLayout.findViewById(R.id.broadcast_toplist_profile_flag), secondRec.getOwner().getCountry(), false);
      } 
      view1.setText(str2);
      if (str1 != null) {
        view2.setText(str1);
        view2.setVisibility(View.VISIBLE);
      } else {
        view2.setVisibility(View.GONE);
      } 
      ((TextView)relativeLayout.findViewById(R.id.toplist_profile_person_diamond)).setText(UiUtils.formatDiamonds(secondRec.getCount()));
      // The live badge and watch button follow the record's isChecked flag. The 115 response can
      // still make the watch button visible when it returns a customer.
      relativeLayout.findViewById(R.id.toplist_profile_person_live_layout).setVisibility(secondRec.isChecked() ? View.VISIBLE : View.GONE);
      relativeLayout.findViewById(R.id.broadcast_toplist_watch_live).setVisibility(secondRec.isChecked() ? View.VISIBLE : View.GONE);
      // Old sender frames are hidden until the new request's response arrives.
      relativeLayout.findViewById(R.id.broadcast_toplist_sender_layout).setVisibility(View.GONE);
      // One listener instance with code 0 serves both the wrapper and the image. Codes 1 and 2 are
      // used for the message and follow actions.
      FeedItemClickListener feedItemClickListener = new FeedItemClickListener(this, secondRec, 0);
      relativeLayout.findViewById(R.id.broadcast_toplist_profile_wrapper).setOnClickListener(feedItemClickListener);
      relativeLayout.findViewById(R.id.broadcast_toplist_profile_image).setOnClickListener(feedItemClickListener);
      relativeLayout.findViewById(R.id.broadcast_toplist_profile_sendmsg).setOnClickListener(new FeedItemClickListener(this, secondRec, 1));
      TextView view6 = relativeLayout.findViewById(R.id.broadcast_toplist_profile_addtofav);
      view6.setText("+ " + UiUtils.getString(R.string.relation_follow));
      view6.setOnClickListener(new FeedItemClickListener(this, secondRec, 2));
      relativeLayout.setOnClickListener(new ClickListener(13));
      // INVISIBLE, unlike GONE, still takes part in layout, so the panel has a measured size by
      // the time the posted runnable runs.
      relativeLayout.setVisibility(View.INVISIBLE);
      relativeLayout.post(new ShowPanelRunnable(relativeLayout, 0));
    } catch (Exception exception) {
      ErrorReporter.instance.reportSafely(exception, true);
    } 
  }
  
  /**
   * Fills one sender frame from line in of the cart. Indexes 0, 1 and 2 get gold, silver and
   * bronze trophies; higher indexes hide the trophy. The caller must keep in below the line count,
   * or get throws.
   */
  public final void bindPersonView(View paramView, Cart paramCart, int in) {
    Record record = (Record)paramCart.getLines().get(in);
    TextView textView1 = paramView.findViewById(R.id.toplist_person_name);
    TextView textView2 = paramView.findViewById(R.id.toplist_person_location);
    TextView textView3 = paramView.findViewById(R.id.toplist_person_diamond);
    ImageView imageView1 = paramView.findViewById(R.id.toplist_person_flag);
    ImageView imageView2 = paramView.findViewById(R.id.toplist_person_image);
    ImageView imageView3 = paramView.findViewById(R.id.toplist_person_vip);
    View view = paramView.findViewById(R.id.toplist_person_live_layout);
    ImageView imageView4 = paramView.findViewById(R.id.toplist_person_trophy);
    // Name and location are both capped at 20 characters.
    ViewHelper.setMaxLength(textView1, 20);
    ViewHelper.setMaxLength(textView2, 20);
    imageView4.setVisibility(View.VISIBLE);
    Context context = this.listActivity;
    if (in == 0) {
      imageView4.setImageDrawable(context.getDrawable(R.drawable.icon_trophy_gold));
    } else if (in == 1) {
      imageView4.setImageDrawable(context.getDrawable(R.drawable.icon_trophy_silver));
    } else if (in == 2) {
      imageView4.setImageDrawable(context.getDrawable(R.drawable.icon_trophy_bronze));
    } else {
      imageView4.setVisibility(View.GONE);
    } 
    String str1 = UiUtils.formatName(record.getOwner().getName(), record.getOwner().getSurname(), record.getOwner().getUsername());
    String str6 = null;
    if (!UiUtils.isBlank(record.getOwner().getCity()))
      str6 = record.getOwner().getCity(); 
    ViewHelper.underlineText(textView1);
    textView1.setText(str1);
    // Same city and country joining as showProfile. Here the flag is also hidden when no country
    // is given, and a location with neither part sets null text.
    if (!UiUtils.isBlank(record.getOwner().getCountry())) {
      str6 = (!UiUtils.isBlank(str6) ? str6 + ", " : "") + record.getOwner().getCountry();
      UiUtils.loadImage(imageView1, record.getOwner().getCountry(), false);
      imageView1.setVisibility(View.VISIBLE);
    } else {
      imageView1.setVisibility(View.GONE);
    } 
    view.setVisibility(record.isChecked() ? View.VISIBLE : View.GONE);
    imageView3.setVisibility(record.getOwner().isVip() ? View.VISIBLE : View.GONE);
    textView2.setText(str6);
    textView3.setText(UiUtils.formatDiamonds(record.getCount()));
    this.mainActivity.getClass();
    ((ImageLoader)MainActivity.services.imageLoader).loadImage(record.getOwner(), "smallImage=true", imageView2, "circle");
    // Tapping the frame uses listener code 3 with this sender's record.
    paramView.setOnClickListener(new FeedItemClickListener(this, record, 3));
  }
  
  /**
   * Slides the panel down by its own height over 300 ms. Nothing happens unless the panel is
   * VISIBLE. fillAfter keeps it at the end position, and the layout is handed to the animation
   * callback.
   */
  public final void hideProfile() {
    try {
      View relativeLayout = (RelativeLayout)this.listActivity.findViewById(R.id.broadcast_toplist_profilelayout);
      if (relativeLayout.getVisibility() == View.VISIBLE) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, relativeLayout.getHeight());
        translateAnimation.setDuration(300L);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new AnimationCallback(relativeLayout, 3));
        relativeLayout.startAnimation((Animation)translateAnimation);
      } 
    } catch (Exception exception) {
      ErrorReporter.instance.reportSafely(exception, true);
    } 
  }
  
  /**
   * Starts a fresh first-page load: paging is reset, the cache key is rebuilt from the current
   * type and period, and updateTime is cleared so the next list query omits updDateTime.
   */
  public final void reload() {
    try {
      resetPaging();
      String key = this.cacheKey = this.listType + "_" + this.period;
      this.updateTime = null;
      fetchList("topListWrapper", key, new CacheCallback(this, 21));
    } catch (Exception exception) {
      ErrorReporter.instance.reportSafely(exception, true);
    } 
  }
  
  /**
   * Always returns the whole list as an array, or null for a null list. On page 0 with at least
   * three entries whose ranks are exactly 1, 2 and 3, it also builds the podium header and flags
   * those three records. For example, ranks 1, 3 and 4 leave the podium hidden.
   */
  public final Object[] buildPodium(List paramList) {
    if (this.page == 0 && paramList != null && paramList.size() >= 3) {
      Record record1 = (Record)paramList.get(0);
      Record record2 = (Record)paramList.get(1);
      Record record3 = (Record)paramList.get(2);
      // The podium is only shown when the first three entries hold ranks 1, 2 and 3
      if (record1.getRank().intValue() == 1 && record2.getRank().intValue() == 2 && record3.getRank().intValue() == 3) {
        ImageView imageView2 = this.winnerView.findViewById(R.id.broadcast_toplist_podium);
        TopListActivity topListActivity = this.listActivity;
        Point point = UiUtils.getScreenSize(topListActivity);
        // Sizes are fractions of the screen width. On a 1080 px screen the podium is 972 px wide
        // and 216 px high, with a top margin of round(129.6) = 130.
        int i = Math.round(point.x * 0.9F);
        int j = Math.round(point.x * 0.2F);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(i, j);
        layoutParams.topMargin = Math.round(j * 0.6F);
        imageView2.setLayoutParams(layoutParams);
        TopListAdapter topListAdapter = (TopListAdapter)this.adapter;
        LayoutInflater layoutInflater1 = topListActivity.getLayoutInflater();
        View view1 = layoutInflater1.inflate(R.layout.broadcast_toplist_winner_item, null);
        LayoutInflater layoutInflater2 = topListActivity.getLayoutInflater();
        View view6 = layoutInflater2.inflate(R.layout.broadcast_toplist_winner_item, null);
        LayoutInflater layoutInflater3 = topListActivity.getLayoutInflater();
        View view7 = layoutInflater3.inflate(R.layout.broadcast_toplist_winner_item, null);
        // Each podium view gets its own listener holding its record; the codes differ per rank (2,
        // 3 and 1 for first, second and third).
        view1.setOnClickListener(new GiftClickListener(topListAdapter, record1, 2));
        view6.setOnClickListener(new GiftClickListener(topListAdapter, record2, 3));
        view7.setOnClickListener(new GiftClickListener(topListAdapter, record3, 1));
        topListAdapter.getClass();
        // Each getTag cast follows bindViewHolder on the same view, so the three bind calls must
        // keep this order per view.
        TopListAdapter.bindViewHolder(view6);
        topListAdapter.bindItem((WinnerViewHolder)view6.getTag(), record2, 2);
        TopListAdapter.bindViewHolder(view1);
        topListAdapter.bindItem((WinnerViewHolder)view1.getTag(), record1, 1);
        TopListAdapter.bindViewHolder(view7);
        topListAdapter.bindItem((WinnerViewHolder)view7.getTag(), record3, 3);
        ImageView imageView = view1.findViewById(R.id.toplist_person_trophy);
        Drawable drawable2 = topListActivity.getDrawable(R.drawable.icon_trophy_gold);
        imageView.setImageDrawable(drawable2);
        imageView = view6.findViewById(R.id.toplist_person_trophy);
        drawable2 = topListActivity.getDrawable(R.drawable.icon_trophy_silver);
        imageView.setImageDrawable(drawable2);
        imageView = view7.findViewById(R.id.toplist_person_trophy);
        drawable2 = topListActivity.getDrawable(R.drawable.icon_trophy_bronze);
        imageView.setImageDrawable(drawable2);
        FrameLayout frameLayout2 = this.winnerView.findViewById(R.id.broadcast_toplist_winner_frame1);
        // Frames are cleared before adding, so repeated first-page loads replace the podium
        // instead of stacking views. Frame 1 holds second place, frame 2 first place and frame 3
        // third place.
        frameLayout2.removeAllViews();
        frameLayout2.addView(view6);
        layoutParams = (RelativeLayout.LayoutParams)frameLayout2.getLayoutParams();
        // Each frame is a third of the podium width, 324 px for a 972 px podium. Frame 1 is
        // shifted left by round(19.44) = 19 px.
        j = i / 3;
        layoutParams.width = j;
        layoutParams.leftMargin = -Math.round(i * 0.02F);
        layoutParams.topMargin = Math.round(i * 0.07F);
        frameLayout2.setLayoutParams(layoutParams);
        FrameLayout frameLayout3 = this.winnerView.findViewById(R.id.broadcast_toplist_winner_frame2);
        frameLayout3.removeAllViews();
        frameLayout3.addView(view1);
        layoutParams = (RelativeLayout.LayoutParams)frameLayout3.getLayoutParams();
        layoutParams.width = j;
        layoutParams.leftMargin = Math.round(i * 0.3F);
        // First place gets no top offset, while the side frames sit lower at 7% (68 px) and 9% (87
        // px), so the winner stands highest.
        layoutParams.topMargin = Math.round(i * 0.0F);
        frameLayout3.setLayoutParams(layoutParams);
        FrameLayout frameLayout1 = this.winnerView.findViewById(R.id.broadcast_toplist_winner_frame3);
        frameLayout1.removeAllViews();
        frameLayout1.addView(view7);
        layoutParams = (RelativeLayout.LayoutParams)frameLayout1.getLayoutParams();
        layoutParams.width = j;
        layoutParams.rightMargin = Math.round(i * 0.0F);
        layoutParams.topMargin = Math.round(i * 0.09F);
        frameLayout1.setLayoutParams(layoutParams);
        LinearLayout linearLayout3 = frameLayout2.findViewById(R.id.toplist_row_wrapper);
        LinearLayout linearLayout2 = frameLayout3.findViewById(R.id.toplist_row_wrapper);
        LinearLayout linearLayout1 = frameLayout1.findViewById(R.id.toplist_row_wrapper);
        layoutParams = (RelativeLayout.LayoutParams)linearLayout3.getLayoutParams();
        // Inner wrapper offsets are 13%, 20% and 11% of the podium width; on 972 px that is 126,
        // 194 and 107 px.
        layoutParams.topMargin = Math.round(i * 0.13F);
        linearLayout3.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams)linearLayout2.getLayoutParams();
        layoutParams.topMargin = Math.round(i * 0.2F);
        linearLayout2.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams)linearLayout1.getLayoutParams();
        layoutParams.topMargin = Math.round(i * 0.11F);
        linearLayout1.setLayoutParams(layoutParams);
        // The three winners are flagged rather than removed, so they remain in the array returned
        // below.
        record1.markDeleted();
        record2.markDeleted();
        record3.markDeleted();
        this.winnerView.setVisibility(View.VISIBLE);
      } 
    } 
    return (paramList != null) ? paramList.toArray() : null;
  }
  
  /**
   * Uses the diamond background for "TDI" and the game background for any other type, on both the
   * top layout and the podium header, then starts each fade animation. winnerView must already be
   * inflated, or the exception is reported and neither background is set.
   */
  public final void applyBackground() {
    try {
      View view1 = this.rootView.findViewById(R.id.broadcast_toplist_top_layout);
      View view2 = this.winnerView.findViewById(R.id.broadcast_toplist_winner_layout);
      Context context = this.listActivity;
      Drawable drawable;
      if ("TDI".equals(this.listType)) {
        drawable = context.getDrawable(R.drawable.background_toplist_diamond);
      } else {
        drawable = context.getDrawable(R.drawable.background_toplist_game);
      } 
      if (view1 != null) {
        view1.setBackground(drawable);
        startFadeAnimation(view1);
      } 
      if (view2 != null) {
        // A second getDrawable call gives the header its own Drawable object, because one Drawable
        // instance tracks a single callback view and could not animate both.
        view2.setBackground(context.getDrawable("TDI".equals(this.listType) ? R.drawable.background_toplist_diamond : R.drawable.background_toplist_game));
        startFadeAnimation(view2);
      } 
    } catch (Exception exception) {
      ErrorReporter.instance.reportSafely(exception, true);
    } 
  }
}
