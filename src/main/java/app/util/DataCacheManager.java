/*
 * Keeps per-account app data (user config, chat conversations, the contact list, calls, matches,
 * media lists and wrapped result sets) in a key/value cache reached through LocationHelper and
 * Reservoir, and also draws particle bursts for a game board and sends a media message to a live
 * broadcast. Most cache methods first call isReady, which sets up the store held by the
 * getInstance singleton on first use and turns caching off if that fails. Keys end in the
 * signed-in account's booking id from SessionState.DEFAULT, with a plain fallback key when no
 * account is set. Chat records enter through enqueue, which pushes them on a Stack and starts
 * processNext, which merges them into the contact list kept in the static cachedList and writes it
 * back asynchronously. The particle and media roles reuse the same fields with other types, so
 * each field must be cast the way the instance's role allows.
 */
package app.util;

import app.broadcast.BroadcastChatController;
import app.broadcast.BroadcastMessageHandler;
import app.broadcast.NextMatchController;
import app.broadcast.game.MultiPurposeHandler;
import app.galrovex.GalroVexController;
import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.call.CacheFileManager;
import app.call.MediaStateListener;
import app.call.SortComparator;
import app.candy2.BroadcastController;
import app.candy2.EventRelay;
import app.facefilter.LevelManager;
import app.game.PaintSet;
import app.game.Particle;
import app.util3.AppUtils.RectUtils;
import app.story.TaskCallback;
import app.storage.JsonFileTask;
import com.anupcowkur.reservoir.Reservoir;
import game.board.CandyCell;
import helpers.ValueUtils;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.CallEntry;
import com.mobile.eris.model.CallList;
import com.mobile.eris.model.ChatItem;
import com.mobile.eris.model.ChatMessageList;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Container;
import com.mobile.eris.model.MediaListHolder;
import com.mobile.eris.model.InvitationList;
import com.mobile.eris.model.MatchEntry;
import com.mobile.eris.model.MatchList;
import com.mobile.eris.model.MediaItemList;
import com.mobile.eris.model.ResultSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Stack;

/**
 * The five instance fields change type with the role an instance plays, as the casts show. As the
 * cache manager from getInstance: store is the cache store, state a Stack of pending ChatRecords,
 * timestamp the last processing time in millis, processing the queue-busy flag. As a particle
 * owner: store is a BroadcastController, state a Random, timestamp the lock object, extra the
 * shared paints. As a media listener: store is a GalroVexController, state the Integer
 * amount, timestamp the Long id and extra the Long duration.
 */
public final class DataCacheManager implements MediaStateListener {
   /**
    * Held as Object so each role can keep its own type here; every read casts it to the type its
    * role stores.
    */
   public Object store;
   public Object timestamp;
   public Serializable state;
   /**
    * For the cache role, enqueue starts processNext only while this is false. For the particle
    * role, drawItems uses it to mark that the shared paints in extra are built. For the media
    * role, onMediaState uses it to choose which of two type tags goes in the message.
    */
   public boolean processing;
   public Object extra;
   /**
    * Singleton for the cache role, built on the first getInstance call and kept for the life of
    * the process.
    */
   public static DataCacheManager instance;
   /** The single thread the grids' pages are cached on (created on first use). */
   public Object executor;
   /**
    * In-memory copy of the contact list. getMatchList and processNext read it before going to the
    * cache, addToPendingList replaces it after each merge, and removeMatch clears it when the list
    * becomes empty.
    */
   public static ChatMessageList cachedList;

   /**
    * Two nulls are equal, and a null paired with a non-null value is unequal; only when both are
    * non-null does equals decide. For example, (null, "a") gives false without calling equals.
    */
   public static boolean equalsNullSafe(DataCacheManager manager, Object first, Object second) {
      return first == null && second == null?true:((first != null || second == null) && (first == null || second != null)?first.equals(second):false);
   }

   /**
    * Copies a Booking field by field into target and stamps the sku marker. saveConversation and
    * processNext use this to give a record a fresh status Booking.
    */
   public static void copyUserData(Booking source, Booking target) {
      target.setBookingId(source.getBookingId());
      target.setParentId(source.getParentId());
      target.setOwnerId(source.getOwnerId());
      target.setUrl(source.getUrl());
      target.setState(source.getState());
      target.setRank(source.getRank());
      target.setName(source.getName());
      target.setAlias(source.getAlias());
      target.setVisible(source.isVisible());
      target.setAge(source.getAge());
      // An empty subtitle falls back to the source's version, so the copy always carries one of
      // the two.
      target.setSubtitle(AppUtils.isEmpty(source.getSubtitle())?source.getVersion():source.getSubtitle());
      target.setNote(source.getNote());
      // "X" marks a copy made here, so it is not copied again
      target.setSku("X");
   }

