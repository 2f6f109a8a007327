/*
 * Opens the message menu above a long-pressed chat row, using the MessageViewHolder stored in the
 * row's tag.
 */
package app.broadcast;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import app.util.CrashReporter;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final BroadcastPanel presenter;

    public ItemLongClickListener(BroadcastPanel presenter){
        this.presenter = presenter;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        try{
            // Position 0 and rows without a tag are not handled. Returning false leaves the long
            // press unconsumed, while true consumes it once the menu opens.
            if(position > 0){
                if(view.getTag() != null){
                    MessageViewHolder holder = (MessageViewHolder)view.getTag();
                    presenter.getFaceMaskHelper().showMessageMenu(view, holder.messageModel, false, Gravity.TOP);
                    return true;
                }
            }
        }catch(Exception e){
            CrashReporter.instance.reportSafely(e, true);
        }
        return false;
    }
}
