/*
 * Carries one deferred UI update as a Runnable. A constructor stores a target, a payload and a
 * type, and run() casts both target and payload to the classes that type selects. Cases 2 and 5
 * size views from positions and sizes read only when run() executes, so their result depends on
 * layout having happened by then. The two price branches turn a list of ProductPrice objects into
 * clickable rows: entries labelled "C" go into the activity's coin_prices_layout, and entries
 * labelled "V" go into a dialog.
 */
package com.mobile.eris.activity;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import mediaedit.OverlayLoader;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.StoryElementCodec;
import app.util.ViewHelper;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.model.ProductPrice;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Dispatches on type, and target and data are cast to match it. 2 is an EditText width fix, 0 is
 * BaseMainActivity, 5 is TelbeLorEditActivity, 3 is StoryActivity, 1 is MediaCallActivity and 4 is
 * TopUpCoinsActivity. Any other value is treated as VipActivity. A mismatched pairing throws
 * ClassCastException. Cases 0, 1 and 3 have no catch, so their exceptions leave run().
 */
public final class UiUpdateTask implements Runnable {
	
	/**
	 * The payload's class depends on type: an ImageView, a NavigationView, a View or an ArrayList
	 * of ProductPrice.
	 */
	public final Object data;
    public final int type;
    /**
     * Typed as KeyEvent.Callback because activities and views both implement it, so one field can
     * hold either an activity or the EditText used by type 2.
     */
    public final KeyEvent.Callback target;
    
    /**
     * Used for every activity-targeted type. The caller must pair type and data exactly as run()
     * casts them.
     */
    public UiUpdateTask(BaseActivity activity, Object data, int type) {
    	this.type = type;
    	this.target = activity;
    	this.data = data;
    }
    
    /**
     * Width-fix form: the EditText becomes the target and the ImageView the payload, with type
     * fixed at 2.
     */
    public UiUpdateTask(ImageView imageView, EditText editText) {
    	this.type = 2;
        this.data = imageView;
        this.target = editText;
    }
	
