/*
 * Keeps chat histories in a disk cache built on Reservoir, with one entry per signed-in user,
 * partner and chat kind. The singleton sets the store up on first use from the current activity.
 * If that setup fails it turns itself off for the rest of the process, and every operation becomes
 * a no-op that returns null. Before writing, putChatToCache replaces each message's person with a
 * small "light" copy marked by "X" in books. appendChatToCache reads a stored chat, adds one
 * message and writes it back through the same path.
 */
package com.mobile.eris.misc;

import android.content.Context;

import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirPutCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.UserData;
import com.mobile.eris.model.Chat;
import com.mobile.eris.model.Msg;
import com.mobile.eris.model.Person;

public class Cache {

    /**
     * Size limit passed to Reservoir: 10485760 bytes, which is 10 × 1024 × 1024, or 10 MiB.
     */
    Long CACHE_SIZE_BYTES = 10485760L;
    /**
     * Set only by a successful init. checkCacheInitialized uses it to retry setup lazily.
     */
    boolean cacheInitialized = false;
    boolean cacheEnabled = true;
    static Cache instance;

    public static Cache getInstance() {

        if (instance == null) {
            instance = new Cache();
        }

        return instance;
    }

    /**
     * Sets up Reservoir with a Gson that reads and writes dates in the given pattern. A failure is
     * logged and leaves the cache marked as not set up.
     */
    public void init(Context context) {

        try {

            if (cacheEnabled) {

                // Stored chats are written with this date format; entries written with a 12-hour
                // hour field still parse with it.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.S").create();

                Reservoir.init(context, CACHE_SIZE_BYTES.longValue(), gson);

                cacheInitialized = true;
            }
        } catch (Exception e) {

            cacheInitialized = false;
            ExceptionHandler.getInstance().handle(e);
        }
    }

    private void checkCacheInitialized() {

        if (!cacheInitialized && cacheEnabled) {

            // Lazy setup uses whatever activity is current as the context. If it still fails,
            // caching is turned off for good in this process.
            init(ActivityStateManager.getInstance().getCurrentActivity());

            if (!cacheInitialized) {

                // bail out now
                cacheEnabled = false;
            }
        }
    }

    /**
     * Keys are "<userId>-<id>-chat" or "<userId>-<id>-group", so the same partner id keeps apart
     * for each signed-in user and chat kind. For example, user 7 and group 42 give "7-42-group".
     * With no user signed in the key is null.
     */
    private String getChatKey(Long id, boolean isGroup) {

        if (UserData.getInstance().getUser() != null) {
            return String.valueOf(UserData.getInstance().getUser().getId()) + "-" + String.valueOf(id) + (isGroup ? "-group" : "-chat");
        }

        return null;
    }

    /**
     * Copies only ids, photo, avatar, sex, membership and status, and the name when asked. The "X"
     * in books marks the result as a light copy, so it is never copied again.
     */
    private void copyPersonLight(Person fromPerson, Person toPerson, boolean copyName) {

        toPerson.setId(fromPerson.getId());
        toPerson.setProfilePhotoId(fromPerson.getProfilePhotoId());
        toPerson.setAvatarId(fromPerson.getAvatarId());
        toPerson.setSex(fromPerson.getSex());
        toPerson.setMembership(fromPerson.getMembership());
        toPerson.setStatus(fromPerson.getStatus());
        if (copyName) {
            toPerson.setName(fromPerson.getName());
        }
        // light copy flag
        toPerson.setBooks("X");
    }


