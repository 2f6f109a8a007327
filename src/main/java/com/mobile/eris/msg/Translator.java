/*
 * Manages per-chat machine translation: a dialog of language spinners and checkboxes edits the
 * chat's Translate settings, which are saved to the server, and message text is sent to an
 * external translation URL. Every request goes through the main activity's client with this object
 * as executor, so onPreExecute supplies the URL for each action id and onPostExecute applies the
 * reply. translateText and translateMsgToMyLanguage store chatHandler, originalText and
 * translateMsgList in fields that onPostExecute reads when the reply arrives. The constructor
 * inflates the dialog layout from the current activity, so one must exist when it runs.
 */
package com.mobile.eris.msg;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Msg;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.model.Translate;
import com.mobile.eris.remote.IRemoteExecutor;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * Acts as the remote executor for three action ids: SAVE_TRANSLATOR_INFO, TRANSLATE_TEXT for an
 * outgoing message and TRANSLATE_MSG for incoming messages.
 */
public class Translator implements IRemoteExecutor {
	
	/**
	 * Source of the current chat, its Translate settings, the chat activity and the message list
	 * adapter used throughout.
	 */
	ChatLoader chatLoader = null;
	View layout;
	
	Button translatorEnableButton;
	Button translatorDisableButton;
	Spinner translatorIncomingMessages;
	Spinner translatorOutgoingMessages;
	CheckBox translatorInTranslateCheck;
	CheckBox translatorOutTranslateCheck;
	CheckBox translatorInKeepOriginalCheck;
	CheckBox translatorOutKeepOriginalCheck;
	TextView translatorDetails;
	LinearLayout translatorDetailsFrame;
	AlertDialog dialog = null;
	
	/**
	 * Display language name to language code, rebuilt with the sorted display-name list on each
	 * loadTranslationView call; both spinners show languages.
	 */
	Map<String, String> languageMap = null;
	List<String> languages = null;
	
	/**
	 * Holds the values from the latest translateText or translateMsgToMyLanguage call, which
	 * onPostExecute reads once the reply arrives.
	 */
	ChatHandler chatHandler = null;
	String originalText = null;
	List<Msg> translateMsgList;
	
	/**
	 * Values stored in Msg translate status; only TRANSLATED is checked here, to skip messages
	 * already done.
	 */
	public static final int NOT_TRANSLATED = 0;
	public static final int TRANSLATING = 1;
	public static final int TRANSLATED = 2;
	
	public Translator(ChatLoader chatLoader){
		this.chatLoader = chatLoader;
		
		// Views are looked up once here and reused by every later showing of the dialog.
		layout = ActivityStateManager.getInstance().getCurrentActivity().getViewFromLayout(R.layout.chat_translator, R.id.translator_frame);
		translatorEnableButton = (Button) layout.findViewById(R.id.translator_enable_button);
		translatorDisableButton = (Button) layout.findViewById(R.id.translator_disable_button);
		translatorIncomingMessages = (Spinner) layout.findViewById(R.id.translator_incoming_messages);
		translatorOutgoingMessages = (Spinner) layout.findViewById(R.id.translator_outgoing_messages);
		translatorInTranslateCheck = (CheckBox) layout.findViewById(R.id.translator_in_translate_check);
		translatorOutTranslateCheck = (CheckBox) layout.findViewById(R.id.translator_out_translate_check);
		translatorInKeepOriginalCheck = (CheckBox) layout.findViewById(R.id.translator_in_keeporiginal_check);
		translatorOutKeepOriginalCheck = (CheckBox) layout.findViewById(R.id.translator_out_keeporiginal_check);
		translatorDetails = (TextView) layout.findViewById(R.id.tanslator_show_details);
		translatorDetailsFrame = (LinearLayout) layout.findViewById(R.id.translator_details_frame);
		
	}
	
	// Removes segments marked as "@<firstChar>...<lastChar>" so they are not sent for translation
	private String injectNoTrans(String content, String firstChar, String lastChar) {
		// Each pass cuts from the '@' through the first closing char after it, e.g. "hi @{bob}
		// there" with "{" and "}" becomes "hi  there".
		int index = -1;
		while (true){
			index = content.indexOf("@" + firstChar);
			
			if (index == -1)
				break;
			
			String before = content.substring(0, index); 
			int lastIndex = content.indexOf(lastChar, index);
			// Without this exit an unclosed marker would make after the whole string and the loop
			// would grow content forever; the unclosed marker stays in the text.
			if (lastIndex == -1)
				break;
			String after = content.substring(lastIndex + 1);
			
			content = before + after;
		}
		
		return content;
	}
	
