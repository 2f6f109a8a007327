/*
 * Builds the pages of a gift-sticker pager for a live-broadcast screen. giftData maps a page index
 * to its stickers, and each page shows up to eight as two rows of four. Tapping a sticker makes
 * the GalroVexHandler show its gift popup; among store stickers, the first cell of page 0 is a
 * plus button that opens a picker dialog. A chosen URL is saved and the handler reloads the store
 * gifts. Store gifts live in app storage as one '|'-separated string under STORE_GIFTS, which
 * addStoreUrl and removeStoreUrl rewrite; a long press on a store sticker offers to delete it from
 * that string.
 */
package com.mobile.eris.broadcast;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.chatext.ChatIntegrator;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.AppStorage;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Sticker;
import com.mobile.eris.msg.ChatHandler;

import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class GalroVexPagerAdapter extends PagerAdapter {
	GalroVexHandler galroVexHandler = null;
	LiveVideoBroadcastActivity currentActivity = null;
	/**
	 * getRowView looks up pages by pager position, so keys are expected to run from 0 to
	 * getCount() - 1.
	 */
	Map<Integer, List<Sticker>> giftData = null;
	LayoutInflater inflater = null;
	ChatIntegrator chatIntegrator = null;
	ChatHandler chatHandler = null;
	/**
	 * Kept so the picker's selection callback can dismiss the dialog that is showing it.
	 */
	AlertDialog storeDialog = null;
	MainActivity mainActivity;
	public GalroVexPagerAdapter(GalroVexHandler galroVexHandler, LiveVideoBroadcastActivity currentActivity, Map<Integer, List<Sticker>> giftData) {
		mainActivity = ActivityUtil.getInstance().getMainActivity();
		this.galroVexHandler = galroVexHandler;
		this.currentActivity = currentActivity;
		this.giftData = giftData;
		inflater = (LayoutInflater)currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		paddingTop = ScreenUtil.getPixel(currentActivity, 15);
	}
	
	/**
	 * Only replaces the map; the pager shows the new data after notifyDataSetChanged.
	 */
	public void storeData(Map<Integer, List<Sticker>> giftData) {
		this.giftData = giftData;
	}
	
	@Override
	public int getCount() {
		// A null or empty map gives zero pages.
		if (giftData == null || giftData.size() == 0) {
			return 0;
		}
		return giftData.keySet().size();
	}
	/**
	 * Set in the constructor to 15 dp in pixels and used as the gap above the second row of each
	 * page.
	 */
	int paddingTop = 0;
	
	
	
	/**
	 * Rewrites the stored list without the entries that match; entries match when their text from
	 * the first '.' onward is equal, not the whole string.
	 */
	private void removeStoreUrl(String propertyName) {
		AppStorage appStorage = ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage();
		String propValue = appStorage.get(AppStorageTypes.STORE_GIFTS);
		if (!StringUtil.isEmpty(propValue)) {
			String arr[] = propValue.split("\\|");
			StringBuffer newProp = new StringBuffer();
			String toRemove = null;
			// A name without '.' leaves toRemove null, so every entry is kept and the list is only
			// rewritten.
			if (propertyName.indexOf(".") != -1) {
				toRemove = propertyName.substring(propertyName.indexOf("."));
			}
			
			
			for (String str : arr) {
				String new_str = null;
				// A stored entry without '.' has a null suffix, which never equals a non-null
				// toRemove, so that entry is kept.
				if (str != null && str.indexOf(".") != -1) {
					new_str = str.substring(str.indexOf("."));
				}
				
				if (toRemove == null || !toRemove.equals(new_str) ) {
					newProp.append(str);
					newProp.append("|");
				}
			}
			// The trailing '|' is trimmed; if nothing remains, the key is removed rather than
			// storing an empty value.
			String prop = newProp.toString();
			if (prop.endsWith("|")) {
				prop = prop.substring(0, prop.length() - 1);
			}
			
			if (StringUtil.isEmpty(prop)) {
				appStorage.remove(AppStorageTypes.STORE_GIFTS);
			} else {
				appStorage.putAsync(AppStorageTypes.STORE_GIFTS, prop);
			}
		}
	}
	
	private void addStoreUrl(String propertyName) {
		//Check if already in it ;-)
		removeStoreUrl(propertyName);
		
		AppStorage appStorage = ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage();
		String propValue = appStorage.get(AppStorageTypes.STORE_GIFTS);
		if (!StringUtil.isEmpty(propValue)) {
			propertyName += "|" + propValue;
			// When the joined string has more than 70 separators, the last (oldest) entry is cut
			// off; only one entry is dropped per add.
			if (StringUtil.countString(propertyName, "|") > 70) {
				propertyName = propertyName.substring(0, propertyName.lastIndexOf("|"));	
			}
			
		}
		appStorage.putAsync(AppStorageTypes.STORE_GIFTS, propertyName);
	}
	
	
	/**
	 * The ChatIntegrator, the ChatHandler and its giphy_layout root view are created on first use
	 * and reused; the selection callback is installed again on each call.
	 */
	private void showGiftStore() {
		if (chatIntegrator == null) {
			chatIntegrator = new ChatIntegrator();
		}
		if (chatHandler == null) {
			chatHandler = new ChatHandler();
			View rootView = currentActivity.getLayoutInflater().inflate(R.layout.giphy_layout, null);
			chatHandler.setRootView(rootView);
		}
		chatIntegrator.initFrame(chatHandler, new ChatIntegrator.Callback() {
			@Override
			public void select(String url) {

				// On selection the URL is saved and the gifts reloaded, then the dialog closes and
				// the keyboard hides, and finally a store sticker priced at the server's store
				// gift price is offered in the gift popup.
				addStoreUrl(url);
				galroVexHandler.loadStoreGifts();
				
				if (storeDialog != null) {
					storeDialog.dismiss();
				}
				if (chatIntegrator.getSearchTextBox() != null) {
					InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(chatIntegrator.getSearchTextBox().getWindowToken(), 0);
				}
				Sticker sticker = new Sticker();
				sticker.setItemIcon(url);
				sticker.setStoreSticker(true);
				sticker.setPrice(String.valueOf(UserData.getInstance().getServer().getStoreGiftPrice()));
				galroVexHandler.showGiftPopup(sticker, url, sticker.getPrice());
				
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		
		// The reused root view is detached from the previous dialog's FrameLayout first; setting a
		// view that already has a parent throws IllegalStateException.
		if (chatHandler.getRootView().getParent() != null) {
			if (chatHandler.getRootView().getParent() instanceof FrameLayout) {
				FrameLayout parent = (FrameLayout)chatHandler.getRootView().getParent();
				parent.removeAllViews();
			}
		}
		
		builder.setView(chatHandler.getRootView());
		// No dialog is created or shown while the activity is finishing.
		if (!currentActivity.isFinishing()) {
			storeDialog = builder.create();
			storeDialog.show();	
		}
		
	}
	
	
	
	/**
	 * Inflates one cell into the row: the plus button when it is a store sticker in the first
	 * position, otherwise the image from address with value as its coin label.
	 */
	private void addViewToRow(ViewGroup container, LinearLayout row, boolean firstPosition, 
			Sticker sticker, String value, String address, boolean storeSticker) throws Exception {
		View adapterView = inflater.inflate(R.layout.broadcast_gift_pager_item, container, false);
		GifImageView giftImage = (GifImageView)adapterView.findViewById(R.id.broadcast_gift_image);
		TextView textCoinValue = (TextView)adapterView.findViewById(R.id.broadcast_gift_coin_value);
		View galroVexItemBottomLayout = adapterView.findViewById(R.id.broadcast_gift_item_bottom_layout);
		
		if (storeSticker && firstPosition) {
			giftImage.setImageResource(R.drawable.icon_add_green);
			galroVexItemBottomLayout.setVisibility(View.GONE);
		} else {
			mainActivity.getDelegator().getClient().downloadImageAsGif(address, giftImage, "loadAsBitmap");
			textCoinValue.setText(value);
			galroVexItemBottomLayout.setVisibility(View.VISIBLE);
		}
		
		
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 makes the cells share the row width equally.
		lparams.weight = 1;
		adapterView.setLayoutParams(lparams);
		
		
		// Captured as final so the click listener can choose between opening the store and showing
		// the gift popup.
		final boolean storeAdd = storeSticker && firstPosition ? Boolean.TRUE : Boolean.FALSE;
		adapterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!storeAdd) {
					galroVexHandler.showGiftPopup(sticker, address, value);	
				} else {
					//Add new gif stickers
					showGiftStore();
					
				}
				
			}
		});
		
		// Only store stickers offer deletion. The return value consumes the long press only for
		// them, so on other stickers a long press also fires the normal click.
		adapterView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (storeSticker) {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(
							currentActivity);
					
					alertDlg.setPositiveButton(
							StringUtil.getString(R.string.general_yes),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									// Deletes by address, then reloads the gifts and redraws the
									// pages.
									removeStoreUrl(address);
									galroVexHandler.loadStoreGifts();
									notifyDataSetChanged();
									dialog.dismiss();
								}
								
								
							}).setNegativeButton(StringUtil.getString(R.string.general_no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					// The delete message is formatted for a count of one item.
					String msg = StringUtil.getString(R.string.action_toolbar_delete_msg, 1);
					
					alertDlg.setMessage(msg);
					if (!currentActivity.isFinishing()) {
						alertDlg.create().show();	
					}
				}
				
				return storeSticker;
			}
		});
		row.addView(adapterView);
	}
	
	/**
	 * Row 1 covers list indexes 0 to 3 and row 2 covers 4 to 7; e.g. rowNo 2 gives firstIndex 4
	 * and lastIndex 8. The loop stops at the end of the list or at the first null sticker.
	 */
	private LinearLayout getRowView(int position, int rowNo, ViewGroup container) throws Exception {
		LinearLayout lLayout = new LinearLayout(currentActivity);
		
		if (giftData != null) {
			List<Sticker> mainList = giftData.get(position);
			
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lLayout.setLayoutParams(lparams);
			lLayout.setOrientation(LinearLayout.HORIZONTAL);

			int lastIndex = rowNo * 4;
			int firstIndex = (rowNo - 1) * 4;
			for (int i = firstIndex; i < lastIndex; i++) {
				if (i >= mainList.size()) {
					break;
				}
				Sticker sticker = mainList.get(i); 
				if (sticker == null) {
					break;
				}
				
				if (sticker.isStoreSticker()) {
					// Only the first cell of row 1 on page 0 is the plus button.
					boolean firstPosition = (rowNo == 1 && i == 0 && position == 0) ? true : false;
					if (firstPosition) {
						//First position holds the plus button
						addViewToRow(container, lLayout, firstPosition, sticker, sticker.getPrice(), sticker.getItemIcon(), true);	
					} else {
						addViewToRow(container, lLayout, false, sticker, sticker.getPrice(), sticker.getItemIcon(), true);
					}
					
				} else if (sticker.isStoreSticker()) {
					addViewToRow(container, lLayout, false, sticker, sticker.getPrice(), sticker.getItemIcon(), true);
				} else {
					// The sticker code is the last path segment and must contain both '.' and '_'.
					// Without its own price, the price is read between the first '_' and the first
					// '.' and cut at any further '_'; e.g. "rose_50_x.png" gives "50_x", then
					// "50".
					String iconUrl = sticker.getItemIcon();
					String stickerCode = iconUrl.substring(iconUrl.lastIndexOf("/") + 1);
					if (stickerCode.contains(".") && stickerCode.contains("_")) {
						String price = sticker.getPrice();
						if (StringUtil.isEmpty(price)) {
							price = stickerCode.substring(stickerCode.indexOf("_") + 1, stickerCode.indexOf("."));
							if (price.contains("_")) {
								price =  price.substring(0, price.indexOf("_"));
							}
						}
						// A non-numeric price skips the sticker, so a row can hold fewer than four
						// cells.
						if (StringUtil.isNumeric(price)) {
							String completeUrl = CommonUtil.getBaseUrl() + "/img" + iconUrl; 
							addViewToRow(container, lLayout, false, sticker, price, completeUrl, false);
						}
					}
				}
				
			}
		}
		return lLayout;
	}


	/**
	 * Stacks two rows vertically with paddingTop above the second and adds them to the container.
	 * The layout is returned as the page key, which isViewFromObject matches by identity; after an
	 * error it returns null.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		try{
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        
	        LinearLayout mainLayout = new LinearLayout(currentActivity);
	        mainLayout.setLayoutParams(lparams);
	        mainLayout.setOrientation(LinearLayout.VERTICAL);
	       
	        LinearLayout topLayout = getRowView(position, 1, container);
	        LinearLayout bottomLayout = getRowView(position, 2, container);
	        mainLayout.addView(topLayout);
	        
	        bottomLayout.setPadding(0, paddingTop, 0, 0);
	        mainLayout.addView(bottomLayout);
	        container.addView(mainLayout);
			return mainLayout;
		}catch(Throwable e){
			ExceptionHandler.getInstance().handle(e);
		}
		return null;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view that instantiateItem added and returned as its key.
		if (container != null) {
			container.removeView((View) object);	
		}
		
	}
}
