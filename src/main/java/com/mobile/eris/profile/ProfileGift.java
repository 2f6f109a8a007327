/*
 * Shows a dialog where the user picks one gift image from the server's gift list and adds a note,
 * then sends that gift to the profile through the remote-call client. getGiftsView builds a
 * scrolling grid of gift images, three per row, with a text field under it. Tapping an image
 * highlights it and stores the matching Gift in selectedGift. The send button starts the SEND_GIFT
 * call, with this object as executor, only once a gift is picked. onPreExecute then reads
 * selectedGift, commentText and profileId to build the request, and onPostExecute raises a gift
 * notification when the call succeeds.
 */
package com.mobile.eris.profile;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Gift;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class ProfileGift implements IRemoteExecutor
{
	/**
	 * Created by getGiftsView and read by onPreExecute for the note, so it stays null until the
	 * dialog view has been built.
	 */
	EditText commentText = null;
	/**
	 * Set by the image click listener; while it is null, the send button only shows a toast and no
	 * request is made.
	 */
	Gift selectedGift = null;
	Long profileId = null;
	/**
	 * Used as the context for every view and for the dialog builder; the no-argument constructor
	 * leaves it and profileId null.
	 */
	BaseActivity activity = null;
	
	public ProfileGift() {
	}

	public ProfileGift(BaseActivity activity, Long profileId) {
		this.activity = activity;
		this.profileId = profileId;
	}

	/**
	 * Sizes come from the screen: the outer layout is as wide as the screen's x size minus 80dp
	 * and as tall as three quarters of its y size. The scroll area is that height minus 120dp,
	 * which leaves room for the 50dp comment field. For example, a y size of 1920 px gives 1440
	 * px, and the scroll area is 1440 px minus 120dp.
	 */
	private View getGiftsView(final MainActivity mainActivity) throws Exception
	{
		final List<ImageView> images = new ArrayList<>();
		LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);

		ScrollView scrollView = new ScrollView(activity);
		int dialogWidth = ScreenUtil.getScreenSize(mainActivity.getApplicationContext()).y;
		dialogWidth = dialogWidth * 3 / 4;
		int dialogThinWidth = ScreenUtil.getScreenSize(mainActivity.getApplicationContext()).x - ScreenUtil.getPixel(mainActivity.getApplicationContext(), 80);
		int height = dialogWidth - ScreenUtil.getPixel(mainActivity.getApplicationContext(), 120);
		
		LinearLayout llh = null;
		LinearLayout lli = new LinearLayout(activity);
		llh = new LinearLayout(activity);
		lli.setOrientation(LinearLayout.VERTICAL);
		llh.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new RelativeLayout.LayoutParams(dialogThinWidth, dialogWidth));
		llh.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		lli.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));

		// One listener is shared by every image. It whitens all images, marks the tapped one red,
		// then picks the gift whose id equals the tapped view's id. This works because each image
		// view takes its gift's id when it is created.
		View.OnClickListener cL = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				for (ImageView iv : images) {
					iv.setBackgroundColor(Color.WHITE);
				}
				v.setBackgroundColor(Color.RED);
				if (UserData.getInstance().getServer().getGiftImages() != null){
					for (Gift p : UserData.getInstance().getServer().getGiftImages()){
						if (p.getId().equals(v.getId())){
							selectedGift = p;
							return;
						}
					}
				}
			}
		};

		if (UserData.getInstance().getServer().getGiftImages() != null){
			int i = 0;
			for (Gift g : UserData.getInstance().getServer().getGiftImages())
			{
				GifImageView imageView = new GifImageView(activity);
				// File names containing ".gif" are loaded as animated images; all others are
				// loaded as bitmaps.
				if (g.getFileName().contains(".gif")){
					mainActivity.getDelegator().getClient().downloadImageAsGif(CommonUtil.getBaseUrl() + "/" + g.getFilePath(), imageView);
				} else {
					mainActivity.getDelegator().getClient().downloadImage(CommonUtil.getBaseUrl() + "/" + g.getFilePath(), imageView, "loadAsBitmap");
				}
				// The view id carries the gift id so the click listener can map a tapped view back
				// to its Gift.
				imageView.setId(g.getId());
				imageView.setPadding(2, 2, 2, 2);
				int width = ScreenUtil.getPixel(activity, 60);
				int height2 = ScreenUtil.getPixel(activity, 120);
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width, height2);
				buttonParams.setMargins(10, 10, 10, 10);
				buttonParams.weight = 1;
				buttonParams.gravity = Gravity.CENTER;
				imageView.setLayoutParams(buttonParams);
				images.add(imageView);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setOnClickListener(cL);
				llh.addView(imageView);
				// i counts the images placed so far, so every third image closes the current row.
				i++;
				// three gifts per row
				if ((i % 3) == 0){
					lli.addView(llh);
					llh = new LinearLayout(activity);
					llh.setOrientation(LinearLayout.HORIZONTAL);
					llh.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
				}
			}
			// The last row is added even when it is partial or empty. Seven gifts give rows of 3,
			// 3 and 1; six gifts leave an empty trailing row.
			lli.addView(llh);
		}
		scrollView.addView(lli);
		ll.addView(scrollView);

		// A new field is made each time the view is built, so onPreExecute reads the note typed
		// into the most recent dialog.
		commentText = new EditText(activity);
		commentText.setId(CommonUtil.getNextCompId());
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.getPixel(activity, 50));
		commentText.setLayoutParams(buttonParams);
		ll.addView(commentText);
		return ll;
	}

	/**
	 * Builds the gift view first, so commentText and the image listeners exist before any button
	 * can be pressed. Any failure while building or showing the dialog goes to ExceptionHandler.
	 */
	public void showSendGiftDialog()
	{
		try
		{
			final MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			Map<String, String> style = new HashMap<String, String>();
			
			View mView = getGiftsView(mainActivity);
			builder.setView(mView);
			final ProfileGift profileGift = this;
			
			String sendGifts = StringUtil.getString(R.string.profile_menu_send_gift);
			// This listener is registered as the positive, send button, not the cancel button.
			DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try {
						// The async call uses profileGift as its executor, so onPreExecute and
						// onPostExecute run on this instance with the selection already stored.
						if (selectedGift != null) {
							mainActivity.getDelegator().getClient().startAsyncRemoteCall(profileGift, RemoteActionTypes.SEND_GIFT);
							dialog.dismiss();
						} else {
							activity.showToast(StringUtil.getString(R.string.gift_select_error));
						}
					} catch (Throwable t) {
						ExceptionHandler.getInstance().handle(t);
					}
				}
			};
			builder.setPositiveButton(sendGifts, negativeListener);

			String cancel = StringUtil.getString(R.string.general_cancel);
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try {
						dialog.dismiss();
					} catch (Throwable t) {
						ExceptionHandler.getInstance().handle(t);
					}
				}
			};

			builder.setNegativeButton(cancel, onClickListener);

			AlertDialog alert = builder.create();
			// The dialog is not shown when the activity is already finishing.
			if (!activity.isFinishing()) {
				alert.show();
			}
		}
		catch (Throwable t)
		{
			ExceptionHandler.getInstance().handle(t);
		}

	}


	/**
	 * For SEND_GIFT with a gift selected, returns the server path followed by a query holding the
	 * user's account id, profileId, the note run through convertToPlainText, the gift's file name
	 * and the user's language. It returns null for other action types or when nothing is selected.
	 */
	@Override
	public String onPreExecute(MainActivity mainActivity, int actionType, Object... params) throws Exception {
		if (actionType == RemoteActionTypes.SEND_GIFT){
			if (selectedGift != null){
				return StringUtil.getString(R.string.server_msg_sendgift) + "?accountId=" + UserData.getInstance().getUser().getId() + "&profileId=" + profileId + "&note="
				+ StringUtil.convertToPlainText(commentText.getText().toString()) + "&imageName=" + selectedGift.getFileName() + "&lang=" + UserData.getInstance().getUser().getLang();
			}
		}
		return null;
	}


	/**
	 * Notifies about the gift only when the result is non-null and successful; failures are passed
	 * over without notice.
	 */
	@Override
	public void onPostExecute(MainActivity mainActivity, int actionType, RemoteResult result) throws Exception {
		if (actionType == RemoteActionTypes.SEND_GIFT && result != null && result.isSuccessful()){
			mainActivity.getDelegator().getInsideNotifier().notifyGift(profileId);
		}
	}

}