   /**
    * Draws one frame for every particle in the list. It builds each owner's shared paints once,
    * moves the particle's end rectangle by its offset and clamps it inside the source rectangle,
    * then draws an optional shadow, the first particle's overlay or animation frame, and, for
    * non-animated particles, the particle bitmap plus a randomly placed trail. frame sets both the
    * fade and the animation frame index.
    */
   public static void drawItems(EventRelay canvas, ArrayList particles, int frame, PaintSet paints) {
      int drawn = 0;
      Iterator iterator = particles.iterator();

      while(iterator.hasNext()) {
         Particle particle = (Particle)iterator.next();
         DataCacheManager owner = particle.game;
         MultiPurposeHandler paintHolder;
         // In the particle role, timestamp is the lock object. The flag is checked again inside
         // the lock so two threads drawing particles of the same owner build the paints only once.
         if(!owner.processing) {
            synchronized(owner.timestamp) {
               if(!owner.processing) {
                  paintHolder = new MultiPurposeHandler(5);
                  new Paint();
                  // The payload paint, with dithering and bitmap filtering off, is the one every
                  // bitmap below is drawn with.
                  paintHolder.payload = new Paint();
                  ((Paint)paintHolder.payload).setDither(false);
                  ((Paint)paintHolder.payload).setFilterBitmap(false);
                  paintHolder.target = new Paint();
                  ((Paint)paintHolder.target).setColor(-1);
                  ((Paint)paintHolder.target).setStyle(Paint.Style.FILL);
                  owner.extra = paintHolder;
                  // Set last, after extra already holds the paints.
                  owner.processing = true;
               }
            }
         }

         paintHolder = (MultiPurposeHandler)owner.extra;
         // speed serves as the alpha value and fades as frames advance: frame 40 gives 215. A
         // negative frame would push it above 255, so it is capped at 255.
         particle.speed = 255.0F - (float)frame;
         if(particle.speed > 255.0F) {
            particle.speed = 255.0F;
         }

         // Each call moves the rectangle one step by its offset, and right and bottom are rebuilt
         // from size so the rectangle keeps its size before clamping.
         particle.endRect.left += (float)particle.offsetX;
         particle.endRect.top += (float)particle.offsetY;
         particle.endRect.right = particle.endRect.left + particle.size;
         particle.endRect.bottom = particle.endRect.top + particle.size;
         // Each edge is clamped into sourceRect. With a source spanning 100 to 200 and a particle
         // at left 195 with size 10, right becomes 205 and is pulled back to 200 while left stays
         // at 195.
         if(particle.endRect.left <= particle.sourceRect.left) {
            particle.endRect.left = particle.sourceRect.left;
         }

         if(particle.endRect.left >= particle.sourceRect.right) {
            particle.endRect.left = particle.sourceRect.right;
         }

         if(particle.endRect.top <= particle.sourceRect.top) {
            particle.endRect.top = particle.sourceRect.top;
         }

         if(particle.endRect.top >= particle.sourceRect.bottom) {
            particle.endRect.top = particle.sourceRect.bottom;
         }

         if(particle.endRect.right >= particle.sourceRect.right) {
            particle.endRect.right = particle.sourceRect.right;
         }

         if(particle.endRect.right <= particle.sourceRect.left) {
            particle.endRect.right = particle.sourceRect.left;
         }

         if(particle.endRect.bottom >= particle.sourceRect.bottom) {
            particle.endRect.bottom = particle.sourceRect.bottom;
         }

         if(particle.endRect.bottom <= particle.sourceRect.top) {
            particle.endRect.bottom = particle.sourceRect.top;
         }

         // A non-special particle that touches any edge of the source area drops to alpha 96.
         if(!particle.special && (particle.endRect.left == particle.sourceRect.left || particle.endRect.right == particle.sourceRect.right || particle.endRect.top == particle.sourceRect.top || particle.endRect.bottom == particle.sourceRect.bottom)) {
            particle.speed = 96.0F;
         }

         // Only piece 0 that is neither mirrored nor animated casts a shadow, drawn at half its
         // alpha.
         if(particle.pieceIndex == 0 && !particle.mirrored && !particle.animated) {
            ((Paint)paintHolder.payload).setAlpha(Math.round(particle.speed / 2.0F));
            RectF shadowRect = particle.getScaledRect(frame, 1);
            Random random = (Random)owner.state;
            // Both axes shift in the same random direction. A 20-pixel-wide shadow gives maxShiftX
            // 11, so the left edge moves by 0 to 10 pixels, times plus or minus one.
            int direction = random.nextInt(2) != 0?1:-1;
            int maxShiftX = Math.round(shadowRect.width() / 2.0F) + 1;
            int maxShiftY = Math.round(shadowRect.height() / 2.0F) + 1;
            shadowRect.left += (float)(random.nextInt(Math.round(maxShiftX)) * direction);
            shadowRect.top += (float)(random.nextInt(Math.round(maxShiftY)) * direction);
            canvas.drawTile(paints.shadowBitmap, shadowRect, (Paint)paintHolder.payload);
         }

         ((Paint)paintHolder.payload).setAlpha(255);
         // drawn is 0 only for the first particle in the list, so the overlay and the animation
         // frame are drawn once per call, not once per particle.
         if(drawn == 0 && (particle.animated || particle.mirrored)) {
            if(particle.mirrored) {
               canvas.drawTile(paints.shadowBitmap, particle.getScaledRect(frame, 5), (Paint)paintHolder.payload);
               canvas.drawTile(paints.overlayBitmap, particle.getScaledRect(frame, 3), (Paint)paintHolder.payload);
            }

            if(particle.animated) {
               // The frame index is capped at the last bitmap: with 8 frame bitmaps and frame 12,
               // index 7 is used. Recycled bitmaps are skipped.
               Bitmap frameBitmap = paints.frameBitmaps[frame >= paints.frameBitmaps.length?paints.frameBitmaps.length - 1:frame];
               if(!frameBitmap.isRecycled()) {
                  canvas.drawTile(frameBitmap, particle.startRect, (Paint)paintHolder.payload);
               }
            }
         }

         if(!particle.animated) {
            ((Paint)paintHolder.payload).setAlpha(Math.round(particle.speed));
            // Math.round(particle.size) must be at least 1 in the lines below, because
            // Random.nextInt needs a positive bound.
            canvas.drawTile(particle.bitmap, particle.endRect, (Paint)paintHolder.payload);
            Random random = (Random)particle.game.state;
            float directionX = particle.offsetX > 0?1.0F:-1.0F;
            float directionY = particle.offsetY > 0?1.0F:-1.0F;
            // The trail starts behind the particle: it steps back along the offset for frame
            // steps, then moves back a random amount of up to size in the direction of travel.
            float trailX = particle.endRect.left - (float)(particle.offsetX * frame) - directionX * (float)random.nextInt(Math.round(particle.size));
            float trailY = particle.endRect.top - (float)(particle.offsetY * frame) - directionY * (float)random.nextInt(Math.round(particle.size));
            int maxExtra = Math.round(particle.size / 2.0F);
            float baseSize = particle.size / 4.0F;
            // With size 16, the trail's side is 4 plus 0 to 7, so 4 to 11. A maxExtra of 0 is
            // guarded because nextInt(0) would throw.
            float trailSize = baseSize + (float)(maxExtra == 0?0:random.nextInt(maxExtra));
            canvas.drawTile(paints.trailBitmap, new RectF(trailX, trailY, trailX + trailSize, trailY + trailSize), (Paint)paintHolder.payload);
         }

         ++drawn;
      }

   }

