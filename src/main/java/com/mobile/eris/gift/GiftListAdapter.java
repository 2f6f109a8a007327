/*
 * Shows each received gift, held as a Msg, as one grid cell with the sender's photo, name and age,
 * location, date, message and gift image. The accept and reject buttons appear only while the gift
 * has no read date, and they call back into the owning GiftsLoader's updateGiftStatus with "AC" or
 * "RJ". Cells are recycled through a ViewHolder kept in the view's tag. Any error while binding a
 * cell goes to ExceptionHandler.
 */
package com.mobile.eris.gift;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Msg;
import com.mobile.eris.profile.ProfileGift;

import pl.droidsonroids.gif.GifImageView;

/**
 * Gift list adapter
 *
 *
 */
public class GiftListAdapter extends ListAdapter
{
	/**
	 * Gifts loader
	 */
	GiftsLoader giftsLoader;

	/**
	 * Gift list adapter constructor
	 * @param parent
	 * @param mainActivity
	 * @param dataArray
	 */
	public GiftListAdapter(GiftsLoader parent, MainActivity mainActivity, Object[] dataArray)
	{
		// GiftsLoader builds this adapter with a null array and fills it later through storeData
		// once a remote result arrives.
		super(mainActivity, dataArray);
		// Kept so that accept and reject clicks reach the loader that issues the remote calls and
		// refreshes this adapter.
		this.giftsLoader = parent;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		try
		{
			// Items are expected to be Msg objects; any other type throws a ClassCastException,
			// which the outer catch handles.
			final Msg gift = (Msg) this.getItem(position);
			ViewHolder holder = null;
			// A new cell is inflated only when there is no recycled view. The holder is stored as
			// the tag so that recycled cells skip the findViewById lookups.
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.gift_grid_item, null);
				holder = new ViewHolder();
				holder.gift_person_img = (ImageView) convertView.findViewById(R.id.gift_person_img);
				holder.gift_img = (GifImageView) convertView.findViewById(R.id.gift_img);
				holder.gift_person_name = (TextView) convertView.findViewById(R.id.gift_person_name);
				holder.gift_person_location = (TextView) convertView.findViewById(R.id.gift_person_location);
				holder.gift_date = (TextView) convertView.findViewById(R.id.gift_date);
				holder.gift_send = (TextView) convertView.findViewById(R.id.gift_send);
				holder.gift_msg = (TextView) convertView.findViewById(R.id.gift_msg);
				holder.gift_action_accept = (Button) convertView.findViewById(R.id.gift_action_accept);
				holder.gift_action_reject = (Button) convertView.findViewById(R.id.gift_action_reject);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// The background is reset on every bind, so a recycled cell does not keep a color set
			// while it showed another item.
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.gift_date.setText(DateUtil.toNormalString(gift.getCrDate()));
			holder.gift_person_name.setText(StringUtil.getNameAge(gift.getPerson().getName(), gift.getPerson().getAge(), gift.getPerson().isHideMyAge()));
			StringUtil.setMessageContent(holder.gift_msg, gift.getContent(), true);
			// Location reads "Country, City" when both are set, for example "X" and "Y" give "X,
			// Y". When only one is set, it shows alone. The text is cleared first, so it is empty
			// when neither is set.
			holder.gift_person_location.setText("");
			if(!StringUtil.isEmpty(gift.getPerson().getCountry()))
			{
				holder.gift_person_location.setText(gift.getPerson().getCountry());
			}
			if(!StringUtil.isEmpty(gift.getPerson().getCity()))
			{
				if(!StringUtil.isEmpty(gift.getPerson().getCountry()))
				{
					holder.gift_person_location.setText(holder.gift_person_location.getText() + (", " + gift.getPerson().getCity()));
				}
				else
				{
					holder.gift_person_location.setText(gift.getPerson().getCity());
				}
			}
			// A subject containing ".gif", such as "rose.gif", loads through the GIF downloader so
			// it can animate. Any other subject, or a null one, loads as a bitmap.
			String imgUrl = CommonUtil.getBaseUrl() + "/img/gifts/" + gift.getSubject();
			if(gift.getSubject() != null && gift.getSubject().contains(".gif"))
			{
				mainActivity.getDelegator().getClient().downloadImageAsGif(imgUrl, holder.gift_img);
			}
			else
			{
				mainActivity.getDelegator().getClient().downloadImage(imgUrl, holder.gift_img, "loadAsBitmap");
			}
			// Loads the sender's small avatar, drawn as a circle, into the left image.
			mainActivity.getDelegator().getClient().downloadImage(gift.getPerson(), "smallImage=true", holder.gift_person_img, "circle");
			holder.gift_person_img.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Admin senders have no profile page to open, so the tap does nothing for
					// them.
					if(!CommonUtil.isAdmin(gift.getPerson().getId()))
					{
						Intent intent = new Intent(mainActivity, ProfileActivity.class);
						intent.putExtra(GlobalParams.PROFILE_ID, gift.getPerson().getId());
						mainActivity.startActivity(intent);
					}
				}
			});
			holder.gift_send.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Opens the dialog for sending a gift back to this gift's sender.
					new ProfileGift(mainActivity, gift.getPerson().getId()).showSendGiftDialog();
				}
			});
			// A null read date marks the gift as still pending. Listeners are set again on each
			// bind because a recycled cell may hold a listener bound to an earlier gift. Answered
			// gifts hide both buttons.
			if(gift.getReadDate() == null)
			{
				holder.gift_action_accept.setVisibility(View.VISIBLE);
				holder.gift_action_reject.setVisibility(View.VISIBLE);
				holder.gift_action_accept.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						try
						{
							// This runs outside getView's try block, so a failure to start the
							// remote call has to be caught here.
							giftsLoader.updateGiftStatus(gift, "AC");
						}
						catch(Throwable th)
						{
							ExceptionHandler.getInstance().handle(th);
						}
					}
				});
				holder.gift_action_reject.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						try
						{
							giftsLoader.updateGiftStatus(gift, "RJ");
						}
						catch(Throwable th)
						{
							ExceptionHandler.getInstance().handle(th);
						}
					}
				});
			}
			else
			{
				holder.gift_action_accept.setVisibility(View.GONE);
				holder.gift_action_reject.setVisibility(View.GONE);
			}
			// Called last so the base class sees the fully bound cell.
			super.viewDisplayed(gift, convertView, position);
		}
		catch(Throwable th)
		{
			ExceptionHandler.getInstance().handle(th);
		}
		// The view is returned even after a caught error, so a cell may show only some of its
		// fields.
		return convertView;
	}
	/**
	 * Gift view holder
	 *
	 */
	static class ViewHolder
	{
		/**
		 * Sender image
		 */
		ImageView gift_person_img;
		/**
		 * Gift image
		 */
		GifImageView gift_img;
		/**
		 * Sender name
		 */
		TextView gift_person_name;
		/**
		 * Sender location
		 */
		TextView gift_person_location;
		/**
		 * Date of sending
		 */
		TextView gift_date;
		/**
		 * Send gift button
		 */
		TextView gift_send;
		/**
		 * Gift message
		 */
		TextView gift_msg;
		/**
		 * Accept button
		 */
		Button gift_action_accept;
		/**
		 * Reject button
		 */
		Button gift_action_reject;
	}
}
