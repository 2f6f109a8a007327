/*
 * Bridges a checkbox toggle, a colour choice and a received byte array onto the same AsyncCallback
 * handler. StoryActions.showLabelDialog uses it in mode 0 for its checkbox. Exceptions thrown by
 * the callback are reported and swallowed, never rethrown.
 */
package app.story;

import app.base2.AsyncCallback;
import app.chat.request.ByteCallback;
import app.util.CrashReporter;
import color.picker.ColorPickListener;
import com.mobile.eris.custom.OnValueChangeListener;

/**
 * Adapts checkbox, color and byte results to one AsyncCallback; the value always arrives as result[0].
 */
public final class StoryResultListener implements OnValueChangeListener, ColorPickListener, ByteCallback {
    public final int mode;
    public final AsyncCallback callback;

    public StoryResultListener(int i, AsyncCallback callback2) {
        this.mode = i;
        this.callback = callback2;
    }

    @Override
    public void onBytesReceived(byte[] bytes) {
        try {
            if (this.callback != null) {
                this.callback.onSuccesfull(new Object[]{bytes});
                return;
            }
        } catch (Throwable throwable) {
            CrashReporter.instance.reportSafely(throwable, true);
        }
    }

    @Override
    public boolean onValueChanged(String propertyId, boolean state) {
        try {
            if (this.callback != null) {
                this.callback.onSuccesfull(Boolean.valueOf(state));
            }
        } catch (Throwable throwable) {
            CrashReporter.instance.reportSafely(throwable, true);
        }
        return false;
    }

    @Override
    public void onColorSelected(int newColor) {
        switch (this.mode) {
            case 1:
                try {
                    this.callback.onSuccesfull(Integer.valueOf(newColor));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                try {
                    this.callback.onSuccesfull(Integer.valueOf(newColor));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
        }
    }
}
