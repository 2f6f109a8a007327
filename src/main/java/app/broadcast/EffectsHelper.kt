/*
 * Groups the helpers behind a live-broadcast screen: settings switches saved as string
 * preferences, a capped cache of recent invitations, four confetti overlays, lookup of native
 * libraries inside the installed APKs, a 128-bit string hash, JSON conversion of profiles and
 * invitations, and block-puzzle piece specs. The only instance state is the constructor's type,
 * and onValueChanged switches on it. Everything else is in the companion and works through shared
 * singletons such as PrefsManager, DataCacheManager and CallbackTask. parseInvitation builds on
 * parseProfile, the APK lookups build on getApkPaths and closeQuietly, and each confetti method
 * passes the caller's listener to ConfettiEndListener.
 */
package app.broadcast

import android.content.Context
import android.graphics.Bitmap as AppCanvas
import android.graphics.Rect
import android.widget.RelativeLayout
import app.broadcast.GameHelper as DeferredInit
import app.call.MediaStateListener
import app.candy.CandyBoardAnimator
import app.candy2.EventRelay
import app.base2.FirebaseTokenSync
import app.base2.PrefsManager
import app.base2.StoryPrefs
import app.broadcast.game.BlockShape
import app.broadcast.game.BroadcastJBlockOptions
import app.broadcast.game.MultiPurposeHandler
import app.broadcast.game.PieceTag
import app.chat.image.FilterDialog
import app.chat.request.ActionCallback
import app.story.StoryToolbarController
import app.storage.ImageLoader
import app.ui.ActionDispatcher
import app.util.CallbackTask
import app.util.CrashReporter
import app.util.DataCacheManager
import app.util.DateUtils
import app.util.LocationHelper
import app.util.PurchaseCallback
import app.util.AppUtils as UiUtils
import com.mobile.android.eris.R
import com.mobile.eris.activity.BaseActivity
import com.mobile.eris.activity.MainActivity
import com.mobile.eris.custom.OnValueChangeListener
import com.mobile.eris.model.Booking
import com.mobile.eris.model.Invitation
import com.mobile.eris.model.InvitationList
import com.mobile.eris.model.Participant
import com.github.jinatonic.confetti.ConfettiManager
import com.github.jinatonic.confetti.ConfettiSource
import com.github.jinatonic.confetti.Utils
import confetti.ConfettiEndListener
import confetti.ImageListSource
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Random
import java.util.regex.Pattern
import java.util.zip.ZipFile
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The type code is fixed at construction and picks which setting onValueChanged writes. The shared
 * instance from getInstance uses 25, which has no branch of its own.
 */
class EffectsHelper(val type: Int) : ActionCallback, MediaStateListener, OnValueChangeListener {

    private fun resetState() {
    }

    private fun releaseResources() {
    }

    override fun onMediaState(isState: Boolean) {
    }

    private fun setupDefaults() {
    }

    override fun onComplete() {
        val current = type
    }

    //OnValueChangeListener
    override fun onValueChanged(key: String?, value: Boolean): Boolean {
        // result is never reassigned, so onValueChanged returns false from every branch.
        val result = false
        // Each code writes value.toString(), the string "true" or "false", under one preference
        // key rather than a boolean. Codes with no branch fall to else and write
        // NOTIFY_INVITATIONS, exactly like 10. These include 14 and the 25 used by getInstance.
        when (type) {
            4 -> {
                try {
                    val pref = PrefsManager.getInstance()
                    // The flag is stored before any token work, so it is saved even if
                    // registration below fails.
                    pref.prefs.putString("NOTIFY_ALERTS", value.toString())
                    // Only switching alerts on re-registers the Firebase token. Switching off just
                    // stores "false".
                    if (value) {
                        try {
                            // The cast assumes CallbackTask holds a MainActivity. A different type
                            // or a null throws here, and the inner catch reports it without
                            // undoing the preference write.
                            val mainActivity = CallbackTask.getInstance().mainActivity as MainActivity
                            FirebaseTokenSync.INSTANCE.register(mainActivity, FirebaseTokenSync.firebaseTokenKey(), true)
                        } catch (e: Exception) {
                            CrashReporter.reportSafely(e, true)
                        }
                    }
                } catch (e: Exception) {
                    CrashReporter.reportSafely(e, true)
                }
            }
            5 -> {
                // Codes 5 to 10 have no try block, so an exception from PrefsManager or the write
                // reaches the caller of onValueChanged.
                val prefs = PrefsManager.getInstance()
                prefs.prefs.putString("NOTIFY_INSIDE_ALERTS", value.toString())
            }
            6 -> {
                val prefs = PrefsManager.getInstance()
                prefs.prefs.putString("NOTIFY_GROUPS", value.toString())
            }
            7 -> {
                val prefs = PrefsManager.getInstance()
                prefs.prefs.putString("NOTIFY_LIVE_STREAMS", value.toString())
            }
            8 -> {
                val prefs = PrefsManager.getInstance()
                prefs.prefs.putString("NOTIFY_STORIES", value.toString())
            }
            9 -> {
                val prefs = PrefsManager.getInstance()
                prefs.prefs.putString("NOTIFY_EMOJI_REACTIONS", value.toString())
            }
            10 -> {
                val pref = PrefsManager.getInstance()
                pref.prefs.putString("NOTIFY_INVITATIONS", value.toString())
            }
            11 -> {
                // The static FilterDialog flag changes before the write is attempted, so it still
                // changes when the write throws. The literal strings match what toString gives in
                // the other branches.
                FilterDialog.sDialogOpen = value
                val pref = PrefsManager.getInstance()
                try {
                    pref.prefs.putString("BEAUTY_FILTER", if (value) "true" else "false")
                } catch (e: Exception) {
                    CrashReporter.reportSafely(e, false)
                }
            }
            12 -> {
                try {
                    val pref = PrefsManager.getInstance()
                    pref.prefs.putString("STORY_SHOW_STORIES", value.toString())
                    // The story toolbar refresh is scheduled only after the key has been written.
                    // If the write throws, no refresh is scheduled.
                    StoryToolbarController.getInstance().scheduleRefresh(false)
                } catch (e: Exception) {
                    CrashReporter.reportSafely(e, true)
                }
            }
            13 -> {
                try {
                    val pref = PrefsManager.getInstance()
                    // Unlike the other branches, this key is passed through StoryPrefs.storageKey
                    // rather than used as a literal.
                    pref.prefs.putString(StoryPrefs.storageKey("STORY_SHOW_MYSTORY_VISITS"), value.toString())
                } catch (e: Exception) {
                    CrashReporter.reportSafely(e, true)
                }
            }
            15 -> {
                // Code 15 writes no preference. It only sets the in-memory placed option, so the
                // value is not persisted here.
                BroadcastJBlockOptions.settings.placed = value
            }
            else -> {
                val pref = PrefsManager.getInstance()
                pref.prefs.putString("NOTIFY_INVITATIONS", value.toString())
            }
        }
        return result
    }

