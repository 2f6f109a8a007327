/*
 * Runs a chat translator panel. It has a view with two language spinners and checkboxes for
 * translating each direction and keeping the original text. The chosen settings live in a
 * UserProfile stored as the footer of chatState.messageBundle. initSpinners fills the spinners
 * from the device locales, and restoreSelection copies the stored footer back into the widgets.
 * commitSettings copies the widgets into the footer, and submitSettings then saves locally and
 * shows a message, or queues request type 30 through the loader. As a ResponseHandler,
 * onPreExecute builds the request text for each type and onPostExecute applies the reply;
 * requestTranslation queues type 31 with a translation URL.
 */
package app.ui;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.broadcast.BroadcastPanel;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.spinner.SearchableSpinner;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.model.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public final class ChatTranslatorPanel implements ResponseHandler {

    /**
     * Used only when a type 78 reply arrives: each element is cast to ChatRecord and matched by
     * chat id.
     */
    public ArrayList messages;
    /**
     * Decides which footer language code requestTranslation targets and which icon
     * updateTranslateIcon picks in a live broadcast. When true, submitSettings skips the local
     * conversation save and uses the shorter message. It is also passed on as the live flag to
     * resultCallback.
     */
    public final boolean incoming;
    /**
     * Its messageBundle footer holds the translator settings that every method here reads or
     * replaces.
     */
    public final ChatWindow chatState;
    public final BaseActivity activity;
    public final View translatorView;
    public final Button enableButton;
    public final Button disableButton;
    public final SearchableSpinner incomingSpinner;
    public final SearchableSpinner outgoingSpinner;
    public final CheckBox incomingTranslateCheck;
    public final CheckBox outgoingTranslateCheck;
    public final CheckBox incomingKeepOriginalCheck;
    public final CheckBox outgoingKeepOriginalCheck;
    public final TextView showDetailsText;
    public final LinearLayout detailsFrame;
    public final TextView fromLanguageText;
    public final TextView toLanguageText;
    /**
     * Set only at the end of a fully successful initSpinners; onPreExecute for type 30 calls
     * initSpinners first while this is false.
     */
    public boolean initialized;
    /**
     * Built on the first showDialog call and reused after that.
     */
    public AlertDialog dialog = null;
    /**
     * Maps a locale display name to its language code; null until initSpinners runs, so the lookup
     * methods need initSpinners to have run first.
     */
    public HashMap languageCodes = null;
    /**
     * Sorted display names; the same list backs both spinner adapters, so a spinner position is an
     * index into it.
     */
    public ArrayList languageNames = null;
    /**
     * Receives the ChatRecord of a type 31 reply, translated or not.
     */
    public ChatInputPanel messageStore = null;
    /**
     * Set by requestTranslation and given the ChatMessage2 of each type 31 reply.
     */
    public BroadcastPanel resultCallback = null;

    /**
     * Removes every segment that starts with "@" followed by the opening marker and ends with the closing marker.
     */
    public static String stripSegments(final String input, final String open, final String close) {
        String text = input;
        int start;
        // Each pass cuts the first remaining "@" plus opening marker through the first closing
        // marker after it, inclusive; substring(end + 1) assumes a one-character closing marker.
        // Example: ("hi @{x} there", "{", "}") finds start 3 and end 6, giving "hi " + " there" =
        // "hi  there".
        while ((start = text.indexOf("@" + open)) != -1) {
            int end = text.indexOf(close, start);
            // Without a closing marker the loop stops, so an unterminated segment stays in the
            // text and the loop cannot repeat forever.
            if (end == -1) {
                break;
            }
            text = text.substring(0, start) + text.substring(end + 1);
        }
        return text;
    }

    /**
     * Removes @{...}, then @(...), then @[...] segments and trims. An empty result becomes null,
     * for example "@{a} @[b]" becomes " @[b]", then " ", then null.
     */
    public static String stripMarkup(final String input) {
        String text = stripSegments(input, "{", "}");
        text = stripSegments(text, "(", ")");
        text = stripSegments(text, "[", "]").trim();
        if (AppUtils.isNullOrEmpty(text))
            text = null;
        return text;
    }

    /**
     * Returns null when the stripped text is null, empty or rejected by isTranslatable. Otherwise
     * sl=auto leaves the source language to the service and tl is the target code. For example
     * ("Hello", "es") gives the service URL followed by "?client=gtx&sl=auto&tl=es&dt=t&q=Hello",
     * with the text appended as it stands.
     */
    public static String buildTranslateUrl(String prefix, String code) {
        String text = stripMarkup(prefix);
        if (!isTranslatable(text)) {
            return null;
        }
        return AppUtils.getString(R.string.chat_translate_service_url) + "?client=gtx&sl=auto&tl=" + code + "&dt=t&q="
                + text;
    }

    /**
     * Choosing a language also ticks both checkboxes of that direction, so picking a language
     * turns on translation and keep-original for it. A bad position or a null name list is
     * reported instead of thrown.
     */
    public static void applyLanguageSelection(ChatTranslatorPanel panel, boolean isPrimary, int position) {
        try {
            if (isPrimary) {
                panel.fromLanguageText.setText(((String) panel.languageNames.get(position)));
                panel.incomingKeepOriginalCheck.setChecked(true);
                panel.incomingTranslateCheck.setChecked(true);
            } else {
                panel.toLanguageText.setText(((String) panel.languageNames.get(position)));
                panel.outgoingKeepOriginalCheck.setChecked(true);
                panel.outgoingTranslateCheck.setChecked(true);
            }
        } catch (final Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Reverse lookup: finds the first display name whose code equals code, then confirms the name
     * is in languageNames. An unknown or null code leaves the key as "", which no list entry
     * matches, so the result is null.
     */
    public String findLanguageName(String code) {
        String key = "";
        for (final Object k : languageCodes.keySet()) {
            if (((String) languageCodes.get(k)).equals(code)) {
                key = (String) k;
                break;
            }
        }
        int index = 0;
        for (final Object name : languageNames) {
            if (key.equals(name))
                break;
            index++;
        }
        // An index equal to the size means the loop ran through without a match.
        return index < languageNames.size() ? key : null;
    }

    /**
     * Same reverse lookup as findLanguageName, but returns the position in languageNames, which is
     * also the spinner position, or -1 when the code is unknown.
     */
    public int indexOfLanguage(final String code) {
        String key = "";
        for (final Object k : languageCodes.keySet()) {
            if (((String) languageCodes.get(k)).equals(code)) {
                key = (String) k;
                break;
            }
        }
        int length = 0;
        for (final Object name : languageNames) {
            if (key.equals(name))
                break;
            length++;
        }
        return length < languageNames.size() ? length : -1;
    }

    /**
     * In a live broadcast the incoming panel uses the receive icon and the outgoing panel the
     * broadcast icon; other activities use the chat icon.
     */
    public void updateTranslateIcon() {
        final ImageView translateIcon = this.activity instanceof LiveVideoBroadcastActivity
                ? (incoming
                        ? activity.findViewById(R.id.broadcast_chat_recv_translator)
                        : activity.findViewById(R.id.broadcast_translate_icon))
                : activity.findViewById(R.id.chat_translate_icon);
        // A missing icon view is skipped. When outgoing translation (isVip) is on, the icon gets
        // the red background and the chat translator layout is hidden with 8, the value of
        // View.GONE.
        if (translateIcon != null) {
            if (this.chatState.messageBundle != null && this.chatState.messageBundle.getFooter() != null
                    && this.chatState.messageBundle.getFooter().isVip()) {
                translateIcon.setBackgroundResource(R.drawable.rounded_corners_layout_redbg);
                this.setChatLayoutVisibility(8);
            } else {
                translateIcon.setBackgroundResource(0);
            }
        }
    }

    /**
     * Shows or hides the translator layout of the chat screen.
     */
    public void setChatLayoutVisibility(final int visibility) {
        // Acts only in a ChatActivity, and calls setVisibility only when the current visibility
        // differs.
        if (this.activity instanceof ChatActivity
                && activity.findViewById(R.id.translator_chat_layout).getVisibility() != visibility) {
            activity.findViewById(R.id.translator_chat_layout).setVisibility(visibility);
        }
    }

    /**
     * Returns layout visibility state.
     */
    public Boolean getLanguageLayoutState() {
        // Tri-state matching the langFlag used elsewhere: null when both language layouts are
        // visible, true when only the my-language (incoming) layout is visible, false otherwise.
        return translatorView.findViewById(R.id.translator_my_language_layout).getVisibility() == View.VISIBLE
                && translatorView.findViewById(R.id.translator_to_language_layout).getVisibility() == View.VISIBLE ? null
                        : (translatorView.findViewById(R.id.translator_my_language_layout).getVisibility() == View.VISIBLE
                                ? true
                                : false);
    }

    /**
     * For example ("Hello", "Hola", true) gives "Hello<font
     * color=\"#fef1b5\"><small>&nbsp;{Hola}</small></font>"; outgoing text gets the grey color
     * instead.
     */
    public static String formatTranslation(String translation, String original, boolean isIncoming) {
        final String color = !isIncoming ? "<font color=\"#898989\"><small>&nbsp;{" : "<font color=\"#fef1b5\"><small>&nbsp;{";
        return translation + color + original + "}</small></font>";
    }

    /**
     * When the footer is missing or either language code is empty, it first builds default
     * settings with both translate flags off. It then selects the spinners from the stored codes,
     * sets the four checkboxes and fills the language labels. A langFlag of true hides the
     * to-language label and false hides the from-language label.
     */
    public void restoreSelection(Boolean langFlag) {
        if (this.chatState.messageBundle != null) {
            // getOrCreateSettings builds nothing when the header is null, so settings may still be
            // null below.
            if (this.chatState.messageBundle.getFooter() == null || AppUtils.isNullOrEmpty(this.chatState.messageBundle.getFooter().getNickname()) 
                    || AppUtils.isNullOrEmpty(this.chatState.messageBundle.getFooter().getAvatar())) {
                this.getOrCreateSettings(true, false);
            }
            UserProfile settings = this.chatState.messageBundle.getFooter();
            if (settings != null) {
                // getNickname holds the incoming (from) language code and getAvatar the outgoing
                // (to) code; a result of -1 leaves that spinner unchanged.
                final int fromLang = this.indexOfLanguage(settings.getNickname());
                final int toLang = this.indexOfLanguage(settings.getAvatar());
                if (fromLang != -1)
                    this.incomingSpinner.setSelection(fromLang);
                if (toLang != -1)
                    this.outgoingSpinner.setSelection(toLang);
                // Flag mapping used throughout: isActive is incoming translate, isNotified is
                // incoming keep original, isVip is outgoing translate, isPinned is outgoing keep
                // original.
                this.incomingTranslateCheck.setChecked(settings.isActive());
                this.incomingKeepOriginalCheck.setChecked(settings.isNotified());
                this.outgoingTranslateCheck.setChecked(settings.isVip());
                this.outgoingKeepOriginalCheck.setChecked(settings.isPinned());
                fromLanguageText.setText(this.findLanguageName(settings.getNickname()));
                toLanguageText.setText(this.findLanguageName(settings.getAvatar()));
                if (langFlag != null) {
                    if (langFlag == true)
                        toLanguageText.setVisibility(View.GONE);
                    else
                        fromLanguageText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Nothing happens while the details frame is GONE. If the translate box for the shown
     * direction is checked, a fresh footer with both translate flags on is built and filled from
     * the widgets. Otherwise a fresh footer with both translate flags off is built, which switches
     * translation off. Either way the footer is stored and submitted.
     */
    public static void commitSettings(final ChatTranslatorPanel panel, final Boolean langFlag) {
        boolean cancel = false;
        final CompoundButton inCheck = panel.incomingTranslateCheck;
        final CompoundButton outCheck = panel.outgoingTranslateCheck;
        
        // With langFlag null, the cancel case needs both boxes unchecked; with true, only the
        // incoming box decides; with false, only the outgoing box.
        if (langFlag == null && !inCheck.isChecked() && !outCheck.isChecked()) cancel = true;
        else if (langFlag != null && langFlag == true && !inCheck.isChecked()) cancel = true;
        else if (langFlag != null && langFlag == false && !outCheck.isChecked()) cancel = true;

        if (panel.detailsFrame.getVisibility() != View.GONE && !cancel) {
            // Passing group true replaces any existing footer whenever the bundle has a header.
            UserProfile settings = panel.getOrCreateSettings(true, true);
            if ((settings != null) && (panel.incomingSpinner.getSelectedItemPosition() >= 0
                    || panel.outgoingSpinner.getSelectedItemPosition() >= 0)) {
                settings.setNotified(panel.incomingKeepOriginalCheck.isChecked());
                settings.setActive(inCheck.isChecked());
                // The selected display name is mapped back to its language code through
                // languageCodes.
                settings.setNickname(((String) panel.languageCodes.get(panel.incomingSpinner.getSelectedItem().toString())));
                settings.setPinned(panel.outgoingKeepOriginalCheck.isChecked());
                settings.setVip(outCheck.isChecked());
                settings.setAvatar(((String) panel.languageCodes.get(panel.outgoingSpinner.getSelectedItem().toString())));
            }
            if (panel.chatState.messageBundle != null) {
                panel.chatState.messageBundle.setFooter(settings);
            }
            panel.submitSettings();
        } else {
            if (panel.detailsFrame.getVisibility() != View.GONE) {
                UserProfile settings = panel.getOrCreateSettings(true, false);
                panel.chatState.messageBundle.setFooter(settings);
                panel.submitSettings();
            }
        }
    }

    public static boolean isTranslatable(String param1) {
        return !AppUtils.isNullOrEmpty(param1) && (AppUtils.isNullOrEmpty(param1) || param1.indexOf("/img/") == -1)
                && !param1.contains("https://")
                && !param1.contains("c_suspendMinutes=");
    }

    /**
     * Get or create translator settings.
     */
    public UserProfile getOrCreateSettings(final boolean group, final boolean isVip) {
        // Builds new settings when the bundle and header exist and either group is true or the
        // current footer is missing or has no group id. The group id is the own account id and the
        // parent id is the header booking id. Nickname comes from the account alias and avatar
        // from the header alias. isVip true also turns on both translate flags, and both
        // keep-original flags are always on.
        UserProfile settings = null;
        if ((this.chatState.messageBundle != null) && (this.chatState.messageBundle.getHeader() != null)
                && (group == true || this.chatState.messageBundle.getFooter() == null
                        || this.chatState.messageBundle.getFooter().getGroupId() == null)) {
            settings = new UserProfile(0);
            final SessionState defState = SessionState.DEFAULT;
            settings.setGroupId((defState.account.getId()));
            settings.setParentId((this.chatState.messageBundle.getHeader().getBookingId()));
            settings.setNickname((defState.account.getAlias()));
            settings.setAvatar((this.chatState.messageBundle.getHeader().getAlias()));
            if (isVip) {
                settings.setActive(true);
                settings.setVip(true);
            }
            settings.setNotified(true);
            settings.setPinned(true);
            this.chatState.messageBundle.setFooter(settings);
        }
        // With a bundle, the footer is returned whether it was just built or already there;
        // without a bundle the result is null.
        return this.chatState.messageBundle != null
                ? this.chatState.messageBundle.getFooter()
                : settings;
    }

    /**
     * Rebuilds both language lists, binds them to the spinners and restores the stored selection.
     * It then shows the disable button when translation is already on for the direction in
     * question, otherwise the enable button. Failures are reported and leave initialized false.
     */
    public void initSpinners(Boolean langFlag) {
        boolean activated = false;
        try {
            // Unless langFlag is true, outgoing translate (isVip) decides whether the panel counts
            // as activated; when langFlag is true, incoming translate (isActive) decides.
            if ((this.chatState.messageBundle != null) && (this.chatState.messageBundle.getFooter() != null) && (langFlag == null || langFlag != true) 
                    && (this.chatState.messageBundle.getFooter().isVip() == true)) {
                activated = true;
            } else if (langFlag != null && langFlag == true && (this.chatState.messageBundle != null)
                    && (this.chatState.messageBundle.getFooter() != null)
                    && (this.chatState.messageBundle.getFooter().isActive() == true)) {
                activated = true;
            }
            languageCodes = new HashMap();
            languageNames = new ArrayList();
            for (final Locale l : Locale.getAvailableLocales()) {
                // Keeps only locales whose toString has no "_", that is without country or
                // variant: "fr" is kept, "fr_CA" is skipped. If two kept locales share a display
                // name, the list holds it twice and the map keeps the later code.
                if (l.toString().indexOf("_") == -1) {
                    languageNames.add(l.getDisplayLanguage());
                    languageCodes.put(l.getDisplayLanguage(), l.getLanguage());
                }
            }
            // Sorting reorders only the list; the map is keyed by name, so lookups are unaffected.
            Collections.sort(languageNames);
            final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(activity,
                    android.R.layout.simple_spinner_item, languageNames);
            final ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(activity,
                    android.R.layout.simple_spinner_item, languageNames);
            try {
                // A null langFlag leaves both language layouts as they were.
                if (langFlag != null) {
                    if (langFlag == true) {
                        translatorView.findViewById(R.id.translator_my_language_layout).setVisibility(View.VISIBLE);
                        translatorView.findViewById(R.id.translator_to_language_layout).setVisibility(View.GONE);
                    } else {
                        translatorView.findViewById(R.id.translator_my_language_layout).setVisibility(View.GONE);
                        translatorView.findViewById(R.id.translator_to_language_layout).setVisibility(View.VISIBLE);
                    }
                }
                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                incomingSpinner.setAdapter(adapter1);
                outgoingSpinner.setAdapter(adapter2);
                incomingSpinner.setTitle(AppUtils.getString(R.string.general_select));
                incomingSpinner.setPositiveButton(AppUtils.getString(R.string.general_cancel));
                outgoingSpinner.setTitle(AppUtils.getString(R.string.general_select));
                outgoingSpinner.setPositiveButton(AppUtils.getString(R.string.general_cancel));
                incomingSpinner.setOnItemSelectedListener(new FilterSpinnerSelectionListener(this, 0));
                outgoingSpinner.setOnItemSelectedListener(new FilterSpinnerSelectionListener(this, 1));
                // Runs after the adapters are set, so the positions passed to setSelection exist.
                this.restoreSelection(langFlag);
                if (activated) {
                    this.enableButton.setVisibility(View.GONE);
                    this.disableButton.setVisibility(View.VISIBLE);
                } else {
                    this.enableButton.setVisibility(View.VISIBLE);
                    this.disableButton.setVisibility(View.GONE);
                }
                final String showDetailsText = AppUtils.getString(R.string.translator_show_details);
                final String hideDetailsText = AppUtils.getString(R.string.translator_hide_details);
                this.showDetailsText.setOnClickListener(new ActionClickListener2(this, hideDetailsText, showDetailsText));
                this.enableButton.setOnClickListener(new FilterDialogClickListener(this, 1));
                this.disableButton.setOnClickListener(new FilterDialogClickListener(this, 2));
                // Reached only if every step above succeeded.
                this.initialized = true;
            } catch (final Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        } catch (final Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Does nothing without a footer. It refuses, switching off both translate flags, when both
     * directions are shown, outgoing translate is on and both language codes are equal. Otherwise
     * non-incoming panels save the conversation locally. In a live broadcast the result is shown
     * at once; elsewhere request type 30 is queued, and onPreExecute and onPostExecute handle it.
     */
    public void submitSettings() {
        if ((this.chatState.messageBundle != null) && (this.chatState.messageBundle.getFooter() != null)) {
            Boolean langFlag = this.getLanguageLayoutState();
            if (langFlag == null && this.chatState.messageBundle.getFooter().isVip()
                    && this.chatState.messageBundle.getFooter().getNickname() != null
                    && this.chatState.messageBundle.getFooter().getNickname().equals(this.chatState.messageBundle.getFooter().getAvatar())) {
                this.chatState.messageBundle.getFooter().setActive(false);
                this.chatState.messageBundle.getFooter().setVip(false);
                this.activity.showMsg(AppUtils.getString(R.string.chat_translator_cannot_enabled), 2000, 48);
            } else {
                final boolean updateIcon;
                if (this.activity instanceof LiveVideoBroadcastActivity) {
                    updateIcon = true;
                } else {
                    updateIcon = false;
                }
                final boolean isChat = this.activity instanceof ChatActivity;
                if (!this.incoming) {
                    // Saved under the footer parent id, with the group flag taken from the
                    // ChatActivity when there is one.
                    DataCacheManager.getInstance().saveConversation(this.chatState.messageBundle.getFooter().getParentId(),
                            this.chatState.messageBundle, isChat && ((ChatActivity) this.activity).isGroupChat(), true);
                }
                if (updateIcon) {
                    this.updateTranslateIcon();
                    // For langFlag null or false, this shows "disabled" exactly when outgoing
                    // translate (isVip) is off. For langFlag true it does so exactly when incoming
                    // translate (isActive) is off.
                    if ((langFlag != null && langFlag || !this.chatState.messageBundle.getFooter().isVip())
                            && (langFlag == null || !langFlag || !this.chatState.messageBundle.getFooter().isActive())) {
                        this.activity.showToast(AppUtils.getString(R.string.chat_translator_disabled));
                    } else {
                        // Incoming panels show their own message for 1000 instead of 2000.
                        final int duration = this.incoming ? 1000 : 2000;
                        final int textId = this.incoming ? R.string.live_recv_msg_translator_enabled : R.string.chat_translator_enabled;
                        this.activity.showMsg(AppUtils.getString(textId), duration, 48);
                    }
                } else {
                    ((ImageLoader) MainActivity.loader.instance).execute(this, 30, true);
                }
            }
        }
    }

    @Override
    public void onPostExecute(final MainActivity activity, final int requestType, final ServerResponse result) throws JSONException {
        ChatRecord chatRecord = null;
        final boolean isLive = this.incoming;
        ChatMessage2 chatMessage = null;
        if (requestType == 30) {
            if (!result.isSuccess()) {
                activity.showToast(AppUtils.getString(R.string.chat_translator_notsaved));
            } else {
                // The server copy replaces the local footer, so the displayed state follows what
                // was saved.
                this.chatState.messageBundle.setFooter(app.security.AppUtils.parseTranslationSettings(result.getData().getJSONObject("data")));
                this.updateTranslateIcon();
                if (this.chatState.messageBundle.getFooter().isVip()) {
                    this.activity.showMsg(AppUtils.getString(R.string.chat_translator_enabled), 2000, 48);
                } else {
                    this.activity.showToast(AppUtils.getString(R.string.chat_translator_disabled));
                }
                if (this.chatState.messageBundle.getFooter() != null) {
                    ((MainActivity) CallbackTask.getInstance().context).getChatHandler().sendStatus(this.chatState.messageBundle.getFooter().getParentId(), null, 101);
                }
            }
        } else {
            if (requestType == 31 || requestType == 78) {
                if (requestType == 31) {
                    // For type 31 the second argument is either a ChatRecord or a ChatMessage2;
                    // type 78 leaves both null.
                    if (result.getArgs()[1] instanceof ChatRecord) {
                        chatRecord = (ChatRecord) result.getArgs()[1];
                    } else if (result.getArgs()[1] instanceof ChatMessage2) {
                        chatMessage = (ChatMessage2) result.getArgs()[1];
                    }
                }
                try {
                    if (result.isSuccess()) {
                        final String extdata = result.getData().getString("externalData");
                        // Takes the first element of externalData and joins the first item of each
                        // inner array, skipping non-array elements. For example [[["Hola ","Hello
                        // "],["mundo","world"]]] gives "Hola mundo".
                        final JSONArray jsonArr = new JSONArray(extdata).getJSONArray(0);
                        StringBuffer text = new StringBuffer();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            if (jsonArr.get(i) instanceof JSONArray) {
                                final JSONArray js2 = (JSONArray) jsonArr.get(i);
                                text.append(js2.get(0));
                            }
                        }
                        String original = text.toString();
                        // The last argument is what the type 31 branch appends as the original
                        // text.
                        String chatId = (String) result.getArgs()[result.getArgs().length - 1];
                        // For type 78, every record whose chat id equals the second argument gets
                        // the translation followed by its old content. chatMessage is always null
                        // here, so the grey outgoing color is used.
                        if (requestType == 78) {
                            for (final ChatRecord chatRec : (ArrayList<ChatRecord>) this.messages) {
                                if (String.valueOf(chatRec.getChatId()).equals(result.getArgs()[1])) {
                                    original = formatTranslation(original, chatRec.getContent(), chatMessage != null);
                                    chatRec.setContent(original);
                                    chatRec.setPageIndex(2);
                                    this.chatState.adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            final Boolean flag = getLanguageLayoutState();
                            // Keeping the original is judged by outgoing keep-original (isPinned)
                            // unless only the incoming layout is shown, when incoming
                            // keep-original (isNotified) decides.
                            if (((flag == null || !flag)
                                    && this.chatState.messageBundle.getFooter().isPinned())
                                    || (flag != null && flag == true
                                            && this.chatState.messageBundle.getFooter().isNotified())) {
                                original = formatTranslation(original, chatId, chatMessage != null);
                            }
                            if (chatRecord != null) {
                                chatRecord.setContent(original);
                                chatRecord.setPageIndex(2);
                            }
                            if (chatMessage != null) {
                                chatMessage.setContent(original);
                                chatMessage.setStatus(2);
                            }
                        }
                    }
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                } finally {
                    // Runs even when the reply failed or parsing threw, so a type 31 message is
                    // still delivered, with its content unchanged in that case.
                    if (requestType == 31) {
                        try {
                            if (chatRecord != null) {
                                this.messageStore.addMessage(chatRecord);
                            }
                            if (chatMessage != null) {
                                String prefix = null;
                                // A non-null third argument replaces the content with that text,
                                // "|" and the message id; for example "abc" and id 42 give
                                // "abc|42".
                                if ((result.getArgs() != null) && (result.getArgs().length > 2)
                                        && (result.getArgs()[2] != null)) {
                                    prefix = String.valueOf(result.getArgs()[2]);
                                }
                                if (!AppUtils.isNullOrEmpty(prefix)) {
                                    chatMessage.setContent(prefix + "|" + chatMessage.getId());
                                }
                                if (this.resultCallback != null) {
                                    this.resultCallback.updateMessage(chatMessage, isLive);
                                }
                            }
                        } catch (final Exception ex) {
                            CrashReporter.instance.reportSafely(ex, true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String onPreExecute(final MainActivity activity, final int requestType, final Object... params) {
        StringBuilder response = null;
        if (requestType != 30) {
            if (requestType == 31 || requestType == 78) {
                return (String) params[0];
            }
        } else {
            // initSpinners must have run so the spinners and languageCodes exist before settings
            // are read.
            if (!this.initialized) {
                this.initSpinners(null);
            }
            response = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_chat_savetranslatorinfo, new Object[0], response, "?");
            // With group false an existing footer that has a group id is kept as is; otherwise
            // default settings with both translate flags on are built.
            final UserProfile settings = this.getOrCreateSettings(false, true);
            // Maps the flags to parameters: fromTranslate=isActive, toTranslate=isVip,
            // fromKeepOriginal=isNotified, toKeepOriginal=isPinned. Example:
            // "firstPersonId=5&secondPersonId=9&fromLanguage=en&toLanguage=es&fromTranslate=true&toTranslate=false&fromKeepOriginal=true&toKeepOriginal=true".
            // Null settings give an empty string.
            final String req = settings != null
                    ? app.security.AppUtils.newBuilderPair(app.security.AppUtils.newBuilderPair(app.security.AppUtils.newBuilderPair(app.security.AppUtils.newBuilderPair(app.security.AppUtils.newBuilderPair(app.security.AppUtils.newBuilderPair(app.security.AppUtils.newBuilderPair(
                            "firstPersonId=" + settings.getGroupId(),
                            "&secondPersonId=").append(settings.getParentId()).toString(),
                            "&fromLanguage=").append(settings.getNickname()).toString(),
                            "&toLanguage=").append(settings.getAvatar()).toString(),
                            "&fromTranslate=").append(settings.isActive()).toString(),
                            "&toTranslate=").append(settings.isVip()).toString(),
                            "&fromKeepOriginal=").append(settings.isNotified()).toString(),
                            "&toKeepOriginal=").append(settings.isPinned()).toString() : "";
            response.append(req);
        }
        return response != null ? response.toString() : null;
    }

    /**
     * Construct translator panel.
     */
    public ChatTranslatorPanel(final ChatWindow cont, final BaseActivity act, final boolean isLive) {
        this.incoming = isLive;
        this.chatState = cont;
        this.activity = act;
        // The view is inflated through the top activity of ActivityStack, not through act.
        this.translatorView = ActivityStack.getTopActivity().getViewFromLayout(R.layout.chat_translator,
                R.id.translator_frame);
        this.enableButton = translatorView.findViewById(R.id.translator_enable_button);
        this.disableButton = translatorView.findViewById(R.id.translator_disable_button);
        this.incomingSpinner = translatorView.findViewById(R.id.translator_incoming_messages);
        this.outgoingSpinner = translatorView.findViewById(R.id.translator_outgoing_messages);
        this.incomingTranslateCheck = translatorView.findViewById(R.id.translator_in_translate_check);
        this.outgoingTranslateCheck = translatorView.findViewById(R.id.translator_out_translate_check);
        this.incomingKeepOriginalCheck = translatorView.findViewById(R.id.translator_in_keeporiginal_check);
        this.outgoingKeepOriginalCheck = translatorView.findViewById(R.id.translator_out_keeporiginal_check);
        this.showDetailsText = translatorView.findViewById(R.id.tanslator_show_details);
        // Adds underlining while keeping the existing paint flags.
        this.showDetailsText.setPaintFlags(this.showDetailsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.detailsFrame = translatorView.findViewById(R.id.translator_details_frame);
        this.fromLanguageText = translatorView.findViewById(R.id.tanslator_from_language);
        this.toLanguageText = translatorView.findViewById(R.id.tanslator_to_language);
        this.initialized = false;
    }

    /**
     * Shows translator dialog.
     *
     * @param callBack the method to be called when dialog is closed
     * @param langFlag the specific language to setup for (true = incoming)
     */
    public void showDialog(final CallbackDispatcher callBack, final Boolean langFlag) {

        // initSpinners runs on every call, so lists and selections are refreshed each time. The
        // dialog and its OK and dismiss handlers are built only on the first call, so they keep
        // that call's langFlag and callBack.
        try {
            this.initSpinners(langFlag);
            if (dialog == null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.RoundedDialog);
                builder.setView(this.translatorView);

                final DialogInterface.OnClickListener okListener = new DialogClickHandler(this, langFlag, 0);
                final DialogInterface.OnClickListener cancelListener = new DialogActionListener(3);
                builder.setPositiveButton(AppUtils.getString(R.string.general_okay), okListener);
                builder.setNegativeButton(AppUtils.getString(R.string.general_cancel), cancelListener);

                dialog = builder.create();
                dialog.setOnDismissListener(new DialogDismissHandler(callBack, 0));
            }
            dialog.show();
        } catch (final Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    public void requestTranslation(final BroadcastPanel ownerFrame, final String msgContent,
            ChatMessage2 liveMessage, String chatId) {
        // Stored before the URL check, so it stays set even when no request is made.
        this.resultCallback = ownerFrame;
        String languageCode = null;
        boolean b = this.incoming;
        // Incoming panels translate into the footer nickname code, outgoing ones into the avatar
        // code; a footer must exist.
        if (b) {
            languageCode = this.chatState.messageBundle.getFooter().getNickname();
        } else {
            languageCode = this.chatState.messageBundle.getFooter().getAvatar();
        }
        String txtBuilder = buildTranslateUrl(msgContent, languageCode);
        // No request is made when buildTranslateUrl returns null.
        if(txtBuilder != null) {
            ((ImageLoader) MainActivity.loader.instance).execute(this, 31, false, txtBuilder, liveMessage, chatId, msgContent);
        }
    }
}
