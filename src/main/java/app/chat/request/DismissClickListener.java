/*
 * Dialog button handler whose only action is dismissing the clicked dialog.
 */
package app.chat.request;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
