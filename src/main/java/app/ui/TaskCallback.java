/*
 * Routes AsyncCallback results to a target chosen by kind: a PhotoCompressor for 0, a TextView for
 * 1 and an HtmlImageGetter otherwise. The position field carries a per-kind integer: the part
 * count, a visibility value or the expected number of drawables.
 */
package app.ui;

import android.widget.TextView;

import java.util.ArrayList;

import app.audio.transcode.BackgroundTask;
import app.base2.ActivityStack;
import app.base2.AsyncCallback;
import app.chat.image.ChatImageDrawable;
import app.chat.image.HtmlImageGetter;

public final class TaskCallback implements AsyncCallback{
	public final int kind;
	public final Object target;
	public final int position;
	public TaskCallback(Object target, int position, int kind){
		this.kind	=	kind;
		this.target	=	target;
		this.position	=	position;
	}

	private final void handleVarargsA(Object... arg){
		
	}

	private final void handleVarargsB(Object... arg){
		
	}

	@Override
	public final void onFailed(Object... result) {
		// Only kind 0 reacts to failure, by reporting a null part for its count.
		switch(kind){
			case	0:	{
				final PhotoCompressor cmp	=	(PhotoCompressor)target;
				final int count	=	position;
				PhotoCompressor.onPartLoaded(cmp, null, count);
				break;
			}
		}
	}
	@Override
	public final void onSuccesfull(Object... res) {
		switch(kind){
			case	0:	{
				// Kind 0 success is handed to the top activity's UI thread as a BackgroundTask
				// with code 9.
				ActivityStack.getTopActivity().runOnUiThread(new BackgroundTask(this, res , 9));
				break;
			}
			case	1:	{
				final TextView view	=	(TextView)target;	final int count	=	position;
				// The position value is used directly as the visibility constant.
				view.setVisibility(count);
				break;
			}
			default:	{
				final HtmlImageGetter getter	=	(HtmlImageGetter)target;
				try{
					if(getter.drawables==null){
						getter.drawables	=	new ArrayList<>();
					}
					getter.drawables.add((ChatImageDrawable)res[0]);
					int counter	=	position;
					// The view is resized once the drawable count reaches position. For example,
					// with position 3 this happens on the third result. Errors here are ignored.
					if(getter.drawables.size()==counter){
						HtmlImageGetter.resizeView(getter);
					}
				}catch(Exception err){
				}
				break;
			}
		}
	}
}