    /**
     * Strips the three marker forms in turn, then trims; returns null when nothing is left, e.g.
     * "@{x} " gives "" and so null.
     */
    public String getTranslatableText(String originalText)
    {
    	String msg = originalText;
    	msg = injectNoTrans(msg, "{", "}");
    	msg = injectNoTrans(msg, "(", ")");
    	msg = injectNoTrans(msg, "[", "]");
    	msg = msg.trim();
    	if (StringUtil.isEmpty(msg))
    		msg = null;
    	
    	return msg;
    }
    
    /**
     * Builds a GET URL from the service base in resources, with sl=auto for source detection and
     * the UTF-8 URL-encoded text; returns null when there is nothing to translate, so callers
     * start no request.
     */
    public String getTranslationUrl(String originalText, String toLanguage) throws Exception
    {
    	String msg = getTranslatableText(originalText);
    	
    	if (StringUtil.isEmpty(msg))
    		return null;
    	
    	return StringUtil.getString(R.string.chat_translate_service_url) + "?client=gtx&sl=auto&tl=" + toLanguage + "&dt=t&q=" + URLEncoder.encode(msg, "UTF-8");
    }
    
	/**
	 * Starts one async TRANSLATE_MSG request per message not yet TRANSLATED, into the user's own
	 * language; the message id goes as a string second parameter so onPostExecute can find the
	 * message again. A null list returns without touching translateMsgList.
	 */
	public void translateMsgToMyLanguage(List<Msg> msgList) throws Exception {
		
		if (msgList == null)
			return;
		
		this.translateMsgList = msgList; 
		
		for (Msg msg : msgList){
			if (msg.getTranslateStatus() != TRANSLATED){
				String url = getTranslationUrl(msg.getContent(), UserData.getInstance().getUser().getLang());
				if (url != null) {
					ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.TRANSLATE_MSG, url, String.valueOf(msg.getId()));
				}
			}
		}
	}
	
	
	/**
	 * Targets the chat's outgoing language and passes msg as second parameter for onPostExecute;
	 * returns true when a request was started and false when the text had nothing translatable.
	 */
	public boolean translateText(ChatHandler chatHandler, String text, Msg msg) throws Exception {
		
		originalText = text;
		
		this.chatHandler = chatHandler;
		
		String to = null;
		to = chatLoader.getChat().getTranslate().getToLanguage();
		
		String url = getTranslationUrl(text, to);
		if (url != null) {
			ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCallWithProgress(this, RemoteActionTypes.TRANSLATE_TEXT, false, url, msg);
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * No-op without a chat or Translate; refuses with a toast when outgoing translation is on but
	 * both languages are the same, otherwise starts the save, whose URL onPreExecute builds from
	 * the current Translate.
	 */
	public void saveTranslatorInfo() throws Exception{
		if (chatLoader.getChat() == null || chatLoader.getChat().getTranslate() == null)
			return;
		
		if (chatLoader.getChat().getTranslate().isToTranslate() && 
				chatLoader.getChat().getTranslate().getFromLanguage().equals(chatLoader.getChat().getTranslate().getToLanguage())){
			chatLoader.getChatActivity().showToast(StringUtil.getString(R.string.chat_translator_cannot_enabled));
			return;
		}
			
		
		ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.SAVE_TRANSLATOR_INFO);
	}
	
	private void saveSelectedTranslatorInfo() throws Exception {

		// OK only saves when the details panel is open and at least one translate box is ticked;
		// with details hidden the dialog just closes.
		if (translatorDetailsFrame.getVisibility() == View.GONE || (!translatorInTranslateCheck.isChecked() && !translatorOutTranslateCheck.isChecked()))
			return;
		
		// Starts from a fresh default Translate, already stored on the chat, whose fields are then
		// overwritten from the widgets.
		Translate translate = getTranslateObject(true);

		if (translate != null){
			translate.setFromKeepOriginal(translatorInKeepOriginalCheck.isChecked());
			translate.setFromTranslate(translatorInTranslateCheck.isChecked());
			// Spinner items are display names, so languageMap turns them back into codes, e.g.
			// "German" to "de".
			translate.setFromLanguage(languageMap.get(translatorIncomingMessages.getSelectedItem().toString()));
			
			translate.setToKeepOriginal(translatorOutKeepOriginalCheck.isChecked());
			translate.setToTranslate(translatorOutTranslateCheck.isChecked());
			translate.setToLanguage(languageMap.get(translatorOutgoingMessages.getSelectedItem().toString()));

			// Same same-language check as saveTranslatorInfo, done here before the chat is updated
			// and the save is started.
			if (translate.isToTranslate() && translate.getFromLanguage().equals(translate.getToLanguage())){
				chatLoader.getChatActivity().showToast(StringUtil.getString(R.string.chat_translator_cannot_enabled));
				return;
			}
		}
			
		if (chatLoader.getChat() != null)
			chatLoader.getChat().setTranslate(translate);

		saveTranslatorInfo();
	}
	
	
	
	/**
	 * Only touches the banner when its visibility actually changes.
	 */
	public void setEnableTranslatorVisibility(int visibility){
		if (chatLoader.getChatActivity().findViewById(R.id.translator_chat_layout).getVisibility() != visibility)
			chatLoader.getChatActivity().findViewById(R.id.translator_chat_layout).setVisibility(visibility);
	}
	
	/**
	 * Marks the translate icon with a red rounded background and hides the enable banner while
	 * outgoing translation is on; otherwise clears the background.
	 */
	private void doAfterTranslatorEnabled(MainActivity activity) throws Exception {
		ImageView ico = ((ImageView) chatLoader.getChatActivity().findViewById(R.id.chat_translate_icon));
		
		if (chatLoader.getChat() == null || chatLoader.getChat().getTranslate() == null || !chatLoader.getChat().getTranslate().isToTranslate()){
			ico.setBackgroundResource(0);
		}
		else{
			ico.setBackgroundResource(R.drawable.rounded_corners_layout_redbg);
			setEnableTranslatorVisibility(View.GONE);
		}

	}
	
	/**
	 * Does nothing when the server has translation turned off; otherwise always finishes by
	 * refreshing the icon state.
	 */
	public void checkToEnableTranslator(MainActivity activity) throws Exception{
		
		if (!UserData.getInstance().getServer().isTranslatorEnabled())
			return;
		
		// The enable banner is only offered for a chat with no messages yet.
		if ((chatLoader.getChat() == null || chatLoader.getChat().getMessages() == null || chatLoader.getChat().getMessages().length == 0)
				){
			
			String friendlang=null;
			
			if (chatLoader.getChat() != null && chatLoader.getChat().getPerson() != null)
				friendlang = chatLoader.getChat().getPerson().getLang();
			
			// Offers translation only when the partner's language is known and differs from the
			// user's, e.g. partner "de" and user "en".
			if (!StringUtil.isEmpty(friendlang) && 
					UserData.getInstance().getUser().getLang() != null && !friendlang.equals(UserData.getInstance().getUser().getLang())){
				
				if (chatLoader.getChat() == null || chatLoader.getChat().getTranslate() == null || 
						(chatLoader.getChat().getTranslate().isToTranslate()== false)) {
				
					((TextView) chatLoader.getChatActivity().findViewById(R.id.chat_enable_translator_lang)).setText(StringUtil.getString(R.string.chat_enable_translator_lang, CommonUtil.getLanguageName(friendlang)));
					((Button) chatLoader.getChatActivity().findViewById(R.id.chat_enable_translator_button)).setOnClickListener(new View.OnClickListener() {
					
						@Override
						public void onClick(View v) {
							try {
								// The banner button enables translation with the default settings
								// built from both people's languages.
								Translate translate = getTranslateObject(true);
								chatLoader.getChat().setTranslate(translate);
								saveTranslatorInfo();
							} catch (Throwable e) {
								ExceptionHandler.getInstance().handle(e);
							}
						}
					});
					
					setEnableTranslatorVisibility(View.VISIBLE);
				}
			}
		}
		
		doAfterTranslatorEnabled(activity);
	}

	/**
	 * With create true, or when the chat has no usable Translate, replaces the chat's Translate
	 * with defaults: user to partner, user's language to partner's language, all four flags true.
	 * Returns the chat's Translate, or null without a chat; with no person and create true the
	 * existing one is returned unchanged.
	 */
	private Translate getTranslateObject(boolean create) {

		Translate translate = null;
		if (chatLoader.getChat() != null && chatLoader.getChat().getPerson() != null && (create || chatLoader.getChat().getTranslate() == null || chatLoader.getChat().getTranslate().getFirstPersonId() == null)){
			translate = new Translate();
			translate.setFirstPersonId(UserData.getInstance().getUser().getId());
			translate.setSecondPersonId(chatLoader.getChat().getPerson().getId());
			translate.setFromLanguage(UserData.getInstance().getUser().getLang());
			translate.setToLanguage(chatLoader.getChat().getPerson().getLang());
			translate.setFromTranslate(true);
			translate.setToTranslate(true);
			translate.setFromKeepOriginal(true);
			translate.setToKeepOriginal(true);
			chatLoader.getChat().setTranslate(translate);
		}
		
		return chatLoader.getChat() != null ? chatLoader.getChat().getTranslate() : translate;
	}

	/**
	 * Builds the eight save parameters, e.g.
	 * "firstPersonId=5&secondPersonId=9&fromLanguage=en&toLanguage=de&fromTranslate=true&...",
	 * values not URL-encoded; empty string when there is no Translate.
	 */
	private String getTranslatorUrlParams() {
		String params = "";
		Translate translate = getTranslateObject(false);
		if (translate != null){
			
			params = "firstPersonId=" + translate.getFirstPersonId();
			params = params + "&secondPersonId=" + translate.getSecondPersonId();
			
			params = params + "&fromLanguage=" + translate.getFromLanguage();
			params = params + "&toLanguage=" + translate.getToLanguage();
			
			params = params + "&fromTranslate=" + translate.isFromTranslate();
			params = params + "&toTranslate=" + translate.isToTranslate();
			
			params = params + "&fromKeepOriginal=" + translate.isFromKeepOriginal();
			params = params + "&toKeepOriginal=" + translate.isToKeepOriginal();
		}
		return params;
	}
	
	
	/**
	 * Finds the display name whose code matches, then its index in the sorted list; returns -1
	 * when no name matches, including a null language, since "" matches no entry.
	 */
	private int getSelectedLanguagePosition(String language){
		String selected = "";
		for (String key : languageMap.keySet()){
			if (languageMap.get(key).equals(language)){
				selected = key;
				break;
			}
		}
		
		int pos = 0;
		for (String lang : languages){
			if (selected.equals(lang))
				break;
			
			pos++;
		}
		
		if (pos < languages.size())
			return pos;
		
		return -1;
	}
	
	/**
	 * Copies the stored Translate into the widgets; an unknown language leaves that spinner's
	 * selection as it was.
	 */
	private void loadViewFromTranslate(){
		if (chatLoader.getChat() != null && chatLoader.getChat().getTranslate() != null){
			int fromPosition = getSelectedLanguagePosition(chatLoader.getChat().getTranslate().getFromLanguage());
			int toPosition = getSelectedLanguagePosition(chatLoader.getChat().getTranslate().getToLanguage());
			
			if (fromPosition != -1)
				translatorIncomingMessages.setSelection(fromPosition);
			
			if (toPosition != -1)
				translatorOutgoingMessages.setSelection(toPosition);
				
			translatorInTranslateCheck.setChecked(chatLoader.getChat().getTranslate().isFromTranslate());
			translatorInKeepOriginalCheck.setChecked(chatLoader.getChat().getTranslate().isFromKeepOriginal());
			translatorOutTranslateCheck.setChecked(chatLoader.getChat().getTranslate().isToTranslate());
			translatorOutKeepOriginalCheck.setChecked(chatLoader.getChat().getTranslate().isToKeepOriginal());
		}
	}
	
	
	private void loadTranslationView(){
		
		boolean translatorEnabled = (chatLoader.getChat() != null) && (chatLoader.getChat().getTranslate() != null) && (chatLoader.getChat().getTranslate().isToTranslate() == true);
		
		languageMap = new HashMap<String, String>();
		languages = new ArrayList<String>();
		
		// Keeps only locales without a country part, so each entry is a bare language; names
		// appear in the device's display language.
		Locale[] locales = Locale.getAvailableLocales();
		
		for (Locale loc : locales){
			if (loc.toString().indexOf("_") != -1)
				continue;
			
			languages.add(loc.getDisplayLanguage());
			languageMap.put(loc.getDisplayLanguage(), loc.getLanguage());
		}
		
		Collections.sort(languages);
		
		// Both spinners get their own adapter over the same list.
		ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(chatLoader.getChatActivity(), android.R.layout.simple_spinner_item, languages);
		ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(chatLoader.getChatActivity(), android.R.layout.simple_spinner_item, languages);
		
		spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		translatorIncomingMessages.setAdapter(spinnerArrayAdapter1);
		translatorOutgoingMessages.setAdapter(spinnerArrayAdapter2);
		
		loadViewFromTranslate();
				
		// Shows Disable while outgoing translation is on, Enable otherwise.
		if (translatorEnabled){
			translatorEnableButton.setVisibility(View.GONE);
			translatorDisableButton.setVisibility(View.VISIBLE);
		}
		else{
			translatorEnableButton.setVisibility(View.VISIBLE);
			translatorDisableButton.setVisibility(View.GONE);
		}
		
		final String showDetailsText = StringUtil.getString(R.string.translator_show_details);
		final String hideDetailsText = StringUtil.getString(R.string.translator_hide_details);
		
		translatorDetails.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				
				if(translatorDetailsFrame.getVisibility() == View.GONE){
					translatorDetailsFrame.setVisibility(View.VISIBLE);
					translatorDetails.setText(hideDetailsText);
				}
		        else{
		        	translatorDetailsFrame.setVisibility(View.GONE);
		        	translatorDetails.setText(showDetailsText);
		        }
		    }
		});
		
		
		// Listeners are set again on every load, replacing the previous ones; dialog is set by
		// showTranslationSelection before any click can happen.
		translatorEnableButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Enable saves the default settings, discarding any edits made in the detail
					// widgets.
					Translate translate = getTranslateObject(true);
					if (chatLoader.getChat() != null){
						chatLoader.getChat().setTranslate(translate);
						saveTranslatorInfo();
					}
					dialog.dismiss();
				} catch (Throwable e) {
					ExceptionHandler.getInstance().handle(e);
				}
			}
		});

		translatorDisableButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Disable keeps default languages and people but turns both directions off
					// before saving.
					Translate translate = getTranslateObject(true);
					translate.setToTranslate(false);
					translate.setFromTranslate(false);
					chatLoader.getChat().setTranslate(translate);
					saveTranslatorInfo();
					dialog.dismiss();
				} catch (Throwable e) {
					ExceptionHandler.getInstance().handle(e);
				}
			}
		});
	}
	
	
	/**
	 * Refreshes the widgets on every call, but builds the dialog only once and reuses it around
	 * the same layout view.
	 */
	public void showTranslationSelection(){
		try{
			
			loadTranslationView();
			
			if (dialog == null){
					
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(chatLoader.getChatActivity());
				alertDialogBuilder.setView(layout);
				
				DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// OK saves the widget choices; Cancel leaves the chat's settings
							// unchanged.
							saveSelectedTranslatorInfo();
							dialog.dismiss();
						}
						catch(Throwable t){
							ExceptionHandler.getInstance().handle(t);
						}
					}
				};
				
				DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				

				alertDialogBuilder.setPositiveButton(StringUtil.getString(R.string.general_okay), okClick);
				alertDialogBuilder.setNegativeButton(StringUtil.getString(R.string.general_cancel), cancelClick);
				dialog = alertDialogBuilder.create();
			}
			dialog.show();
		}
		catch(Throwable t){
			ExceptionHandler.getInstance().handle(t);
		}		
	}
	
	
	@Override
	public String onPreExecute(MainActivity activity, int actionId,
			Object... params) throws Exception {
		
		// Refreshes the dialog widgets from the current Translate, then builds the save URL from
		// the resource base plus the query parameters.
		if (actionId == RemoteActionTypes.SAVE_TRANSLATOR_INFO){
			loadTranslationView();
			return StringUtil.getString(R.string.server_chat_savetranslatorinfo) + "?" + getTranslatorUrlParams();
		}
		
		if (actionId == RemoteActionTypes.TRANSLATE_TEXT || actionId == RemoteActionTypes.TRANSLATE_MSG){
			// For both translate actions the first extra parameter is the prepared service URL.
			return (String) params[0];
		}
		
		return null;
	}
	
	private String getContentWithOriginalText(String translatedText, String originalText){
		// Produces HTML: the translation followed by the original in small gray text inside
		// braces, e.g. "Hallo" and "Hello" give "Hallo" then a gray " {Hello}".
		translatedText = translatedText + "<font color=\"#898989\"><small>&nbsp;{" + originalText + "}</small></font>";
		return translatedText;
	}
	
	@Override
	public void onPostExecute(MainActivity activity, int actionId,
			RemoteResult result) throws Exception {
		
		if (actionId == RemoteActionTypes.SAVE_TRANSLATOR_INFO){
			if (result.isSuccessful()){
				// The Translate echoed back in "data" replaces the local one, so the server's
				// version wins.
				Translate translate = JSONToModel.getInstance().toTranslate(result.getJson().getJSONObject("data"));
				chatLoader.getChat().setTranslate(translate);
				doAfterTranslatorEnabled(activity);
				if (chatLoader.getChat().getTranslate().isToTranslate())
					activity.showToast(StringUtil.getString(R.string.chat_translator_enabled));
				else
					activity.showToast(StringUtil.getString(R.string.chat_translator_disabled));
				
				if (chatLoader.getChat().getTranslate() != null){
					// Tells the chat partner over the websocket, with status code 101, that the
					// settings changed.
					ActivityUtil.getInstance().getMainActivity().getWebSocket().sendStatus(chatLoader.getChat().getTranslate().getSecondPersonId(), null, 101);
				}
			}
			else{
				activity.showToast(StringUtil.getString(R.string.chat_translator_notsaved));
			}
		}
		else if (actionId == RemoteActionTypes.TRANSLATE_TEXT || actionId == RemoteActionTypes.TRANSLATE_MSG){
			Msg msg = null;
			if (actionId == RemoteActionTypes.TRANSLATE_TEXT)
				msg = (Msg)result.getInputParams()[1];
			try{
				if (result.isSuccessful()){
					// "externalData" holds the service body as a string of nested JSON arrays.
					String content = result.getJson().getString("externalData");
					
					String trans = "";
					
					// The first element lists segments, each an array whose element 0 is
					// translated text; e.g. [[["Hallo ","Hello "],["Welt","world"]]] joins to
					// "Hallo Welt".
					JSONArray json = new JSONArray(content).getJSONArray(0);
					StringBuffer sb = new StringBuffer();
					for (int i=0; i<json.length(); i++){
						if (json.get(i) instanceof JSONArray)
							sb.append(((JSONArray)json.get(i)).get(0));
					}
										
					// Escapes the joined text because it is embedded in HTML markup by
					// getContentWithOriginalText.
					trans = TextUtils.htmlEncode(sb.toString());
					
					if (actionId == RemoteActionTypes.TRANSLATE_MSG){
						// Matches by id string against the second input parameter; incoming
						// translations always keep the original text.
						for (Msg m : translateMsgList){
							if (String.valueOf(m.getId()).equals(result.getInputParams()[1])){
								trans = getContentWithOriginalText(trans, m.getContent()); 
								m.setContent(trans);
								m.setTranslateStatus(TRANSLATED);
								chatLoader.getListAdapter().notifyDataSetChanged();
							}
						}
					}
					else{
						// Outgoing text keeps the original only when toKeepOriginal is set, using
						// originalText stored by translateText.
						msg.setContent(chatLoader.getChat().getTranslate().isToKeepOriginal() ? getContentWithOriginalText(trans, originalText) : trans);
						msg.setTranslateStatus(TRANSLATED);
					}
				}
			}
			catch(Exception e){
				ExceptionHandler.getInstance().handle(e);
			}
			finally{
				// Runs even after a failed reply or an exception, so the outgoing message is
				// always handed on, translated or not.
				if (actionId == RemoteActionTypes.TRANSLATE_TEXT)
					chatHandler.updateAndSendTranslatedMsg(msg);
			}
		}
	}

}
