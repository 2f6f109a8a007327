/*
 * Callback that receives a chosen ChatRecord; the contact picker stores it as host.
 */
package app.story;

import com.mobile.eris.model.ChatRecord;

public interface ItemSelectListener
{
	void onItemSelected(ChatRecord topic);
}