   /**
    * Appends the account's booking id to the builder that ValueUtils makes from the fixed parts,
    * prefix and suffix, so each account gets its own key. session.account must be non-null;
    * saveWrapper and fetchWrapper check this before calling.
    */
   public static String buildKey(String prefix, String suffix) {
      StringBuilder builder = ValueUtils.buildFiveStrings("wrapper_", prefix, "_", suffix, "_");
      SessionState session = SessionState.DEFAULT;
      return builder.append(session.account.getBookingId()).toString();
   }

   /**
    * Builds "<bookingId>-<chatId>-chat", or "-group" when group is true. For account 7 and private
    * chat 42 the key is "7-42-chat". Returns null when no account is signed in.
    */
   public static String buildChatKey(Long chatId, boolean group) {
      SessionState session = SessionState.DEFAULT;
      if(session.account != null) {
         StringBuilder builder = (new StringBuilder()).append(String.valueOf(session.account.getBookingId())).append("-").append(String.valueOf(chatId));
         String suffix;
         if(group) {
            suffix = "-group";
         } else {
            suffix = "-chat";
         }

         return builder.append(suffix).toString();
      }

      return null;
   }

   /**
    * Returns "<bookingId>_contactpeople" for a signed-in account. Without an account, or if
    * building the key throws, it returns the shared key "contactpeople", so the result is never
    * null.
    */
   public static String contactPeopleKey() {
      try {
         SessionState session = SessionState.DEFAULT;
         if(session.account != null) {
            return session.account.getBookingId() + "_contactpeople";
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, false);
      }

      return "contactpeople";
   }

   /**
    * Builds the cache-role instance: an empty pending stack, the current time as the last
    * processing time, processing off, and a store whose flags make the first isReady call run
    * setup.
    */
   public static DataCacheManager getInstance() {
      if(instance == null) {
         DataCacheManager manager = new DataCacheManager();
         manager.state = new Stack();
         manager.timestamp = DateUtils.currentTimeMillis();
         manager.processing = false;
         LocationHelper cacheStore = new LocationHelper(0);
         cacheStore.geoDataAdded = false;
         cacheStore.locationRequested = true;
         manager.store = cacheStore;
         instance = manager;
      }

      return instance;
   }

   /**
    * Reads the stored user config synchronously. Returns null if the cache is off, nothing is
    * stored, or loading fails.
    */
   public final Booking getUserConfig() {
      try {
         if(this.isReady() && LocationHelper.hasCacheEntry("userConfigData")) {
            return (Booking)LocationHelper.loadCached(Booking.class, "userConfigData");
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, false);
      }

      return null;
   }

   /**
    * Returns whether the cache can be used. On the first call it runs the store's setup with the
    * application context; after a failed setup it returns false on every later call without trying
    * again.
    */
   public final boolean isReady() {
      LocationHelper cacheStore = (LocationHelper)this.store;
      // initialization is tried once; a failed attempt disables the cache
      if(!cacheStore.geoDataAdded && cacheStore.locationRequested) {
         cacheStore.clearOldCache(ApplicationExt.getInstance().getApplicationContext());
         if(!cacheStore.geoDataAdded) {
            cacheStore.locationRequested = false;
         }
      }

      return cacheStore.locationRequested;
   }