    // save chat related messages to cache, replacing persons with light copies
    public void putChatToCache(Long fromProfileId, Chat chat, boolean isGroup) {

        // The passed chat is changed in place: after this call its messages and person point to
        // the light copies.
        if (cacheEnabled) {
            try {

                checkCacheInitialized();

                if (chat != null && chat.getMessages() != null && chat.getMessages().length > 0) {

                    // the idea to save space
                    // saving from and to person of chat separately (instead of for each msg)
                    // only a few person details are kept in the light copies

                    Person withPerson = null;
                    Person mePerson = null;

                    // For a one-to-one chat, every "me" message shares one light person and every
                    // partner message shares another. In a group chat, each other member's message
                    // gets its own light copy, so senders stay different from one another.
                    for (Msg msg: chat.getMessages()) {

                        // Messages already holding a light copy are skipped. This keeps repeated
                        // saves from appendChatToCache from copying them again.
                        if (msg.getPerson() == null ||
                            "X".equals(msg.getPerson().getBooks())) {

                            // already processed or light copy
                            continue;
                        }

                        if (msg.isMe()) {

                            if (mePerson == null) {
                                mePerson = new Person();
                                // don't copy name
                                copyPersonLight(msg.getPerson(), mePerson, false);
                            }
                            msg.setPerson(mePerson);
                        }
                        else if (!isGroup) {

                            if (withPerson == null) {
                                withPerson = new Person();
                                // don't copy name
                                copyPersonLight(msg.getPerson(), withPerson, false);
                            }
                            msg.setPerson(withPerson);
                        }
                        else if (isGroup)  {
                            // save light copy of person in message
                            Person withGroupPerson = new Person();
                            // don't copy name
                            copyPersonLight(msg.getPerson(), withGroupPerson, false);
                            msg.setPerson(withGroupPerson);
                        }
                    }

                    // update chat person to light copy
                    if (    chat.getPerson() != null &&
                            !"X".equals(chat.getPerson().getBooks())) {

                        // The chat header keeps its name only for groups. One-to-one light copies
                        // carry no name.
                        Person person = new Person();
                        // copy name only for groups
                        copyPersonLight(chat.getPerson(), person, isGroup);
                        chat.setPerson(person);
                    }
                }

                // The write is asynchronous and its result is ignored, so a read right after this
                // call may still see the older entry.
                Reservoir.putAsync(getChatKey(fromProfileId, isGroup), chat, new ReservoirPutCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });

            } catch (Exception e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }
    }

    // appends given msg to the cached chat (if any)
    public void appendChatToCache(Msg msg, boolean isGroup) {

        if (cacheEnabled) {
            try {

                checkCacheInitialized();

                if (msg == null) {
                    return;
                }

                // The lookup uses the message's recipient profile id. A message is added only when
                // a chat for that key is already cached; otherwise nothing is written.
                Chat chat = getChatFromCache(msg.getToProfileId(), isGroup);

                if (chat != null && chat.getMessages() != null) {
                    Msg[] messages = chat.getMessages();
                    // The array grows by one, with the new message last, so cached order follows
                    // the order of append calls.
                    Msg[] messagesNew = new Msg[messages.length + 1];
                    // copy any previous ones
                    for (int index = 0; index < messages.length; index++) {
                        messagesNew[index] = messages[index];
                    }
                    messagesNew[messagesNew.length - 1] = msg;

                    chat.setMessages(messagesNew);

                    // Writing back goes through putChatToCache, so the new message's person also
                    // becomes a light copy.
                    putChatToCache(msg.getToProfileId(), chat, isGroup);
                }

            } catch (Exception e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }
    }

    // returns chat from cache (if any)
    public Chat getChatFromCache(Long withProfileId, boolean isGroup) {

        // Returns null when caching is off, no user is signed in, nothing is stored under the key,
        // or reading fails.
        if (cacheEnabled) {
            try {

                checkCacheInitialized();

                String key = getChatKey(withProfileId, isGroup);

                if (key != null && Reservoir.contains(key)) {
                    return Reservoir.get(key, Chat.class);
                }
            } catch (Exception e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }

        return null;
    }

    // removes cached chat with given profile
    public void deleteChatFromCache(Long profileId, boolean isGroup) {

        if (cacheEnabled) {
            try {

                checkCacheInitialized();

                String key = getChatKey(profileId, isGroup);

                // Deleting a key that is not stored is a no-op.
                if (key != null && Reservoir.contains(key)) {

                    Reservoir.delete(key);
                }
            } catch (Exception e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }
    }

    // clear complete cache db
    public void clearAllCache() {

        if (cacheEnabled) {
            try {

                checkCacheInitialized();
                // Wipes every entry in the Reservoir store, for all users, not just the current
                // one.
                Reservoir.clear();

            } catch (Exception e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }
    }
}
