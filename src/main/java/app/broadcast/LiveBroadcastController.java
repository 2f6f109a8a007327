/*
 * Manages chat message translation in a live broadcast. bindMessage prepares one sender's
 * translation settings and opens the translator dialog; showMessageText strips an eligible plain
 * text message and requests its translation. Settings are kept in a static map keyed by sender id
 * and shared by all instances. Each entry is a Container whose footer UserProfile holds the
 * default language in its nickname and the sender's language in its avatar. The ChatWindow and its
 * ChatTranslatorPanel are created lazily by whichever method runs first.
 */
package app.broadcast;

import app.base2.SessionState;
import app.ui.CallbackDispatcher;
import app.ui.ChatTranslatorPanel;
import app.ui.ChatWindow;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.PurchaseCallback;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Container;
import com.mobile.eris.model.UserProfile;

import java.util.HashMap;
import java.util.Locale;

public final class LiveBroadcastController  {
    /**
     * Maps a sender id to its settings Container; in this class only bindMessage adds entries, and
     * none are removed.
     */
    public static final HashMap cache;
    public LiveVideoBroadcastActivity activity;
    public ChatWindow broadcast;
    public BroadcastPanel profilePage;
    /**
     * Set first in bindMessage; the cache lookup and the sender ids below read this field.
     */
    public ChatMessage2 message;
    static {
        cache = new HashMap();
    }


    public final void bindMessage(ChatMessage2 chatMessage2, Booking usermessage) {
                try {
                    this.message = chatMessage2;
                    // If creating the window fails, the error is reported and bindMessage returns
                    // without opening the dialog.
                    if(this.broadcast == null){
                        try {
                            this.broadcast = new ChatWindow();
                            this.broadcast.footerView = new ChatTranslatorPanel(broadcast, this.activity, true);
                        }catch(Exception err){
                            CrashReporter.instance.reportSafely(err, true);
                             return;
                        }

                    }
                    Container cont = (Container)cache.get(message.getSenderId());
                    // For an unseen sender, builds a Container whose footer holds the default
                    // language from PurchaseCallback and the sender's source language.
                    if(cont == null){
                        cont = new Container(0);
                        UserProfile footer = new UserProfile(0);
                        cont.setFooter(footer);
                        String lang = PurchaseCallback.getPurchaseInstance().getDefaultLanguage(this.activity, true);
                        footer.setNickname(lang);
                        if(AppUtils.isEmpty(message.getLanguage())){
                            // no language given: derive it from the country code
                            String avatar = message.getCountry();
                            Locale[] locpool = Locale.getAvailableLocales();
                            String avatarinfo = null;
                            int length = locpool.length;
                            int i = 0;
                            // Scans every available locale whose country matches the message's
                            // country code and takes its language. It stops early only when the
                            // language code also equals that code; otherwise each later match
                            // overwrites the earlier one. With no match, the avatar is set to
                            // null.
                            for(; i < length; ++i){
                                Locale custlocale = locpool[i];
                                if (custlocale.getCountry().equalsIgnoreCase(avatar)){
                                    avatarinfo = custlocale.getLanguage();
                                    if(custlocale.getLanguage().equalsIgnoreCase(avatar)){
                                        avatarinfo =  custlocale.getLanguage();
                                        break;
                                    }
                                }
                            }
                            footer.setAvatar(avatarinfo);
                        }
                      else{
                        footer.setAvatar(message.getLanguage());
                      }
                      // Caching only on the first sight of a sender means the language chosen then
                      // is kept for later calls.
                      cache.put(message.getSenderId(), cont);
                    }
                    this.broadcast.messageBundle = cont;
                    // The header is replaced with the current booking on every call, while the
                    // cached footer is reused.
                    cont.setHeader(usermessage);
                    UserProfile userfoot = this.broadcast.messageBundle.getFooter();
                    userfoot.setGroupId(SessionState.DEFAULT.account.getId());
                    userfoot.setParentId(message.getSenderId());
                    // Copies the sender's source language onto the booking's alias.
                    usermessage.setAlias(userfoot.getAvatar());
                    this.broadcast.footerView.updateTranslateIcon();
                    // Opens the translator dialog with CallbackDispatcher kind 16 as its callback.
                    this.broadcast.footerView.showDialog(new CallbackDispatcher(this, 16), Boolean.TRUE);
                    return;
                }catch (Exception err){
                    CrashReporter.instance.reportSafely(err, true);
                    return;
                }
    }

    public final void showMessageText(ChatMessage2 chatMessage){
                String appendChar = "&";
                try {
                    // Only plain text is translated: text present, type null or "0", not a system
                    // message, not deleted, and no attachment.
                    if( chatMessage != null &&
                             !AppUtils.isEmpty(chatMessage.getText()) &&
                            (chatMessage.getType() == null || "0".equals(chatMessage.getType())) &&
                            !chatMessage.isSystem() &&
                            !chatMessage.isDeleted() &&
                            chatMessage.getAttachment() == null) {
                       final Container msgpool = (Container) cache.get(chatMessage.getSenderId());
                       // Returns silently for senders with no cached settings, no footer, or a
                       // footer that is not active.
                       if(msgpool == null  ||  msgpool.getFooter() == null  || !msgpool.getFooter().isActive() ){
                            return;
                       }
                       if(this.broadcast == null){
                           this.broadcast = new ChatWindow();
                           this.broadcast.footerView =  new ChatTranslatorPanel(broadcast, this.activity, true);
                       }
                       this.broadcast.messageBundle= msgpool;
                        String msgText = chatMessage.getText();
                        // If a "{" is followed later by "}", keeps only the text between them, so
                        // "x{hello}y" gives "hello"; otherwise cuts at the first "<font". Then
                        // everything up to the first "|" is dropped, so "name|hi" gives "hi".
                        if(msgText.indexOf("{") != -1 && msgText.indexOf("}", msgText.indexOf("{")) != -1){
                            msgText = msgText.substring(msgText.indexOf("{") + 1, msgText.indexOf("}", msgText.indexOf("{")));
                        }
                        else {
                            if(msgText.indexOf("<font") != -1){
                                msgText  = msgText.substring(0, msgText.indexOf("<font"));
                            }
                        }
                        if((msgText.indexOf("|")) != -1){
                            msgText = msgText.substring(msgText.indexOf("|") + 1);
                        }
                        // Passes "&" as the append character together with the panel and the
                        // original message.
                        this.broadcast.footerView.requestTranslation(profilePage, msgText, chatMessage, appendChar);
                        return;
                    }
                }catch (Exception err){
                    CrashReporter.instance.reportSafely(err, true);
                    return;
                }
    }

}