   /**
    * Before writing, replaces each record's status with a marked copy. Statuses already marked are
    * skipped, so saving a loaded conversation again does not copy them twice. Read records all
    * share the single copy made from the first read record's status, unread records in a private
    * chat share another, and in a group chat each unread record gets its own. A null or empty
    * conversation skips the copying but is still written under the key.
    */
   public final void saveConversation(Long chatId, Container conversation, boolean group, boolean async) {
      if(this.isReady()) {
         try {
            if(conversation != null && conversation.getItems() != null && conversation.getItems().length > 0) {
               Booking readStatus = null;
               Booking unreadStatus = null;
               ChatRecord[] records = conversation.getItems();
               int length = records.length;

               for(int i = 0; i < length; ++i) {
                  ChatRecord record = records[i];
                  if(record.getStatus() != null && !"X".equals(record.getStatus().getSku())) {
                     if(record.isRead()) {
                        if(readStatus == null) {
                           readStatus = new Booking();
                           copyUserData(record.getStatus(), readStatus);
                        }

                        record.setStatus(readStatus);
                     } else if(!group) {
                        if(unreadStatus == null) {
                           unreadStatus = new Booking();
                           copyUserData(record.getStatus(), unreadStatus);
                        }

                        record.setStatus(unreadStatus);
                     } else if(group) {
                        Booking copy = new Booking();
                        copyUserData(record.getStatus(), copy);
                        record.setStatus(copy);
                     }
                  }
               }

               if(conversation.getHeader() != null && !"X".equals(conversation.getHeader().getSku())) {
                  Booking header = new Booking();
                  copyUserData(conversation.getHeader(), header);
                  conversation.setHeader(header);
               }
            }

            // async hands the write to LocationHelper with a callback; otherwise Reservoir.put
            // writes it on the calling thread.
            if(async) {
               String key = buildChatKey(chatId, group);
               PurchaseCallback callback = new PurchaseCallback(9);
               LocationHelper.putCacheAsync(key, conversation, callback);
               return;
            }

            String key = buildChatKey(chatId, group);
            Reservoir.put(key, conversation);
            return;
         } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
         }
      }

   }

   /**
    * Writes under the same fixed key that getUserConfig reads. Does nothing if the cache is off;
    * write errors are reported, not thrown.
    */
   public final void saveUserConfig(Booking config, boolean async) {
      try {
         if(!this.isReady()) {
            return;
         }

         if(async) {
            PurchaseCallback callback = new PurchaseCallback(8);
            LocationHelper.putCacheAsync("userConfigData", config, callback);
            return;
         }

         Reservoir.put("userConfigData", config);
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, false);
      }

   }

   /**
    * Runs only for a signed-in account, since buildKey needs the booking id, and the write is
    * always asynchronous.
    */
   public final void saveWrapper(ResultSet result, String prefix, String suffix) {
      try {
         if(this.isReady() && SessionState.DEFAULT.account != null) {
            String key = buildKey(prefix, suffix);
            PurchaseCallback callback = new PurchaseCallback(5);
            LocationHelper.putCacheAsync(key, result, callback);
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   /**
    * The key must match the one getCalls builds: "calls_<bookingId>", or "calls" when no account
    * is set.
    */
   public final void saveCalls(CallList calls) {
      if(this.isReady()) {
         SessionState session = SessionState.DEFAULT;
         String key = session.account != null?"calls_" + session.account.getBookingId():"calls";
         PurchaseCallback callback = new PurchaseCallback(2);
         LocationHelper.putCacheAsync(key, calls, callback);
      }
   }

   /**
    * The caller picks the key; getGiphyList reads the list back with the same key.
    */
   public final void savePayload(String key, MediaItemList items) {
      if(this.isReady()) {
         PurchaseCallback callback = new PurchaseCallback(4);
         LocationHelper.putCacheAsync(key, items, callback);
      }
   }

   /**
    * Uses the same key scheme as getMatches: "matches_<bookingId>", or "matches" without an
    * account.
    */
   public final void saveMatches(MatchList matches) {
      if(this.isReady()) {
         SessionState session = SessionState.DEFAULT;
         String key = session.account != null?"matches_" + session.account.getBookingId():"matches";
         PurchaseCallback callback = new PurchaseCallback(1);
         LocationHelper.putCacheAsync(key, matches, callback);
      }
   }

   /**
    * Merges a record into the contact list, matching entries by the booking id of the record's
    * status. A count of 10000 or more marks a pinned entry. Such an entry keeps the record's own
    * total count, while any other entry's count goes up by one and becomes the record's total. The
    * merged list becomes cachedList and is written asynchronously, with an ActionHandler given
    * this manager and the pinned flag. This method does not call isReady.
    */
   public void addToPendingList(ChatMessageList contacts, ChatRecord record, boolean pinned) {
      try {
         // A null list or null items start a fresh empty list, so the record is still stored.
         if(contacts == null || contacts.getItems() == null) {
            contacts = new ChatMessageList(0);
            contacts.setItems(new ArrayList());
         }

         ChatItem existing = null;

         // The search has its own try, so an exception thrown while scanning is reported and
         // handled as no match, and the record is then added as a new item.
         try {
            if(contacts.getItems() != null) {
               Iterator iterator = contacts.getItems().iterator();

               while(iterator.hasNext()) {
                  ChatItem item = (ChatItem)iterator.next();
                  // Entries whose status has a null booking id never match.
                  if(item.getRecord().getStatus().getBookingId() != null && item.getRecord().getStatus().getBookingId().equals(record.getStatus().getBookingId())) {
                     existing = item;
                     break;
                  }
               }
            }
         } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
         }

         if(existing != null) {
            existing.setRecord(record);
            if(existing.getCount() == null) {
               // A missing count starts at 10000 when pinned, or else at 1, which the branch below
               // raises to 2.
               existing.setCount(pinned?10000:1);
            }

            // A pinned merge raises any lower count to the pinned threshold.
            if(pinned && existing.getCount().intValue() < 10000) {
               existing.setCount(10000);
            }

            int count = 1;
            if(existing.getCount().intValue() >= 10000) {
               if(existing.getRecord().getTotalCount() != null) {
                  count = existing.getRecord().getTotalCount().intValue();
               }
            } else {
               // For example, an entry with count 3 becomes 4, and the record's total count is set
               // to 4.
               count = existing.getCount().intValue() + 1;
               existing.setCount(count);
            }

            // A pinned entry whose record has a total of 0 is stored as 1.
            if(count == 0) {
               count = 1;
            }

            existing.getRecord().setTotalCount(Long.parseLong(String.valueOf(count)));
            existing.setUpdatedAt(DateUtils.currentTimestamp());
         } else {
            ChatItem item = new ChatItem(0);
            item.setRecord(record);
            // A new pinned entry gets count 10000 and keeps the record's total. Otherwise the
            // count is the record's total, with a missing or zero total becoming 1.
            int count = 10000;
            if(!pinned) {
               if(item.getRecord().getTotalCount() != null) {
                  count = item.getRecord().getTotalCount().intValue();
                  if(count == 0) {
                     item.getRecord().setTotalCount(Long.parseLong(String.valueOf(1)));
                     count = 1;
                  }
               } else {
                  count = 1;
               }
            }

            item.setCount(count);
            item.setUpdatedAt(DateUtils.currentTimestamp());
            if(contacts.getItems() != null) {
               contacts.getItems().add(item);
            }
         }

         contacts.setUpdatedAt(DateUtils.currentTimestamp());
         cachedList = contacts;
         String key = contactPeopleKey();
         ActionHandler handler = new ActionHandler(0, this, pinned);
         LocationHelper.putCacheAsync(key, contacts, handler);
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   /**
    * Reads the current call list synchronously, puts the new entry first and writes it back
    * asynchronously. Entries are added one at a time, so removing the last one keeps the list at
    * no more than 100. Returns the updated list, or null if the cache is off or an error occurs.
    */
   public final CallList addCall(CallEntry entry) {
      try {
         if(this.isReady()) {
            CallList calls = this.getCalls();
            if(calls == null) {
               calls = new CallList(0);
            }

            if(calls.getItems() == null) {
               calls.setItems(new ArrayList());
            }

            calls.getItems().add(0, entry);
            if(calls.getItems().size() > 100) {
               calls.getItems().remove(calls.getItems().size() - 1);
            }

            this.saveCalls(calls);
            return calls;
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

      return null;
   }

   /**
    * Handles one pending record. It pops the most recently pushed record, gives its status a fresh
    * Booking copy, reads and clears the pinned marker, and merges it into the contact list. An
    * empty stack turns processing off.
    */
   public final void processNext() {
      Stack pending = (Stack)this.state;

      try {
         if(pending.isEmpty()) {
            this.processing = false;
            return;
         }

         // Updated before each record, so enqueue's five-second check measures from the last
         // record handled.
         this.timestamp = DateUtils.currentTimeMillis();
         ChatRecord record = (ChatRecord)pending.pop();
         Booking status = new Booking();
         copyUserData(record.getStatus(), status);
         record.setStatus(status);
         if(record.getUnreadCount() == null) {
            record.setUnreadCount(0L);
         }

         // an unread count of -1 marks a record enqueued with the pinned flag
         boolean pinned;
         if(record.getUnreadCount().intValue() == -1) {
            pinned = true;
         } else {
            pinned = false;
         }

         // The marker is cleared once the flag has been read, so the stored record carries 0
         // instead of -1.
         record.setUnreadCount(0L);
         ChatMessageList contacts = cachedList;
         // If the list is not in memory but a cached copy exists, it is loaded on a background
         // task, and the StoryElementCodec loader gets this manager, the record, the flag as
         // groupChat and the key. Otherwise the record starts a new list.
         if(contacts == null) {
            String key = contactPeopleKey();
            if(key != null && LocationHelper.hasCacheEntry(key)) {
               StoryElementCodec loader = new StoryElementCodec();
               loader.owner = this;
               loader.target = record;
               loader.groupChat = pinned;
               loader.parent = key;
               new JsonFileTask(0, key, ChatMessageList.class, loader).execute(new Void[0]);
               return;
            }

            this.addToPendingList((ChatMessageList)null, record, pinned);
            return;
         }

         this.addToPendingList(contacts, record, pinned);
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   /**
    * Removes any entry with the same match id, puts the new one first and keeps at most 100. The
    * dropped oldest entry's image file is deleted too. entry.getMatchId() must be non-null, since
    * equals is called on it.
    */
   public final MatchList addMatch(MatchEntry entry) {
      try {
         if(this.isReady()) {
            MatchList matches = this.getMatches();
            if(matches == null) {
               matches = new MatchList(0);
            }

            if(matches.getItems() == null) {
               matches.setItems(new ArrayList());
            }

            if(matches.getItems().size() > 0) {
               Iterator iterator = matches.getItems().iterator();

               while(iterator.hasNext()) {
                  MatchEntry current = (MatchEntry)iterator.next();
                  if(entry.getMatchId().equals(current.getMatchId())) {
                     iterator.remove();
                  }
               }
            }

            matches.getItems().add(0, entry);
            if(matches.getItems().size() > 100) {
               int lastIndex = matches.getItems().size() - 1;
               MatchEntry removed = (MatchEntry)matches.getItems().get(lastIndex);
               matches.getItems().remove(lastIndex);
               CacheFileManager.deleteFile(NextMatchController.getNextmatchImageFile(removed.getMatchId()));
            }

            this.saveMatches(matches);
            return matches;
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

      return null;
   }

   /**
    * Needs both sender and receiver ids. When pinned is false, record.getUnreadCount() must be
    * non-null. A pinned record carries -1 in its unread count until processNext reads it back.
    */
   public final void enqueue(ChatRecord record, boolean pinned) {
      if(this.isReady() && record.getSenderId() != null && record.getReceiverId() != null) {
         record.setUnreadCount(pinned?-1L:record.getUnreadCount().longValue());
         long elapsed = DateUtils.currentTimeMillis() - (Long)this.timestamp;
         Stack pending = (Stack)this.state;
         // drop the queue if nothing was processed for more than 5 seconds
         if(elapsed > 5000L) {
            this.processing = false;
            pending.clear();
         }

         pending.add(record);
         // Only the push that leaves a single record while nothing is running starts processNext;
         // records pushed during a run wait on the stack.
         if(pending.size() == 1 && !this.processing) {
            this.processing = true;
            this.processNext();
         }
      }

   }

   /**
    * Scans the contact list from getMatchList for an entry whose status booking id equals userId.
    * A null userId, a missing cache entry or a failure all give false.
    */
   public final boolean containsMatch(Long userId) {
      if(this.isReady()) {
         try {
            String key = contactPeopleKey();
            if(key != null && LocationHelper.hasCacheEntry(key)) {
               ChatMessageList contacts = this.getMatchList();
               if(contacts != null && !CollectionUtils.isEmpty(contacts.getItems())) {
                  for(ChatItem item : (List<ChatItem>)contacts.getItems()) {
                     if(userId != null && userId.equals(item.getRecord().getStatus().getBookingId())) {
                        return true;
                     }
                  }
               }
            }
         } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
         }
      }

      return false;
   }

   /**
    * Picks a random particle bitmap for the cell's obstacle from the controller's background
    * holder. The bitmap array must be non-empty for nextInt. cellRect is copied so each particle
    * can move its own rectangle.
    */
   public final Particle createWrapper(CandyCell cell, int index, int position, RectF bounds, RectF area, RectF cellRect, int level, boolean hasSource, boolean flag) {
      Bitmap[] bitmaps = ((BroadcastController)this.store).backgroundHolder.getParticles(cell.obstacle);
      return new Particle(this, bitmaps[((Random)this.state).nextInt(bitmaps.length)], index, position, level, RectUtils.copyRect(cellRect), bounds, area, cell.obstacle, hasSource, flag);
   }

   /**
    * Creates six particles per cell, with indices 0 to 5. When a source cell is given, area is a
    * square four cells wide that starts 1.5 cells up and left of the source: with cellSize 40 the
    * margin is 60, so the area spans from the source's left minus 60 to that point plus 160.
    */
   public final ArrayList buildWrappers(ArrayList cells, RectF bounds, int level, CandyCell source, boolean flag) {
      ArrayList particles = new ArrayList();
      boolean hasSource = source != null;
      RectF area = null;
      if(hasSource) {
         int cellSize = ((BroadcastController)this.store).presenter.cellSize;
         area = new RectF();
         int margin = (int)Math.round((double)cellSize * 1.5D);
         area.left = source.bounds.left - (float)margin;
         area.top = source.bounds.top - (float)margin;
         area.right = area.left + (float)(cellSize * 4);
         area.bottom = area.top + (float)(cellSize * 4);
      }

      for(CandyCell cell : (ArrayList<CandyCell>)cells) {
         RectF cellRect = cell.bounds;
         particles.add(this.createWrapper(cell, 0, 1, bounds, area, cellRect, level, hasSource, flag));
         particles.add(this.createWrapper(cell, 1, 2, bounds, area, cellRect, level, hasSource, flag));
         particles.add(this.createWrapper(cell, 2, 4, bounds, area, cellRect, level, hasSource, flag));
         particles.add(this.createWrapper(cell, 3, 5, bounds, area, cellRect, level, hasSource, flag));
         particles.add(this.createWrapper(cell, 4, 3, bounds, area, cellRect, level, hasSource, flag));
         particles.add(this.createWrapper(cell, 5, 6, bounds, area, cellRect, level, hasSource, flag));
      }

      return particles;
   }

   /**
    * Removes the stored conversation for this chat and account, if there is one; errors are
    * reported.
    */
   public final void deleteChat(Long chatId, boolean group) {
      if(this.isReady()) {
         try {
            String key = buildChatKey(chatId, group);
            if(key != null && LocationHelper.hasCacheEntry(key)) {
               LocationHelper.removeCacheEntry(key);
            }
         } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
         }
      }

   }

   /**
    * Removes every contact entry whose status booking id equals userId. If some remain, the list
    * is written asynchronously with an ActionHandler holding notify and callback, and true is
    * returned. If none remain, the cache key is removed, cachedList is cleared and, when notify is
    * set, the main activity's contacts are refreshed and the callback runs directly. In that case
    * CallbackTask's activity must be a MainActivity. Returns false when nothing was removed.
    */
   public final boolean removeMatch(Long userId, boolean notify, TaskCallback callback) {
      if(this.isReady()) {
         try {
            String key = contactPeopleKey();
            if(key != null && LocationHelper.hasCacheEntry(key)) {
               ChatMessageList contacts = this.getMatchList();
               if(contacts == null || CollectionUtils.isEmpty(contacts.getItems())) {
                  return false;
               }

               boolean removed = false;
               Iterator iterator = contacts.getItems().iterator();

               while(iterator.hasNext()) {
                  ChatItem item = (ChatItem)iterator.next();
                  if(userId != null && userId.equals(item.getRecord().getStatus().getBookingId())) {
                     iterator.remove();
                     removed = true;
                  }
               }

               if(removed) {
                  if(!CollectionUtils.isEmpty(contacts.getItems())) {
                     contacts.setUpdatedAt(DateUtils.currentTimestamp());
                     LocationHelper.putCacheAsync(key, contacts, new ActionHandler(notify, callback));
                     return true;
                  }

                  LocationHelper.removeCacheEntry(key);
                  cachedList = null;
                  if(notify) {
                     ((MainActivity)CallbackTask.getInstance().activity).refreshContacts();
                     if(callback != null) {
                        callback.onSuccesfull();
                     }
                  }

                  return true;
               }
            }
         } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
         }
      }

      return false;
   }

   /**
    * Acts only when active is true. If a broadcast activity with a controller is showing, it
    * subtracts amount from the signed-in user's count, then builds a tagged message with the id, a
    * type tag chosen by processing, and the duration, and dispatches it with code 436 through the
    * chat controller's request manager. A signed-in account is required, since its booking id is
    * read first.
    */
   @Override
   public final void onMediaState(boolean active) {
      if(active) {
         GalroVexController controller = (GalroVexController)this.store;
         LevelManager broadcast = controller.liveBroadcast;
         Long userId = SessionState.DEFAULT.account.getBookingId();
         Integer amount = (Integer)this.state;
         LiveVideoBroadcastActivity activity = broadcast.activity;
         if(activity != null && activity.broadcastController != null) {
            BroadcastChatController.subtractCount(userId, amount);
         }

         StringBuilder builder = new StringBuilder("<bmm_id>");
         Long bmmId = (Long)this.timestamp;
         builder.append(bmmId);
         builder.append("</bmm_id><bmm_type>");
         if(this.processing) {
            builder.append("BAM");
         } else {
            builder.append("BVM");
         }

         String message = builder.append("</bmm_type><bmm_duration>").append((Long)this.extra).append("</bmm_duration>").toString();
         LiveVideoBroadcastActivity currentActivity = controller.liveBroadcast.activity;
         if(currentActivity != null) {
            BroadcastChatController chatController = currentActivity.broadcastController;
            if(chatController != null) {
               BroadcastMessageHandler handler;
               if(currentActivity != null && chatController != null) {
                  handler = chatController.requestManager;
               } else {
                  handler = null;
               }

               handler.dispatchCommand(bmmId, handler.broadcastView.broadcast.getId(), message, 436);
            }
         }
      }
   }

   /**
    * Loads a wrapped result set on a background task, and the CallbackTask gets the callback and
    * the key. callback.onFailed is called only when the key has no stored entry.
    */
   public final void fetchWrapper(String prefix, String suffix, AsyncCallback callback) {
      try {
         if(this.isReady() && SessionState.DEFAULT.account != null) {
            String key = buildKey(prefix, suffix);
            if(LocationHelper.hasCacheEntry(key)) {
               CallbackTask task = new CallbackTask(this, 1, callback, key);
               new JsonFileTask(0, key, ResultSet.class, task).execute(new Void[0]);
               return;
            }

            callback.onFailed();
            return;
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   /**
    * Synchronous read with the same key scheme as saveCalls; returns null if nothing is stored or
    * on error.
    */
   public final CallList getCalls() {
      try {
         if(this.isReady()) {
            SessionState session = SessionState.DEFAULT;
            String key;
            if(session.account != null) {
               key = "calls_" + session.account.getBookingId();
            } else {
               key = "calls";
            }

            if(LocationHelper.hasCacheEntry(key)) {
               return (CallList)LocationHelper.loadCached(CallList.class, key);
            }
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

      return null;
   }

   /**
    * Synchronous read of a stored conversation; returns null if there is no account, no entry, or
    * loading fails.
    */
   public final Container getChatData(Long chatId, boolean group) {
      if(this.isReady()) {
         try {
            String key = buildChatKey(chatId, group);
            if(key != null && LocationHelper.hasCacheEntry(key)) {
               return (Container)LocationHelper.loadCached(Container.class, key);
            }
         } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
         }
      }

      return null;
   }

   /**
    * Returns the contact list, taken from cachedList when present or loaded from the cache into
    * it. Null items are removed and the list is sorted twice. Collections.sort is stable, so the
    * second comparator's order wins, and ties keep the first comparator's order. Returns null if
    * the cache is off or loading throws.
    */
   public final ChatMessageList getMatchList() {
      if(this.isReady()) {
         ChatMessageList contacts;
         String key;
         try {
            key = contactPeopleKey();
            contacts = cachedList;
            if(contacts == null && key != null && LocationHelper.hasCacheEntry(key)) {
               contacts = (ChatMessageList)LocationHelper.loadCached(ChatMessageList.class, key);
               cachedList = contacts;
            }
         } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return null;
         }

         try {
            // The list is changed in place, so the null removal, sorting and trimming also apply
            // to cachedList.
            if(contacts != null && contacts.getItems() != null) {
               Iterator iterator = contacts.getItems().iterator();

               while(iterator.hasNext()) {
                  ChatItem item = (ChatItem)iterator.next();
                  if(item == null) {
                     iterator.remove();
                  }
               }

               Collections.sort(contacts.getItems(), new SortComparator(2));
               Collections.sort(contacts.getItems(), new SortComparator(3));
               // keep at most 50 contacts
               if(contacts.getItems().size() > 50) {
                  // Removes from the end, so only the first 50 entries in sorted order stay; the
                  // trimmed list is then written back.
                  for(int i = contacts.getItems().size() - 1; i >= 50; --i) {
                     contacts.getItems().remove(i);
                  }

                  PurchaseCallback callback = new PurchaseCallback(10);
                  LocationHelper.putCacheAsync(key, contacts, callback);
               }
            }
         } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
         }

         return contacts;
      } else {
         return null;
      }
   }

   /**
    * Key is "giphymedia_" plus the id. A null mediaId makes concat throw, which is reported, and
    * null is returned.
    */
   public final MediaListHolder getGiphyMedia(String mediaId) {
      try {
         if(this.isReady()) {
            String key = "giphymedia_".concat(mediaId);
            if(LocationHelper.hasCacheEntry(key)) {
               return (MediaListHolder)LocationHelper.loadCached(MediaListHolder.class, key);
            }
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

      return null;
   }

   /**
    * Reads the invitation list under the key from getInvKey; returns null if nothing is stored or
    * on error.
    */
   public final InvitationList getInvData() {
      try {
         if(this.isReady()) {
            String key = this.getInvKey();
            if(LocationHelper.hasCacheEntry(key)) {
               return (InvitationList)LocationHelper.loadCached(InvitationList.class, key);
            }
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

      return null;
   }

   /**
    * Uses the session account, or the stored user config when no session is active, and falls back
    * to the bare prefix when neither is available.
    */
   public String getInvKey() {
      Booking account = SessionState.DEFAULT.account;
      if(account == null) {
         account = this.getUserConfig();
      }

      return account != null?"invdata_" + account.getBookingId():"invdata_";
   }

   /**
    * Never returns null: a missing, unreadable or itemless list becomes an empty one. Load errors
    * are reported and leave items null, which the second block replaces. When there are more than
    * 100 items, exactly one, the last, is dropped.
    */
   public final MediaItemList getGiphyList(String key) {
      MediaItemList items = null;

      try {
         if(this.isReady() && LocationHelper.hasCacheEntry(key)) {
            items = (MediaItemList)LocationHelper.loadCached(MediaItemList.class, key);
         }
      } catch (Exception e) {
         try {
            CrashReporter.instance.reportSafely(e, false);
         } catch (Exception reportError) {
            CrashReporter.instance.reportSafely(reportError, true);
            return items;
         }
      }

      try {
         if(items == null) {
            items = new MediaItemList(0);
         }

         if(items.getItems() == null) {
            items.setItems(new ArrayList());
         }

         if(items.getItems().size() > 100) {
            items.getItems().remove(items.getItems().size() - 1);
         }

         return items;
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

      return items;
   }

   /**
    * Synchronous read with the same key scheme as saveMatches; returns null if nothing is stored
    * or on error.
    */
   public final MatchList getMatches() {
      try {
         if(this.isReady()) {
            SessionState session = SessionState.DEFAULT;
            String key;
            if(session.account != null) {
               key = "matches_" + session.account.getBookingId();
            } else {
               key = "matches";
            }

            if(LocationHelper.hasCacheEntry(key)) {
               return (MatchList)LocationHelper.loadCached(MatchList.class, key);
            }
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

      return null;
   }
}