    // The streamer of a live join request (InvitationManager): the profile fields of its JSON.
    fun extractStreamInfo(json: JSONObject): Booking = parseProfile(json)

    companion object {
        // A public @JvmField, so Java callers can read, replace or clear the shared instance
        // directly. getInstance recreates it when it is null.
        @JvmField
        var instance: EffectsHelper? = null

        @JvmStatic
        fun getInstance(): EffectsHelper {
            if (instance == null) {
                // 25 has no branch in onValueChanged, so this instance writes NOTIFY_INVITATIONS
                // for any value change.
                instance = EffectsHelper(25)
            }
            return instance!!
        }

        @JvmStatic
        fun addRecentInvitation(recentInv: Invitation) {
            // Keeps a most-recent-first list of invitations and persists it through
            // LocationHelper. Any exception, for example from a null profile or participant, is
            // caught and reported instead of thrown.
            val cacheManager = DataCacheManager.getInstance()
            try {
                // While the cache manager is not ready, the call does nothing and the invitation
                // is not kept.
                if (cacheManager.isReady) {
                    var cache = cacheManager.invData
                    // A fresh InvitationList is not assigned back to the cache manager. It reaches
                    // storage only through putCacheAsync below.
                    if (cache == null) {
                        cache = InvitationList(0)
                    }
                    if (cache.getInvitations() == null) {
                        cache.setInvitations(ArrayList())
                    }
                    // Removes any entry with the same profile booking id and the same participant
                    // key, so adding an invitation again moves it to the front instead of
                    // duplicating it. The invitation id is not compared, and parseInvitation
                    // generates a new one on every call.
                    if (!cache.getInvitations().isEmpty()) {
                        val it = cache.getInvitations().iterator()
                        while (it.hasNext()) {
                            val existing = it.next()
                            if (recentInv.getProfile().getBookingId().equals(existing.getProfile().getBookingId()) &&
                                    recentInv.getParticipant().getKey().equals(existing.getParticipant().getKey())
                            ) {
                                it.remove()
                            }
                        }
                    }
                    // Index 0 is always the newest invitation.
                    cache.getInvitations().add(0, recentInv)
                    // Each call adds one entry, so dropping one from the end keeps the list at 100
                    // or fewer. For example, 100 entries plus a new unique one gives 101, and the
                    // oldest, at index 100, is removed.
                    if (cache.getInvitations().size > 100) {
                        cache.getInvitations().removeAt(cache.getInvitations().size - 1)
                    }
                    // Readiness is checked again before the write. The list goes under the cache
                    // manager's invKey and is saved asynchronously.
                    if (cacheManager.isReady) {
                        val key = cacheManager.invKey
                        LocationHelper.putCacheAsync(key, cache, PurchaseCallback(3))
                    }
                }
            } catch (e: Exception) {
                CrashReporter.reportSafely(e, true)
            }
        }

        fun getRecentCount(): Int {
            // Reads invData directly without the isReady check that addRecentInvitation uses. A
            // missing list, null invitations or an empty list all give 0.
            val cacheManager = DataCacheManager.getInstance()
            val cache = cacheManager.invData
            if (cache == null || cache.getInvitations() == null || cache.getInvitations().isEmpty()) {
                return 0
            }
            return cache.getInvitations().size
        }

        fun sendRecentGifts(activity: BaseActivity, nodes: ArrayList<AppCanvas>, listener: DeferredInit) {
            // The !! throws if the activity has no broadcast_gif_animation_view. The same holds
            // for every confetti method below.
            val overlayContainer = activity.findViewById<RelativeLayout>(R.id.broadcast_gif_animation_view)!!
            // Emits from one point: the horizontal centre, two fifths of the way down. The
            // division runs before the multiply, so a 1080×1920 overlay gives atX 540 and atY
            // 1920/5*2 = 768.
            val atX = overlayContainer.width / 2
            val atY = overlayContainer.height / 5 * 2
            val bounds = ConfettiSource(atX, atY, atX, atY)
            // The relay wraps the overlay and is pointed at the emitter before animation starts.
            val relay = EventRelay(overlayContainer)
            val emitter = ConfettiManager(
                    overlayContainer.context,
                    ActionDispatcher(nodes, nodes.size, 5),
                    bounds,
                    overlayContainer
            )
            // Each particle lives 1000 ms and stays clipped to the overlay's own rectangle.
            emitter.setTTL(1000L)
            emitter.setBound(Rect(0, 0, overlayContainer.width, overlayContainer.height))
            // Mean velocity 0 on both axes, with normalVelocity as the deviation, so particles
            // spread in all directions around the point.
            emitter.setVelocityX(0f, EventRelay.normalVelocity.toFloat())
            emitter.setVelocityY(0f, EventRelay.normalVelocity.toFloat())
            emitter.enableFadeOut(Utils.getDefaultAlphaInterpolator())
            emitter.setInitialRotation(180, 180)
            emitter.setRotationalAcceleration(360f, 180f)
            emitter.setTargetRotationalVelocity(360f)
            relay.target = emitter
            // 10 particles appear at once, then about 30 per second for 6 s, roughly 180 more.
            emitter.setNumInitialCount(10)
            emitter.setEmissionDuration(6000L)
            emitter.setConfettiAnimationListener(ConfettiEndListener(listener))
            emitter.setEmissionRate(30f)
            // These calls come after the earlier rotation settings and override them, so
            // particles start at rotation 0 with no spin speed. The rotation acceleration set
            // above still applies.
            emitter.setTargetRotationalVelocity(0f)
            emitter.setInitialRotation(0, 0)
            emitter.setRotationalVelocity(0f, 0f)
            emitter.setTouchEnabled(false)
            emitter.animate()
        }

        fun playGifBurst(activity: BaseActivity, nodes: ArrayList<AppCanvas>, listener: DeferredInit) {
            // Emits from a single point at (-scale, -scale), just outside the overlay's top-left
            // corner, so particles fly in from there.
            val overlayContainer = activity.findViewById<RelativeLayout>(R.id.broadcast_gif_animation_view)!!
            val scale = activity.resources.getDimensionPixelSize(R.dimen.default_confetti_size)
            val bounds = ConfettiSource(-scale, -scale, -scale, -scale)
            val relay = EventRelay(overlayContainer)
            val emitter = ConfettiManager(
                    overlayContainer.context,
                    ActionDispatcher(nodes, nodes.size, 5),
                    bounds,
                    overlayContainer
            )
            // These X and Y velocities are replaced inside the apply block below. The rotation
            // settings on the next lines stay in force.
            emitter.setVelocityX(0f, EventRelay.slowVelocity.toFloat())
            emitter.setVelocityY(EventRelay.normalVelocity.toFloat(), EventRelay.slowVelocity.toFloat())
            emitter.setInitialRotation(180, 180)
            emitter.setRotationalAcceleration(360f, 180f)
            emitter.setTargetRotationalVelocity(360f)
            // relay.target is then cast back to the same ConfettiManager, so the apply block
            // configures this emitter.
            relay.target = emitter
            val slowVelocity = activity.resources.getDimensionPixelOffset(R.dimen.default_velocity_slow)
            val normalVelocity = activity.resources.getDimensionPixelOffset(R.dimen.default_velocity_normal)
            val fastVelocity = activity.resources.getDimensionPixelOffset(R.dimen.default_velocity_fast)
            (relay.target as ConfettiManager).apply {
                // Mean X velocity is fastVelocity with slowVelocity as the deviation, so particles
                // mostly travel right, away from the corner.
                setVelocityX(fastVelocity.toFloat(), slowVelocity.toFloat())
                // Pixel values are scaled down by 1e6 by the library. For example, a fast velocity
                // of 1000 px gives an X acceleration of -0.001.
                setAccelerationX((-fastVelocity).toFloat(), slowVelocity.toFloat())
                // For example, a slow velocity of 400 px gives a Y deviation of 400 / 2 * 1000,
                // scaled down to 0.2.
                setAccelerationY(0f, slowVelocity.toFloat() / 2.0f * 1000.0f)
                setConfettiAnimationListener(ConfettiEndListener(listener))
                // The integer division comes first. A slow velocity of 401 px gives a Y deviation
                // of 200.
                setVelocityY(normalVelocity.toFloat(), (slowVelocity / 2).toFloat())
                setNumInitialCount(10)
                // Runs for 3000 ms at 30 per second, about 90 particles after the initial 10.
                setEmissionDuration(3000L)
                setEmissionRate(30f)
                setTouchEnabled(false)
                animate()
            }
        }

        fun playConfettiBurst(activity: BaseActivity, nodes: ArrayList<AppCanvas>, listener: DeferredInit) {
            val overlayContainer = activity.findViewById<RelativeLayout>(R.id.broadcast_gif_animation_view)!!
            // This burst uses the larger big_confetti_size and the activity itself as the context,
            // with ImageListSource drawing from nodes.
            val scale = activity.resources.getDimensionPixelSize(R.dimen.big_confetti_size)
            val slowVelocity = activity.resources.getDimensionPixelOffset(R.dimen.default_velocity_slow)
            val normalVelocity = activity.resources.getDimensionPixelOffset(R.dimen.default_velocity_normal)
            // The source is a horizontal line across the overlay's full width, one confetti size
            // above the top edge, so particles enter from above at random x positions.
            val bounds = ConfettiSource(0, -scale, overlayContainer.width, -scale)
            val emitter = ConfettiManager(
                    activity,
                    ImageListSource(nodes),
                    bounds,
                    overlayContainer
            ).apply {
                // Sideways drift averages 0 with half the slow velocity as the deviation. Downward
                // speed averages normalVelocity.
                setVelocityX(0f, (slowVelocity / 2).toFloat())
                setVelocityY(normalVelocity.toFloat(), (slowVelocity / 2).toFloat())
                setConfettiAnimationListener(ConfettiEndListener(listener))
                setTouchEnabled(false)
                // There is no initial batch: about 25 per second for 3 s, roughly 75 particles,
                // all with no rotation and no spin.
                setNumInitialCount(0)
                setEmissionDuration(3000L)
                setEmissionRate(25f)
                setInitialRotation(0, 0)
                setRotationalVelocity(0f, 0f)
                animate()
            }
        }

        fun playColoredConfetti(activity: BaseActivity, nodes: ArrayList<AppCanvas>, listener: DeferredInit) {
            val overlayContainer = activity.findViewById<RelativeLayout>(R.id.broadcast_gif_animation_view)!!
            val scale = activity.resources.getDimensionPixelSize(R.dimen.default_confetti_size)
            val slowVelocity = activity.resources.getDimensionPixelOffset(R.dimen.default_velocity_slow)
            val normalVelocity = activity.resources.getDimensionPixelOffset(R.dimen.default_velocity_normal)
            // Both colours go to CandyBoardAnimator along with nodes. The geometry and velocities
            // match playConfettiBurst.
            val colorA = activity.resources.getColor(R.color.transparentLightOrange)
            val colorB = activity.resources.getColor(R.color.full_transparent)
            val bounds = ConfettiSource(0, -scale, overlayContainer.width, -scale)
            val emitter = ConfettiManager(
                    activity,
                    CandyBoardAnimator(nodes, colorA, colorB),
                    bounds,
                    overlayContainer
            ).apply {
                setVelocityX(0f, (slowVelocity / 2).toFloat())
                setVelocityY(normalVelocity.toFloat(), (slowVelocity / 2).toFloat())
                // Unlike playConfettiBurst, the particles start at 180 degrees and keep spinning,
                // accelerating toward a rotational velocity of 360.
                setInitialRotation(180, 180)
                setRotationalAcceleration(360f, 180f)
                setTargetRotationalVelocity(360f)
                setNumInitialCount(0)
                setEmissionDuration(3000L)
                setConfettiAnimationListener(ConfettiEndListener(listener))
                setEmissionRate(25f)
                setTouchEnabled(false)
                animate()
            }
        }

        fun getApkPaths(context: Context?): Array<String?> {
            // The !! throws when context is null, so findNativeLibrary and listNativeAbis require
            // a non-null context too.
            val applicationInfo = context!!.applicationInfo
            val s_div = applicationInfo.splitSourceDirs
            if (s_div != null) {
                if (s_div!!.isNotEmpty()) {
                    // The base APK always comes first, followed by the split APKs in platform
                    // order. Two splits give a three-element array.
                    val sb = arrayOfNulls<String>(s_div!!.size + 1)
                    sb[0] = applicationInfo.sourceDir
                    System.arraycopy(s_div, 0, sb, 1, s_div!!.size)
                    return sb
                }
            }
            // With no splits, whether null or empty, only the base APK path is returned.
            return arrayOf<String?>(applicationInfo.sourceDir)
        }

        fun closeQuietly(c: Closeable?) {
            // Only IOException is swallowed. Any other exception from close still propagates.
            if (c != null) {
                try {
                    c.close()
                } catch (ignored: IOException) {
                }
            }
        }

        // Looks for lib/<abi>/<name> in the base APK and its splits; a match keeps its zip file open in the result
        fun findNativeLibrary(context: Context?, abis: Array<String>, name: String, callback: CallbackTask): MultiPurposeHandler? {
            // APKs are searched in getApkPaths order, so the base APK wins over splits.
            for (apkPath in getApkPaths(context)) {
                var zipFile: ZipFile? = null
                // Opening is tried up to five times, stopping at the first success. If all five
                // fail, this APK is skipped.
                for (retry in 0..4) {
                    try {
                        zipFile = ZipFile(File(apkPath), ZipFile.OPEN_READ)
                        break
                    } catch (ignored: IOException) {
                    }
                }
                if (zipFile != null) {
                    // The same lookups run up to five times over the same open zip. Within a pass,
                    // ABIs are tried in array order, so the earliest matching ABI is returned.
                    for (retry in 0..4) {
                        for (abi in abis) {
                            // On Android the separator is '/', giving names like
                            // lib/arm64-v8a/libfoo.so.
                            val entryName = "lib" + File.separatorChar + abi + File.separatorChar + name
                            CallbackTask.log("Looking for %s in APK %s...", entryName, apkPath)
                            val entry = zipFile.getEntry(entryName)
                            if (entry != null) {
                                val result = MultiPurposeHandler(13)
                                // The zip stays open in the returned handler, so the caller takes
                                // ownership and must close it when done with the entry.
                                result.zipFile = zipFile
                                result.target = entry
                                return result
                            }
                        }
                    }
                    // The zip is closed only when no ABI matched.
                    closeQuietly(zipFile)
                }
            }
            // null means no APK contained the library under any of the given ABIs.
            return null
        }

        fun listNativeAbis(context: Context?, name: String): Array<String> {
            // Matches lib/<abi>/<name>, where the ABI segment may not contain a separator. So
            // lib/x86/libfoo.so with name libfoo.so captures x86.
            val path_library = Pattern.compile("lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + name)
            // The set merges ABIs found in the base APK and its splits, so duplicates appear once
            // and the order is unspecified.
            val abis = HashSet<String>()
            for (apkPath in getApkPaths(context)) {
                val zipFile: ZipFile
                zipFile = try {
                    ZipFile(File(apkPath), ZipFile.OPEN_READ)
                } catch (ignored: IOException) {
                    // An APK that cannot be opened is skipped after a single attempt, with no
                    // retries as in findNativeLibrary.
                    continue
                }
                val zipEntries = zipFile.entries()
                while (zipEntries.hasMoreElements()) {
                    val entry = zipEntries.nextElement()
                    val matcher = path_library.matcher(entry.getName())
                    if (matcher.matches()) {
                        abis.add(matcher.group(1))
                    }
                }
                closeQuietly(zipFile)
            }
            // Returns an empty array when no APK holds the library.
            return abis.toTypedArray()
        }

        // 128-bit hash of the string's bytes, returned as two unpadded hex longs
        fun cityHash(input: String): String {
            // The hash works on UTF-8 bytes and reads them as little-endian longs.
            val data = input.toByteArray(Charsets.UTF_8)
            // length is the UTF-16 char count, not the byte count. "é" gives length 1 but 2 bytes,
            // so non-ASCII input mixes in a smaller length than it hashes.
            val length = input.length
            val wbuff = ByteBuffer.wrap(data)
            wbuff.order(ByteOrder.LITTLE_ENDIAN)
            var a = 0L
            var b = 0L
            // Each round consumes 16 bytes as two longs: l1 is mixed into a and l2 into b. The b
            // step uses the a just computed, so the two statements cannot be reordered.
            while (wbuff.remaining() >= 16) {
                val l1 = wbuff.getLong()
                val l2 = wbuff.getLong()
                a = java.lang.Long.rotateLeft(a xor (java.lang.Long.rotateLeft(l1 * -8663945395140668459L, 31) * 5545529020109919103L), 27) + b
                a = a * 5 + 1390208809
                b = (java.lang.Long.rotateLeft((java.lang.Long.rotateLeft(l2 * 5545529020109919103L, 33) * -8663945395140668459L) xor b, 31) + a) * 5 + 944331445
            }
            // compact moves the 0 to 15 unread bytes to the start of the buffer and flip limits it
            // to them. Index 0 is then the first tail byte and getLong reads from there. A 20-byte
            // input leaves a 4-byte tail at indexes 0 to 3.
            wbuff.compact()
            (wbuff as Buffer).flip()
            // finish tail bytes
            val rem = wbuff.remaining()
            // With no tail, which includes empty input and lengths that are multiples of 16, tail
            // mixing is skipped.
            if (rem > 0) {
                val l1: Long
                val l2: Long
                // Tail byte i goes in at bit 8*i. Bytes 0 to 7 build l1 and bytes 8 to 14 build
                // l2, both little-endian like the full rounds.
                when (rem) {
                    1 -> {
                        // Masking with 0xff stops a negative byte from sign-extending over the
                        // higher bits.
                        l1 = wbuff[0].toLong() and 0xffL
                        l2 = 0L
                    }
                    2 -> {
                        l1 = ((wbuff[1].toLong() and 0xffL) shl 8) xor (wbuff[0].toLong() and 0xffL)
                        l2 = 0L
                    }
                    3 -> {
                        l1 = ((wbuff[2].toLong() and 0xffL) shl 16) xor ((wbuff[1].toLong() and 0xffL) shl 8) xor (wbuff[0].toLong() and 0xffL)
                        l2 = 0L
                    }
                    4 -> {
                        l1 = ((wbuff[3].toLong() and 0xffL) shl 24) xor ((wbuff[2].toLong() and 0xffL) shl 16) xor ((wbuff[1].toLong() and 0xffL) shl 8) xor (wbuff[0].toLong() and 0xffL)
                        l2 = 0L
                    }
                    5 -> {
                        l1 = ((wbuff[4].toLong() and 0xffL) shl 32) xor ((wbuff[3].toLong() and 0xffL) shl 24) xor ((wbuff[2].toLong() and 0xffL) shl 16) xor ((wbuff[1].toLong() and 0xffL) shl 8) xor (wbuff[0].toLong() and 0xffL)
                        l2 = 0L
                    }
                    6 -> {
                        l1 = ((wbuff[5].toLong() and 0xffL) shl 40) xor ((wbuff[4].toLong() and 0xffL) shl 32) xor ((wbuff[3].toLong() and 0xffL) shl 24) xor ((wbuff[2].toLong() and 0xffL) shl 16) xor
                                ((wbuff[1].toLong() and 0xffL) shl 8) xor (wbuff[0].toLong() and 0xffL)
                        l2 = 0L
                    }
                    7 -> {
                        l1 = ((wbuff[6].toLong() and 0xffL) shl 48) xor ((wbuff[5].toLong() and 0xffL) shl 40) xor ((wbuff[4].toLong() and 0xffL) shl 32) xor ((wbuff[3].toLong() and 0xffL) shl 24) xor
                                ((wbuff[2].toLong() and 0xffL) shl 16) xor ((wbuff[1].toLong() and 0xffL) shl 8) xor (wbuff[0].toLong() and 0xffL)
                        l2 = 0L
                    }
                    8 -> {
                        // From 8 tail bytes upward, getLong reads bytes 0 to 7 in one step. The
                        // indexed reads of bytes 8 and up do not move the position, so their order
                        // does not matter.
                        l1 = wbuff.getLong()
                        l2 = 0L
                    }
                    9 -> {
                        l2 = wbuff[8].toLong() and 0xffL
                        l1 = wbuff.getLong()
                    }
                    10 -> {
                        l2 = ((wbuff[9].toLong() and 0xffL) shl 8) xor (wbuff[8].toLong() and 0xffL)
                        l1 = wbuff.getLong()
                    }
                    11 -> {
                        l2 = ((wbuff[10].toLong() and 0xffL) shl 16) xor ((wbuff[9].toLong() and 0xffL) shl 8) xor (wbuff[8].toLong() and 0xffL)
                        l1 = wbuff.getLong()
                    }
                    12 -> {
                        l2 = ((wbuff[11].toLong() and 0xffL) shl 24) xor ((wbuff[10].toLong() and 0xffL) shl 16) xor ((wbuff[9].toLong() and 0xffL) shl 8) xor (wbuff[8].toLong() and 0xffL)
                        l1 = wbuff.getLong()
                    }
                    13 -> {
                        l2 = ((wbuff[12].toLong() and 0xffL) shl 32) xor ((wbuff[11].toLong() and 0xffL) shl 24) xor ((wbuff[10].toLong() and 0xffL) shl 16) xor ((wbuff[9].toLong() and 0xffL) shl 8) xor
                                (wbuff[8].toLong() and 0xffL)
                        l1 = wbuff.getLong()
                    }
                    14 -> {
                        l2 = ((wbuff[13].toLong() and 0xffL) shl 40) xor ((wbuff[12].toLong() and 0xffL) shl 32) xor ((wbuff[11].toLong() and 0xffL) shl 24) xor ((wbuff[10].toLong() and 0xffL) shl 16) xor
                                ((wbuff[9].toLong() and 0xffL) shl 8) xor (wbuff[8].toLong() and 0xffL)
                        l1 = wbuff.getLong()
                    }
                    15 -> {
                        l2 = ((wbuff[14].toLong() and 0xffL) shl 48) xor ((wbuff[13].toLong() and 0xffL) shl 40) xor ((wbuff[12].toLong() and 0xffL) shl 32) xor ((wbuff[11].toLong() and 0xffL) shl 24) xor
                                ((wbuff[10].toLong() and 0xffL) shl 16) xor ((wbuff[9].toLong() and 0xffL) shl 8) xor (wbuff[8].toLong() and 0xffL)
                        l1 = wbuff.getLong()
                    }
                    else -> throw AssertionError("Code should not reach here!")
                }
                // The tail is mixed in with the same multiply-rotate steps as a full round, but
                // without the extra rotate and add.
                a = a xor (java.lang.Long.rotateLeft(l1 * -8663945395140668459L, 31) * 5545529020109919103L)
                b = b xor (java.lang.Long.rotateLeft(l2 * 5545529020109919103L, 33) * -8663945395140668459L)
            }
            val l4 = length.toLong()
            // Both halves take in the char length before finishing, so inputs that differ only in
            // length hash differently.
            b = b xor l4
            a = a xor l4
            a += b
            b += a
            // Each half goes through three shift-xor steps and two multiplies, then the halves are
            // added into each other so every output bit depends on both.
            a = (a xor (a ushr 33)) * -49064778989728563L
            a = (a xor (a ushr 33)) * -4265267296055464877L
            a = a xor (a ushr 33)
            b = (b xor (b ushr 33)) * -49064778989728563L
            b = (b xor (b ushr 33)) * -4265267296055464877L
            b = b xor (b ushr 33)
            a += b
            b += a
            // return value
            val longs = longArrayOf(a, b)
            // Each half is printed as unsigned hex without leading zeros, so the result is 2 to 32
            // characters. A half equal to 0x1f adds only "1f".
            val buf = StringBuilder()
            for (i in longs.indices) {
                val s = java.lang.Long.toHexString(longs[i])
                buf.append(s)
            }
            return buf.toString()
        }

        @JvmStatic
        fun profileToJson(profile: Booking): JSONObject {
            // Getters map to JSON keys: subtitle to city, region to countrycode, note to country,
            // url to gender, parentId to profilephotoid and ownerId to avatarid. parseProfile
            // reads the same keys back, so the two methods must change together.
            val obj = HashMap<String, Any?>()
            obj["profileid"] = profile.getBookingId()
            obj["age"] = profile.getAge()

            // hidemyage is written only when true. When absent, parseProfile leaves the Booking
            // default.
            if (profile.isVisible() == true) {
                obj["hidemyage"] = profile.isVisible()
            }
            obj["city"] = profile.getSubtitle()
            obj["countrycode"] = profile.getRegion()
            obj["country"] = profile.getNote()
            obj["gender"] = profile.getUrl()
            obj["name"] = profile.getName()
            obj["profilephotoid"] = profile.getParentId()
            obj["avatarid"] = profile.getOwnerId()
            return JSONObject(obj)
        }

        @Throws(JSONException::class)
        fun parseProfile(jobj: JSONObject): Booking {
            val profile = Booking()
            // profileid is required, and getLong throws JSONException when it is missing. Every
            // other key is optional and skipped when absent or JSON null.
            profile.setBookingId(jobj.getLong("profileid"))
            if (!jobj.isNull("age")) {
                profile.setAge(jobj.getInt("age"))
            }
            if (!jobj.isNull("hidemyage")) {
                profile.setVisible(jobj.getBoolean("hidemyage"))
            }
            if (!jobj.isNull("city")) {
                profile.setSubtitle(jobj.getString("city"))
            }
            if (!jobj.isNull("countrycode")) {
                profile.setRegion(jobj.getString("countrycode"))
            }
            if (!jobj.isNull("country")) {
                profile.setNote(jobj.getString("country"))
            }
            if (!jobj.isNull("gender")) {
                profile.setUrl(jobj.getString("gender"))
            }
            if (!jobj.isNull("name")) {
                profile.setName(jobj.getString("name"))
            }
            if (!jobj.isNull("profilephotoid")) {
                profile.setParentId(jobj.getLong("profilephotoid"))
            }
            if (!jobj.isNull("avatarid")) {
                profile.setOwnerId(jobj.getLong("avatarid"))
            }
            return profile
        }

        @Throws(JSONException::class)
        @JvmStatic
        fun parseInvitation(body: String): Invitation {
            val inv = Invitation(0)
            //Parse inv_br
            val pp = Participant()
            val profileInfoJson = body
            // The body is not parsed as JSON itself. Its sections are fetched by name through
            // UiUtils.getField, and inv_br and inv_pr are required: the !! throws when either is
            // absent.
            val profileInfoBr = UiUtils.getField(0, profileInfoJson, "inv_br")
            val jb = JSONObject(profileInfoBr!!)
            pp.setProfile(parseProfile(jb))
            // The same inv_br text is parsed a second time, here for the participant's stream
            // fields, after the first parse supplied its profile.
            val jbr = JSONObject(profileInfoBr)
            if (!jbr.isNull("id")) {
                pp.setId(jbr.getLong("id"))
            }
            if (!jbr.isNull("profileid")) {
                pp.setUserId(jbr.getLong("profileid"))
            }
            if (!jbr.isNull("vcount")) {
                pp.setViewCount(jbr.getInt("vcount"))
            }
            if (!jbr.isNull("lcount")) {
                pp.setLikeCount(jbr.getInt("lcount"))
            }
            if (!jbr.isNull("dcount")) {
                pp.setDislikeCount(jbr.getInt("dcount"))
            }
            if (!jbr.isNull("streamkey")) {
                pp.setStreamKey(jbr.getString("streamkey"))
            }
            if (!jbr.isNull("privatestream")) {
                pp.setPrivateStream(jbr.getBoolean("privatestream"))
            }
            if (!jbr.isNull("protocol")) {
                pp.setProtocol(jbr.getInt("protocol"))
            }
            if (!jbr.isNull("password")) {
                pp.setPassword(jbr.getString("password"))
            }
            if (!jbr.isNull("playurl")) {
                // The #streamname placeholder is replaced by the stream key read above. This
                // depends on streamkey being parsed before playurl.
                pp.setPlayUrl(jbr.getString("playurl"))
                pp.setPlayUrl(pp.getPlayUrl().replace("#streamname", pp.getStreamKey()))
            }
            val profileInfoPr = UiUtils.getField(0, profileInfoJson, "inv_pr")
            val jp = JSONObject(profileInfoPr!!)
            // inv_pr becomes the invitation's profile. addRecentInvitation later uses its booking
            // id, with the participant key, to find duplicates.
            val profile = parseProfile(jp)
            val profileInfoVa = UiUtils.getField(0, profileInfoJson, "inv_va")
            if (profileInfoVa != null) {
                val vouchers = ArrayList<Booking>()
                // inv_va is a JSON array of profiles, each read by parseProfile. Without it,
                // vouchers are left unset rather than empty.
                val ja = JSONArray(profileInfoVa)
                for (i in 0 until ja.length()) {
                    vouchers.add(parseProfile(ja.getJSONObject(i)))
                }
                inv.setVouchers(vouchers)
            }
            val profileInfoNt = UiUtils.getField(0, profileInfoJson, "inv_nt")
            if (profileInfoNt != null) {
                inv.setNote(profileInfoNt)
            }
            // The id and timestamp are generated locally and status starts at 0, so parsing the
            // same body twice gives two different ids.
            inv.setId(DateUtils.generateUniqueId())
            inv.setParticipant(pp)
            inv.setProfile(profile)
            inv.setCreatedAt(DateUtils.currentTimestamp())
            inv.setStatus(0)
            return inv
        }

        @JvmStatic
        fun createBlockSpec(piece: BlockShape, _variant: Int): PieceTag {
            var variant = _variant
            val t = PieceTag()
            var textureRes = -1
            // A variant of -1 picks a random value from 0 to 7. Any other value outside 0 to 7
            // leaves drawableIds null and stage at -1.
            if (variant == -1) {
                val r = Random()
                variant = r.nextInt(8)
            }
            // The resolved variant is stored, so after a random pick the tag records the value
            // actually chosen.
            t.variant = variant
            // Each variant pairs a set of particle drawables with one cell texture. Variants 6 and
            // 7 share the pink particles, 7 using only the first three, but have different cells.
            val particuleRes: IntArray?
            if (variant == 0) {
                particuleRes = intArrayOf(R.drawable.icon_jblock_particule_orange,
                        R.drawable.icon_jblock_particule_orange2,
                        R.drawable.icon_jblock_particule_orange3)
                textureRes = R.drawable.icon_jblock_cell1
            } else if (variant == 1) {
                particuleRes = intArrayOf(R.drawable.icon_jblock_particule_lightblue,
                        R.drawable.icon_jblock_particule_lightblue2,
                        R.drawable.icon_jblock_particule_lightblue3,
                        R.drawable.icon_jblock_particule_lightblue4)
                textureRes = R.drawable.icon_jblock_cell2
            } else if (variant == 2) {
                particuleRes = intArrayOf(R.drawable.icon_jblock_particule_yellow,
                        R.drawable.icon_jblock_particule_yellow2)
                textureRes = R.drawable.icon_jblock_cell3
            } else if (variant == 3) {
                particuleRes = intArrayOf(R.drawable.icon_jblock_particule_blue,
                        R.drawable.icon_jblock_particule_blue2,
                        R.drawable.icon_jblock_particule_blue3)
                textureRes = R.drawable.icon_jblock_cell4
            } else if (variant == 4) {
                particuleRes = intArrayOf(R.drawable.icon_jblock_particule_green,
                        R.drawable.icon_jblock_particule_green2,
                        R.drawable.icon_jblock_particule_green3,
                        R.drawable.icon_jblock_particule_green4,
                        R.drawable.icon_jblock_particule_green5)
                textureRes = R.drawable.icon_jblock_cell5
            } else if (variant == 5) {
                particuleRes = intArrayOf(R.drawable.icon_jblock_particule_red,
                        R.drawable.icon_jblock_particule_red2,
                        R.drawable.icon_jblock_particule_red3,
                        R.drawable.icon_jblock_particule_red4,
                        R.drawable.icon_jblock_particule_red5)
                textureRes = R.drawable.icon_jblock_cell6
            } else if (variant == 6) {
                particuleRes = intArrayOf(R.drawable.icon_jblock_particule_pink,
                        R.drawable.icon_jblock_particule_pink2,
                        R.drawable.icon_jblock_particule_pink3,
                        R.drawable.icon_jblock_particule_pink4,
                        R.drawable.icon_jblock_particule_pink5)
                textureRes = R.drawable.icon_jblock_cell7
            } else if (variant == 7) {
                particuleRes = intArrayOf(R.drawable.icon_jblock_particule_pink,
                        R.drawable.icon_jblock_particule_pink2,
                        R.drawable.icon_jblock_particule_pink3)
                textureRes = R.drawable.icon_jblock_cell8
            } else {
                particuleRes = null
            }
            t.drawableIds = particuleRes
            // Shapes are row-major matrices where 1 marks a filled cell. A, for example, is the
            // two rows 1 1 0 and 0 1 1. A piece with no branch here leaves t.shape as PieceTag
            // created it.
            if (BlockShape.A == piece) {
                t.shape = arrayOf(intArrayOf(1, 1, 0), intArrayOf(0, 1, 1))
            } else if (BlockShape.B == piece) {
                t.shape = arrayOf(intArrayOf(0, 1), intArrayOf(1, 1), intArrayOf(1, 0))
            } else if (BlockShape.C == piece) {
                t.shape = arrayOf(intArrayOf(1, 1, 1))
            } else if (BlockShape.D == piece) {
                t.shape = arrayOf(intArrayOf(1), intArrayOf(1), intArrayOf(1))
            } else if (BlockShape.E == piece) {
                t.shape = arrayOf(intArrayOf(1, 0), intArrayOf(1, 1))
            } else if (BlockShape.F == piece) {
                t.shape = arrayOf(intArrayOf(1, 1, 1, 1))
            } else if (BlockShape.G == piece) {
                t.shape = arrayOf(intArrayOf(1, 1, 1, 1, 1))
            } else if (BlockShape.H == piece) {
                t.shape = arrayOf(intArrayOf(1), intArrayOf(1), intArrayOf(1), intArrayOf(1))
            } else if (BlockShape.I == piece) {
                t.shape = arrayOf(intArrayOf(1, 1, 1), intArrayOf(0, 0, 1), intArrayOf(0, 0, 1))
            } else if (BlockShape.J == piece) {
                t.shape = arrayOf(intArrayOf(1, 1))
            } else if (BlockShape.K == piece) {
                t.shape = arrayOf(intArrayOf(1), intArrayOf(1))
            } else if (BlockShape.L == piece) {
                t.shape = arrayOf(intArrayOf(1))
            } else if (BlockShape.M == piece) {
                t.shape = arrayOf(intArrayOf(1, 1), intArrayOf(1, 1))
            } else if (BlockShape.N == piece) {
                t.shape = arrayOf(intArrayOf(1, 0), intArrayOf(1, 1), intArrayOf(1, 0))
            } else if (BlockShape.O == piece) {
                t.shape = arrayOf(intArrayOf(1, 1, 1), intArrayOf(0, 1, 0))
            } else if (BlockShape.P == piece) {
                t.shape = arrayOf(intArrayOf(0, 1), intArrayOf(1, 0))
            } else if (BlockShape.R == piece) {
                t.shape = arrayOf(intArrayOf(1, 0, 0), intArrayOf(0, 1, 0), intArrayOf(0, 0, 1))
            } else if (BlockShape.S == piece) {
                t.shape = arrayOf(intArrayOf(1, 0, 0), intArrayOf(1, 0, 0), intArrayOf(1, 1, 1))
            } else if (BlockShape.T == piece) {
                t.shape = arrayOf(intArrayOf(0, 1, 1), intArrayOf(1, 1, 0))
            } else if (BlockShape.U == piece) {
                t.shape = arrayOf(intArrayOf(0, 1), intArrayOf(1, 1))
            } else if (BlockShape.V == piece) {
                t.shape = arrayOf(intArrayOf(1, 0), intArrayOf(1, 0), intArrayOf(1, 1))
            } else if (BlockShape.Y == piece) {
                t.shape = arrayOf(intArrayOf(1, 1), intArrayOf(0, 1), intArrayOf(0, 1))
            }
            // stage holds the cell texture resource. It stays -1 when the variant was outside 0 to
            // 7.
            t.stage = textureRes
            t.piece = piece
            return t
        }
    }
}
