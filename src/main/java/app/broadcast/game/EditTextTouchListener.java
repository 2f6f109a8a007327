/*
 * Marks an EditText as touched by setting its tag to "clicked" on ACTION_DOWN, which
 * InputTextWatcher checks before saving typed values. Mode 0 tags the stored field. Other modes
 * tag the touched view, and while its unkeyed tag is still null they also keep the field's current
 * text under a keyed tag.
 */
package app.broadcast.game;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class EditTextTouchListener implements View.OnTouchListener {

    public final int mode;
    public final AppCompatEditText editText;

    public EditTextTouchListener(AppCompatEditText editText, int i) {
        this.mode = i;
        this.editText = editText;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    this.editText.setTag("clicked");
                    break;
                }
                break;
            default:
                try {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (view.getTag() == null) {
                            view.setTag(R.id.broadcast_candy_definition_startgame, this.editText.getText().toString());
                        }
                        view.setTag("clicked");
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
        // Returning false leaves the touch unconsumed, so the view still gets its normal touch
        // handling.
        return false;
    }
}
