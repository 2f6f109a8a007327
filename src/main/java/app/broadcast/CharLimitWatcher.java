/*
 * Watches the broadcast message field. After each edit it shows a snackbar warning when the text
 * grows past the character limit. While typing it switches the emoticon buttons and the text size
 * depending on whether the field holds non-blank text. The previous length is stored as a view tag
 * under broadcast_text_msg and reset to 0 when the field is empty.
 */
package app.broadcast;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class CharLimitWatcher implements TextWatcher {
  public final BroadcastPanel screen;
  public final TextView textView;
  public final ImageView leftIcon;
  public final ImageView rightIcon;

  public CharLimitWatcher(BroadcastPanel screen, TextView  textView, ImageView leftIcon, ImageView rightIcon) {
	this.screen = screen;
	this.textView = textView;
	this.leftIcon = leftIcon;
	this.rightIcon = rightIcon;
  }

  @Override
  public final void afterTextChanged(Editable editable) {
	try {
	  if (textView.getText() != null) {
		// The limit is 180, or the stored previous length if that is larger, so the warning fires
		// on each growth past 180 but never on deletion. Going from 181 to 182 warns because the
		// limit is 181; going from 182 to 181 does not because the limit is 182.
		int limit = 180;
		if (textView.getTag(R.id.broadcast_text_msg) != null) {
		  int intValue = ((Integer) textView.getTag(R.id.broadcast_text_msg)).intValue();
		  if (180 < intValue) {
			limit = intValue;
		  }
		}
		if (textView.getText().length() > limit) {
		  screen.activity.showSnackBar("You have exceeded the character limit");
		}
		textView.setTag(R.id.broadcast_text_msg, Integer.valueOf(textView.getText().length()));
	  }
	} catch (Exception e) {
	  CrashReporter.instance.reportSafely(e, true);
	}
  }

  @Override
  public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	try {
	  if (AppUtils.isEmpty(this.textView.getText())) {
		this.textView.setTag(R.id.broadcast_text_msg, Integer.valueOf(0));
	  }
	} catch (Exception e) {
	  CrashReporter.instance.reportSafely(e, true);
	}
  }

  @Override
  public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
	// Text sizes are in scaled pixels: 16 for non-blank text, 14 for blank or empty text.
	boolean hasText = charSequence != null && !AppUtils.isBlank(charSequence.toString());
	CharLimitWatcher.this.screen.updateEmoticonButton(this.leftIcon, this.rightIcon, hasText);
	if (hasText) {
	  this.textView.setTextSize(16.0f);
	} else {
	  this.textView.setTextSize(14.0f);
	}
  }
}