	@Override
	public final void run() {
		switch (type) {
			case 2:
			   final EditText editText = (EditText) target;
			   try {
			       // Width becomes the horizontal distance between the field's x position and the
			       // image's. For example, an image at x 900 and a field at x 100 give 800 px.
			       editText.getLayoutParams().width = (AppUtils.getViewPosition((ImageView) data).x - AppUtils.getViewPosition(editText).x);
			       // Setting the same params object again makes the view request a new layout;
			       // mutating the width field alone would not.
			       editText.setLayoutParams(editText.getLayoutParams());
			       editText.setHint(null);
			   } catch (Exception ex) {
			       CrashReporter.instance.reportSafely(ex, true);
			   }
			   break;
			//BaseMainActivity
			case 0:
				// Passes the navigation view to BaseMainActivity.applyHeaderTopMargin for the main
				// activity.
				BaseMainActivity.applyHeaderTopMargin((BaseMainActivity)target, (NavigationView)data);
				break;
			//TelbeLorEditActivity
            case 5:
                final View checkImage2 = (View) data;
                final TelbeLorEditActivity editActivity = (TelbeLorEditActivity) target;
                try {
                    // The overlay layout is cached on the activity and sized to playerContent's
                    // measured size, so overlays cover exactly the player area.
                    RelativeLayout rootLayout = (RelativeLayout) editActivity.findViewById(R.id.telbelor_edit_overlay_layout);
                    editActivity.rootLayout = rootLayout;
                    rootLayout.setLayoutParams(
                        new RelativeLayout.LayoutParams(
                            editActivity.playerContent.getMeasuredWidth(),
                            editActivity.playerContent.getMeasuredHeight()
                        )
                    );
                    // The check image instead takes playerContent's laid-out width and height, not
                    // the measured ones.
                    checkImage2.getLayoutParams().width = editActivity.playerContent.getWidth();
                    checkImage2.getLayoutParams().height = editActivity.playerContent.getHeight();
                    checkImage2.setLayoutParams(checkImage2.getLayoutParams());
                    // Saved elements are restored only when a story post exists. A
                    // StoryElementCodec over the overlay layout feeds an OverlayLoader with the
                    // post content and video flag. The loader is posted to the codec's parent, so
                    // it runs later from that view's queue.
                    if (editActivity.storyPost != null) {
                        StoryElementCodec codec = new StoryElementCodec(editActivity, editActivity.rootLayout, true);
                        OverlayLoader postTask = new OverlayLoader(codec, editActivity.storyPost.getContent(), editActivity.storyPost.isVideo(), null);
                        ((ViewGroup) codec.parent).post(postTask);
                    }
                } catch(Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            //StoryActivity
            case 3:
				((StoryActivity) target).resizeDialog((View) data);
				break;
			//MediaCallActivity
			case 1:
				((MediaCallActivity)target).runOnUiThread(new UiTaskRunnable(UiUpdateTask.this, 7));
				break;
			//TopUpCoinsActivity
			case 4:
                final TopUpCoinsActivity activity5 = (TopUpCoinsActivity) target;
                final ArrayList<ProductPrice> priceList = (ArrayList<ProductPrice>) data;
                Format formatter;
                ProductPrice prevPrice;
                LinearLayout row5;
                try {
                    // An empty list leaves the existing rows untouched. A non-empty list clears
                    // the layout and rebuilds every row.
                    if(priceList.size() > 0) {
                        final LinearLayout rootLayout = (LinearLayout) activity5.findViewById(R.id.coin_prices_layout);
                        rootLayout.removeAllViews();
                        // Sorts the caller's list in place, so the first "C" entry in this order
                        // becomes the base pack for scaled prices.
                        java.util.Collections.sort(priceList, new SortComparator(1));
                        formatter = new DecimalFormat("0.00");
                        // Icon and row sizes are converted from dp once, outside the loop.
                        int iconSize = AppUtils.dpToPx(activity5, 25);
                        int rowHeight = AppUtils.dpToPx(activity5, 60);
                        prevPrice = null;
                        Iterator<ProductPrice> iterator = priceList.iterator();
                        while(iterator.hasNext()) {
                            ProductPrice price = iterator.next();
                            // Only entries labelled "C" get a row. The others are skipped here but
                            // are still reordered by the sort.
                            if("C".equals(price.getLabel())) {
                            	// This one weight-1 params object is shared by the icon frame, the
                            	// title and the price column, splitting each row into three
                            	// equal-width parts.
                            	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								layoutParams.weight = 1.0f;
								ViewGroup.LayoutParams imageParam = new ViewGroup.LayoutParams(iconSize, iconSize);

								row5 = new LinearLayout(activity5);
								row5.setOrientation(LinearLayout.HORIZONTAL);

								// Rows are a fixed 60 dp tall, with 10 dp margins and 12 dp
								// padding converted to pixels for each row.
								LinearLayout.LayoutParams rowLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
								int margin = AppUtils.dpToPx(activity5.getApplicationContext(), 10);
								int padding = AppUtils.dpToPx(activity5.getApplicationContext(), 12);
								rowLayoutParam.setMargins(margin, margin, margin, margin);
								row5.setLayoutParams(rowLayoutParam);
								row5.setPadding(padding, padding, padding, padding);
								row5.setBackground(activity5.getDrawable(R.drawable.background_price_page));
								row5.setGravity(Gravity.CENTER);

								ImageView imageView = new ImageView(activity5);
								imageView.setImageResource(R.drawable.icon_coins_yellow);
								imageView.setLayoutParams(imageParam);

								FrameLayout imageLayout = new FrameLayout(activity5);
								imageLayout.setLayoutParams(layoutParams);
								imageLayout.addView(imageView);
								row5.addView(imageLayout);

								TextView titleText = new TextView(activity5);
								// The title size is read in pixels from the dynamic_title
								// dimension and converted to sp, because setTextSize(float) takes
								// sp.
								int textSize2 = activity5.getResources().getDimensionPixelSize(R.dimen.dynamic_title);
								titleText.setTextSize(AppUtils.pxToSp(activity5.getApplicationContext(), textSize2));
								titleText.setTextColor(activity5.getResources().getColor(R.color.white));
								titleText.setTypeface(Typeface.DEFAULT_BOLD);
								titleText.setGravity(Gravity.CENTER);
								titleText.setText(price.getTitle());
								titleText.setLayoutParams(layoutParams);
								row5.addView(titleText);

								LinearLayout innerLayout = new LinearLayout(activity5);
								innerLayout.setOrientation(LinearLayout.VERTICAL);
								innerLayout.setLayoutParams(layoutParams);
								innerLayout.setGravity(Gravity.CENTER);

								// The first "C" pack becomes prevPrice and keeps whatever currency
								// it already had. prevPrice is never replaced afterwards, so every
								// later pack is scaled from that first one.
								if(prevPrice == null) prevPrice = price;
								else {
								  try {
									// Keys are read as coin counts after removing "coin". If
									// either remainder is not numeric, the pack's currency stays
									// as it was.
									String diffKey = price.getKey().replace("coin", "");
									String prevKey = prevPrice.getKey().replace("coin", "");
									if(AppUtils.isNumeric(diffKey) && AppUtils.isNumeric(prevKey)) {
									  // price of this pack scaled from the first pack by the ratio of coin amounts
									  double fullPrice = new Double(AppUtils.parseAmount(prevPrice.getPrice())) * (Integer.parseInt(diffKey) / Integer.parseInt(prevKey));
									  // Worked example: a base key coin100 whose price parseAmount
									  // reads as 1.99, and a key coin500, give 1.99 * (500 / 100)
									  // = 9.95. That value is stored as the text "9.95" in the
									  // currency field.
									  price.setCurrency(formatter.format(fullPrice));
								   }
								  } catch(Exception ex) {
                                      CrashReporter.instance.reportSafely(ex, true);
                                  }
								}
								// When a currency is present it is shown as struck-through text
								// above the real price. For example, unit "$" gives " $ 9.95 ".
								if(price.getCurrency() != null) {
								  try {
									TextView textView2 = new TextView(activity5);
									textView2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
									textView2.setText(" " + price.getUnit() + " " + price.getCurrency() + " ");
									textView2.setTextColor(activity5.getResources().getColor(R.color.oldLaceColor));
									// The strike-through flag is added to the existing paint flags
									// rather than replacing them.
									textView2.setPaintFlags(textView2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
									textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
									textView2.setLayoutParams(layoutParams);
									innerLayout.addView(textView2);
								  } catch(Exception ex) {
                                      CrashReporter.instance.reportSafely(ex, true);
                                  }
								}
								// The text from getPrice is always added, below the struck-through
								// line when one exists.
								TextView textView = new TextView(activity5);
								textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
								textView.setText(price.getPrice());
								textView.setTextColor(activity5.getResources().getColor(R.color.oldLaceColor));
								textView.setLayoutParams(layoutParams);
								innerLayout.addView(textView);
								row5.addView(innerLayout);

								rootLayout.addView(row5);
								// Tapping a row starts an ActivityClickListener of kind 11 for
								// that row's price.
								row5.setOnClickListener(new ActivityClickListener(activity5, price, 11));
                            }
                        }
                    }
                } catch(Throwable ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;

			//VipActivity
            default:
                final VipActivity activity = (VipActivity) target;
                final ArrayList<ProductPrice> prices = (ArrayList<ProductPrice>) data;
                ProductPrice price;
                try {
                    // The dialog is built only for a non-empty list. It is still shown when no
                    // entry is labelled "V", holding just the terms link.
                    if(prices.size() > 0) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialogNoTitle);
                        // The dialog layout is inflated fresh on each run, and its card container
                        // is emptied before cards are added.
                        final View rootLayout = activity.getViewFromLayout(R.layout.price_dialog, null);
                        final View layoutContainer = rootLayout.findViewById(R.id.price_dialog_layout);
                        ((ViewGroup) layoutContainer).removeAllViews();
                        // Cards follow the list's own order; this branch does not sort.
                        for(int index = 0; index < prices.size(); ++index) {
                            price = prices.get(index);
                            if("V".equals(price.getLabel())) {
                                ViewGroup layout = new LinearLayout(activity);
                                layout.setBackground(activity.getDrawable(R.drawable.background_price_page));
                                final ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                int margin = AppUtils.dpToPx(activity, 10);
                                int padding = AppUtils.dpToPx(activity, 16);
                                layoutParams.setMargins(margin, margin, margin, margin);
                                layout.setMinimumHeight(AppUtils.dpToPx(activity, 50));
                                layout.setPadding(padding, padding, padding, padding);
                                layout.setLayoutParams(layoutParams);
                                ((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);
                                TextView title = new TextView(activity);
                                title.setTextSize(AppUtils.pxToSp(activity, activity.getResources().getDimensionPixelSize(R.dimen.dynamic_title)));
                                title.setTextColor(activity.getResources().getColor(R.color.white));
                                title.setTypeface(Typeface.DEFAULT_BOLD);
                                title.setGravity(Gravity.CENTER);
                                title.setText(price.getTitle());
                                TextView price_text = new TextView(activity);
                                price_text.setTextSize(AppUtils.pxToSp(activity, activity.getResources().getDimensionPixelSize(R.dimen.dynamic_detail)));
                                price_text.setTextColor(activity.getResources().getColor(R.color.white));
                                price_text.setGravity(Gravity.CENTER);
                                price_text.setText(price.getDisplayPrice());
                                ((LinearLayout) layout).addView(title);
                                ((LinearLayout) layout).addView(price_text);
                                ((LinearLayout) layoutContainer).addView((View) layout);
                                // Each "V" card opens an ActivityClickListener of kind 12 for its
                                // price.
                                layout.setOnClickListener(new ActivityClickListener(activity, price, 12));
                            }
                        }
                        TextView terms = (TextView) rootLayout.findViewById(R.id.payment_terms_conditions);
                        ViewHelper.underlineText(terms);
                        // The terms text is underlined and opens a PaymentTermsClickListener of
                        // kind 2.
                        terms.setOnClickListener(new PaymentTermsClickListener(2));
                        builder.setView(rootLayout);
                        // Create and show are skipped once the activity is finishing, because
                        // showing a dialog for a finishing activity can throw. Otherwise the
                        // dialog is kept in activity.dialog.
                        if(!activity.isFinishing()) {
                            activity.dialog = builder.create();
                            activity.dialog.show();
                        }
                    }
                } catch(Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
		}
	}
}
