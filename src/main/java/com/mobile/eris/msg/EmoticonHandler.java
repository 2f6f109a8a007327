package com.mobile.eris.msg;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

/**
 * Puts emotions into the chat's message field: the emotion's code goes in as text at the cursor,
 * shown as its image once the image has loaded.
 */
public class EmoticonHandler {

	EditText editText;

	public EmoticonHandler(EditText editText) {
		this.editText = editText;
	}

	public void insert(String emotion, Drawable drawable) {
		Editable text = editText.getText();
		int start = Math.max(editText.getSelectionStart(), 0);
		text.insert(start, emotion);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			text.setSpan(new ImageSpan(drawable), start, start + emotion.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
