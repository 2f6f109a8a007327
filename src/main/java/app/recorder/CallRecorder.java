/*
 * Runs a continuous speech-to-text loop behind a small floating text window. start builds the
 * window once, shows it and calls listen. listen creates the recognizer on first use, keeps it in
 * speechHelper and starts a recognition pass. Each result is queued in pending by write and moved
 * into the window by flush, and a new pass then starts while running is true; errors other than a
 * client error restart it too. stop clears running before destroying the recognizer, so later
 * callbacks don't start another pass.
 */
package app.recorder;

import android.app.Dialog;
import com.mobile.eris.custom.FilterDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;

import app.util.CrashReporter;
import com.mobile.eris.activity.BaseActivity;

/**
 * The transcript overlay of a live or a call: a small window at params that shows what is said,
 * line by line, as the speech recognizer hears it. start shows it and listens, stop ends both.
 */
public final class CallRecorder implements RecognitionListener {
    public BaseActivity activity;
    public Context context;
    public PanelParamsBuilder params;
    public Point screenSize;
    public LinkedList pending;
    public LinkedList queue;
    public DialogHolder dialogHolder;
    public DialogHolder speechHelper;
    public FilterDialog dialog;
    public View contentView;
    public boolean running;
    public boolean listening;
    public boolean recording;
    private final ArrayList<String> lines = new ArrayList<>();

    /** Shows the overlay (built on the first call) and starts listening. */
    public void start() {
        try {
            context = activity;
            // pending reuses queue when that is set, so lines put there before the first start are
            // shown by the next flush; otherwise it starts empty.
            if (pending == null) pending = queue != null ? queue : new LinkedList();
            if (dialog == null) {
                TextView text = new TextView(activity);
                text.setTextColor(0xFFFFFFFF);
                text.setBackgroundColor(0x99000000);
                text.setPadding(24, 16, 24, 16);
                contentView = text;
                dialog = new FilterDialog(activity, 0);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(text);
                dialog.setOnShowListener(new app.ui.ShowHandler(this, 1));
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.gravity = Gravity.TOP | Gravity.START;
                    // Each coordinate is the larger of its two params values, e.g. x 10 and left
                    // 40 place the window 40 pixels in; without params it sits at the corner.
                    lp.x = params == null ? 0 : Math.max(params.x, params.left);
                    lp.y = params == null ? 0 : Math.max(params.y, params.top);
                    // A width of zero or less falls back to wrap content.
                    lp.width = params != null && params.width > 0 ? params.width : WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    // Not being touch-modal lets touches outside the small window reach the
                    // activity under it, and with no dimming that activity stays fully visible.
                    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
            // A finishing activity gets no window, but listening still starts and running is still
            // set.
            if (!activity.isFinishing()) dialog.show();
            listen();
            running = true;
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }

    /** Ends listening and closes the overlay. */
    public void stop() {
        running = false;
        listening = false;
        if (speechHelper != null && speechHelper.recognizer != null) {
            ((SpeechRecognizer) speechHelper.recognizer).destroy();
            speechHelper.recognizer = null;
            speechHelper.active = false;
        }
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    private void listen() {
        // Without a recognition service nothing listens and listening stays false, yet start still
        // marks the recorder running.
        if (!SpeechRecognizer.isRecognitionAvailable(activity)) return;
        if (speechHelper == null) speechHelper = new DialogHolder();
        dialogHolder = speechHelper;
        // One recognizer is reused across passes; stop destroys and clears it, so the next listen
        // builds a fresh one.
        if (speechHelper.recognizer == null) {
            SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
            recognizer.setRecognitionListener(this);
            speechHelper.recognizer = recognizer;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Without a language in params, the recognizer's default language is used.
        if (params != null && params.language != null) intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, params.language);
        ((SpeechRecognizer) speechHelper.recognizer).startListening(intent);
        speechHelper.active = true;
        listening = true;
    }

    /** A heard (or translated) line waits to be shown. */
    public void write(RecordBuffer buffer) {
        if (pending == null) pending = new LinkedList();
        pending.add(buffer.text);
    }

    /** The waiting lines are shown; the overlay keeps the last three. */
    public void flush() {
        while (pending != null && !pending.isEmpty()) {
            // String.valueOf turns a null entry into the text null.
            lines.add(String.valueOf(pending.poll()));
        }
        while (lines.size() > 3) lines.remove(0);
        if (contentView instanceof TextView) {
            ((TextView) contentView).setText(Html.fromHtml(String.join("<br>", lines), Html.FROM_HTML_MODE_LEGACY));
        }
    }

    @Override public void onResults(Bundle results) {
        ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (heard != null && !heard.isEmpty()) {
            // Only the first candidate of the result list is shown.
            write(new RecordBuffer(heard.get(0)));
            flush();
        }
        if (running) listen();
    }

    @Override public void onError(int error) {
        listening = false;
        if (running && error != SpeechRecognizer.ERROR_CLIENT) listen();
    }

    @Override public void onReadyForSpeech(Bundle params) { }
    @Override public void onBeginningOfSpeech() { recording = true; }
    @Override public void onRmsChanged(float rmsdB) { }
    @Override public void onBufferReceived(byte[] buffer) { }
    @Override public void onEndOfSpeech() { recording = false; }
    @Override public void onPartialResults(Bundle partialResults) { }
    @Override public void onEvent(int eventType, Bundle params) { }
}
