/*
 * Launches the system speech recognizer in the user's language once the text-to-speech engine
 * reports a successful init. The language code comes from PurchaseCallback, with the device locale
 * as fallback, and a display name is looked up for the prompt. It builds a RECOGNIZE_SPEECH
 * intent, stores it on the chat panel held in the dispatcher's data, and starts it from the
 * dispatcher's activity. Any status other than SUCCESS does nothing.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;

import java.util.Locale;

import app.call.ActionDispatcher;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.PurchaseCallback;

public final class SpeechInitListener implements TextToSpeech.OnInitListener {
    public final ActionDispatcher host;

    public SpeechInitListener(ActionDispatcher host) {
        this.host = host;
    }

    @Override
    public final void onInit(int status) {
        ActionDispatcher owner = this.host;
        if (status == TextToSpeech.SUCCESS) {
            try {
                // This stays null if the helper throws, and the device-locale fallback below
                // covers that case.
                String language = null;
                try {
                    PurchaseCallback languageHelper = PurchaseCallback.getPurchaseInstance();
                    BaseActivity baseActivity = (BaseActivity) owner.owner;
                    languageHelper.getClass();
                    String lang = null;
                    lang = languageHelper.getDefaultLanguage(baseActivity, true);
                    language = lang;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }

                if (language == null) {
                    // The device's default language code is used when the helper gave nothing.
                    language = Locale.getDefault().getLanguage();
                }

                // This is the prompt's language name if the display-name lookup fails.
                String displayLanguage = "English";
                try {
                    PurchaseCallback languageHelper2 = PurchaseCallback.getPurchaseInstance();
                    languageHelper2.getClass();
                    displayLanguage = languageHelper2.getDisplayLanguage(language);
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                }
                // Builds a well-formed language tag from the language code. For
                // example, "de" gives "de".
                String language2 = Locale.forLanguageTag(language).toLanguageTag();
                ChatInputPanel fragment = (ChatInputPanel) owner.data;
                try {
                    // The intent is kept on the panel rather than in a local, so the panel holds
                    // the very intent that gets launched.
                    fragment.pendingIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                    fragment.pendingIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                    // The same tag fills every language extra, so the recognizer is asked for that
                    // one language only.
                    fragment.pendingIntent.putExtra("android.speech.extra.LANGUAGE", language2);
                    fragment.pendingIntent.putExtra("android.speech.extra.LANGUAGE_PREFERENCE", language2);
                    fragment.pendingIntent.putExtra("android.speech.extra.SUPPORTED_LANGUAGES", language2);
                    fragment.pendingIntent.putExtra("android.speech.extra.ONLY_RETURN_LANGUAGE_PREFERENCE", language2);
                    // Up to three candidate transcriptions are requested.
                    fragment.pendingIntent.putExtra("android.speech.extra.MAX_RESULTS", 3);
                    String format = AppUtils.getString(R.string.speech_to_text_prompt, displayLanguage);
                    fragment.pendingIntent.putExtra("android.speech.extra.PROMPT", format);
                    BaseActivity baseActivity2 = (BaseActivity) owner.owner;
                    fragment.getClass();
                    try {
                        if (fragment.pendingIntent != null) {
                            // Request code 14 tags the result when it comes back to the activity's
                            // onActivityResult.
                            baseActivity2.startActivityForResult(fragment.pendingIntent, 14);
                        }
                    } catch (ActivityNotFoundException anfe) {
                        // If no app on the device handles speech recognition, the user sees a
                        // toast instead.
                        baseActivity2.showToast(AppUtils.getString(R.string.speech_to_text_not_supported));
                    }
                } catch (Exception e3) {
                    CrashReporter.instance.reportSafely(e3, true);
                }
            } catch (Exception e4) {
                CrashReporter.instance.reportSafely(e4, true);
            }
        }
    }
}
