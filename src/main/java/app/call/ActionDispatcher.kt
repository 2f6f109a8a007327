/*
 * Bundles many unrelated callback roles into one class: each instance gets a numeric kind plus two
 * untyped slots, owner and data, and every interface method casts those slots to the objects its
 * role expects before forwarding the event. Most methods catch failures and report them to
 * CrashReporter instead of rethrowing them. Some casts sit outside the try blocks, and those
 * failures reach the caller. Beside the callbacks it carries media helpers: SVG path parsing with
 * a cached Path, a RenderScript blur, an OpenCV lookup-table filter, video transcoding, and edit
 * queues that run through the RenderTask kept in owner. The SVG pen position and the getInstance
 * singleton live in the companion, so every instance shares them.
 */
package app.call

import app.base2.ActionCallback
import app.base2.ActivityStack
import app.base2.TaskProgressDialog as RoundState
import app.base2.SessionState
import app.base2.TaskCallback
import app.billing.BillingManager
import app.billing.HuaweiPurchaseHelper
import app.broadcast.BroadcastGameOverlay
import app.broadcast.DeferredAction2
import app.broadcast.BroadcastTaskRunnable
import app.broadcast.EffectsHelper
import app.broadcast.GameHelper
import app.broadcast.StickerSession as GiftConfig
import app.broadcast.conference.ConferenceListener
import app.broadcast.conference.ConferenceManager
import app.call2.CallSession
import app.call2.ResponseListener
import app.chat.image.DrawableCallback
import app.ui.ChatInputPanel
import app.ui.EmoticonPanel
import app.ui.SpeechInitListener
import app.conference.ConferenceRegistry
import app.data.FilterSettings
import animation.reaction.ConnectionHandler as ConnectionHandlerCallback
import animation.reaction.UiDispatchTask
import animation.reaction.UiTask
import animation.reaction.ViewTask
import android.graphics.PointF as Vec2
import app.handler.Handler2
import app.lifecycle.LifecycleListener
import app.task.Observer
import app.chat.request.ResponseHandler
import app.chat.image2.CallCounters
import app.synenor.SvgCommands
import app.telbelor.action.AddVideoBgmAction
import app.telbelor.action.AddVideoFilterAction
import app.audio.transcode.BackgroundTask
import app.telbelor.action.CutVideoAction
import app.telbelor.action.RemoveVideoBgmAction
import app.telbelor.edit.PlaybackControl
import app.telbelor.edit.RenderTask
import app.telbelor.edit.VideoEdits
import app.telbelor.editor.SessionLock
import app.telbelor.filter.ImageOverlayFilter
import app.telbelor.filter.VideoBackgroundFilter
import app.telbelor.transcode.VideoTranscoder
import app.util.AppGlobals
import app.util.AppUtils as CommonUtils
import app.util.CompletionListener
import app.util.CrashReporter
import app.util.DateUtils
import app.util.DeviceInfo2
import app.util.IntegrityChecker
import app.util3.AppUtils
import app.video2.VideoCallSession
import radialmenu.MenuListener
import com.mobile.eris.activity.LiveVideoBroadcastActivity
import com.mobile.eris.activity.MainActivity
import com.mobile.eris.activity.BaseActivity
import com.mobile.eris.activity.PickerCallback
import com.mobile.eris.activity.ResultCallback
import com.mobile.eris.custom.ActionListener
import com.mobile.eris.custom.BitmapCallback
import com.mobile.eris.custom.DropAnimationView
import com.mobile.eris.custom.ImageViewObserver
import com.mobile.eris.custom.LabelWithCheckBox
import com.mobile.eris.custom.OnValueChangeListener
import com.mobile.eris.custom.SeekBarRangeSelector
import com.mobile.android.eris.R
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.integrity.IntegrityTokenResponse
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.speech.tts.TextToSpeech
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.StringTokenizer
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

// Shared callback implementation; kind selects which role an instance plays.
class ActionDispatcher : MediaStateListener, StringCallback, OnSuccessListener<Any>, ActionCallback,
    PickerCallback, LifecycleListener, BitmapCallback, Callback, BillingClientStateListener, ConsumeResponseListener, Observer,
    DrawableCallback, ConferenceListener, ActionListener, MenuListener, OnValueChangeListener
{
    // Picks the role for this instance: onBitmapReady, openPicker, onMediaState and onSuccess
    // branch on it. The no-argument, path and activity constructors fix it to 12, 9 and 11, and
    // the others take it from the caller; it never changes afterwards.
    val kind : Int
    // Untyped slot whose meaning depends on kind. Each method casts it to the type its role needs,
    // so an instance built with the wrong object fails with ClassCastException only when the event
    // arrives. blurBitmap overwrites it with its RenderScript.
    @JvmField var owner : Any? = null
    // Second untyped slot, cast per role like owner; fillPath and blurBitmap also use it as a
    // cache, for the parsed Path and the blur script.
    @JvmField var data : Any? = null


    constructor(kind : Int) {
        this.kind = kind
    }

    // Takes data before owner, while the three-argument constructor below takes owner first;
    // mixing the two up silently puts each object in the other slot.
    constructor(data : Any?, kind : Int, owner : Any?, flag : Boolean) : this(kind){
        this.data = data
        this.owner = owner
    }

    constructor(owner: Any?, data : Any?, kind: Int) : this(kind) {
        this.owner = owner
        this.data = data
    }

    // Kind 9, read by fillPath: commas become spaces because the coordinate tokenizer there splits
    // on spaces only, so "M10,20" yields the numbers 10 and 20.
    constructor(pathData : String) : this(9) {
        if (pathData.contains(",")) {
            this.owner = pathData.replace(",", " ")
        } else {
            this.owner = pathData
        }
    }

    // Kind 11: owner becomes a RenderTask wrapping this instance, the listener that
    // applyVideoFilter and buildVideoEdits pass to their action queues, so those two methods need
    // an instance built here.
    constructor(supportActivity: BaseActivity, bgmprocessor: PlaybackControl) : this(11){
        this.data = bgmprocessor
        synchronized(SessionLock.getInstance()) {
            supportActivity.applicationContext
        }
        owner = RenderTask(this)
    }

    // Kind 12: owner is a Handler2 bound to the main looper and to this instance, and data starts
    // as an empty HashMap.
    constructor() : this(12) {
        owner = Handler2(this, Looper.getMainLooper(), 0)
        data = HashMap<Any, Any>()
    }



    companion object {
        @JvmField
        var queue: LinkedBlockingQueue<Any?>? = null

        // Builds a 1x256 lookup table that quantizes values into steps of 256 / levels.
        fun buildLookupTable(levels: Int): Mat? {
            // Only levels from 0 to 256 produce a table; any other value returns null.
            if (levels in 0..256) {
                val ret = Mat.zeros(org.opencv.core.Size(1.0, 256.0), CvType.CV_8UC1)
                var filled = 0
                var level = 0
                // Anchor indices advance by 256 / levels, added to the current anchor and then
                // truncated, so the fraction is lost each time and the real step is the whole
                // part: levels 10 steps by 25 (0, 25 … 250, then 275 ends the loop), levels 15 by
                // 17, levels 80 by 3.
                while (level < 256) {
                    val value = level.toDouble()
                    ret.k(level, value)
                    // Visits each index from the previous anchor up to one below the current
                    // anchor, so every index is visited once. Indices after the last anchor, such
                    // as 251 to 255 for levels 10, are never visited.
                    while (filled < level) {
                        if (ret.j(filled)[0] == 0.0) {
                            ret.k(filled, ret.j(level))
                        }
                        filled++
                    }
                    filled = level
                    level = (256.0 / levels + value).toInt()
                }
                return ret
            }
            return null
        }

        @JvmField
        var instance: ActionDispatcher? = null

        // Pen position and subpath start left by the previous parseSvgCommand call.
        private var penPosition = Vec2(0.0f, 0.0f)
        private var subpathStart = Vec2(0.0f, 0.0f)

        // Applies one SVG path command with up to six numeric arguments to the path.
        fun parseSvgCommand(path: Path?, str: String, stringTokenizer: StringTokenizer) {
            var arg1 = 0.0f
            var arg2 = 0.0f
            var arg3 = 0.0f
            var arg4 = 0.0f
            var arg5 = 0.0f
            var arg6 = 0.0f
            var index = 0
            try {
                // Numbers past the sixth are read and dropped. A token that is not a float stops
                // reading through the catch, so earlier arguments keep their values and the rest
                // stay 0: "5 x 7" gives arg1 5 and arg2 0.
                while (stringTokenizer.hasMoreTokens()) {
                    val nextToken = stringTokenizer.nextToken()
                    if (nextToken.length == 0) {
                        continue
                    }
                    if (index == 0) {
                        arg1 = nextToken.toFloat()
                    }
                    if (index == 1) {
                        arg2 = nextToken.toFloat()
                    }
                    if (index == 2) {
                        arg3 = nextToken.toFloat()
                    }
                    if (index == 3) {
                        arg4 = nextToken.toFloat()
                    }
                    if (index == 4) {
                        arg5 = nextToken.toFloat()
                    }
                    if (index == 5) {
                        arg6 = nextToken.toFloat()
                    }
                    index++
                }
            } catch (ignored: java.lang.Exception) {
            }
            var currentPosition = penPosition
            // Only the letters M m L l C c Q q H h V v Z z change the path. Any other value of
            // str, including the empty string used before the first letter, falls through every
            // branch, leaving the path and the pen unchanged.
            if (str == "M") {
                path!!.moveTo(arg1, arg2)
                currentPosition = Vec2(arg1, arg2)
                subpathStart = currentPosition
            } else if (str == "m") {
                path!!.rMoveTo(arg1, arg2)
                // With the pen at (10,20), "m" with 5 5 moves to (15,25), and that point also
                // becomes the subpath start that a later z returns to.
                currentPosition = Vec2(currentPosition.x + arg1, currentPosition.y + arg2)
                subpathStart = currentPosition
            }
            if (str == "L") {
                path!!.lineTo(arg1, arg2)
                currentPosition = Vec2(arg1, arg2)
            } else if (str == "l") {
                path!!.rLineTo(arg1, arg2)
                currentPosition = Vec2(currentPosition.x + arg1, currentPosition.y + arg2)
            }
            if (str == "C") {
                path!!.cubicTo(arg1, arg2, arg3, arg4, arg5, arg6)
                // The pen ends at the curve's end point (arg5, arg6); the control points never
                // move it.
                currentPosition = Vec2(arg5, arg6)
            } else if (str == "c") {
                path!!.rCubicTo(arg1, arg2, arg3, arg4, arg5, arg6)
                currentPosition = Vec2(currentPosition.x + arg5, currentPosition.y + arg6)
            }
            if (str == "Q") {
                path!!.quadTo(arg1, arg2, arg3, arg4)
                currentPosition = Vec2(arg3, arg4)
            } else if (str == "q") {
                path!!.rQuadTo(arg1, arg2, arg3, arg4)
                currentPosition = Vec2(currentPosition.x + arg3, currentPosition.y + arg4)
            }
            if (str == "H") {
                // H keeps the current y: with the pen at (3,4), "H" with 9 draws to (9,4).
                path!!.lineTo(arg1, currentPosition.y)
                currentPosition = Vec2(arg1, currentPosition.y)
            } else if (str == "h") {
                path!!.rLineTo(arg1, 0.0f)
                currentPosition = Vec2(currentPosition.x + arg1, currentPosition.y)
            }
            if (str == "V") {
                path!!.lineTo(currentPosition.x, arg1)
                currentPosition = Vec2(currentPosition.x, arg1)
            } else if (str == "v") {
                path!!.rLineTo(0.0f, arg1)
                currentPosition = Vec2(currentPosition.x, currentPosition.y + arg1)
            }
            if (str == "Z") {
                path!!.close()
                // Closing puts the pen back at the start recorded by the last M or m, so a
                // relative command after z is measured from there.
                currentPosition = subpathStart
            } else if (str == "z") {
                path!!.close()
                currentPosition = subpathStart
            }
            penPosition = currentPosition
        }


        fun createPipeline(): ActionDispatcher {
            // Kind 18; data holds the CallCounters table, which the video session, the call
            // session and its handle all share by reference.
            val dispatcher = ActionDispatcher(18)

            val bindingTable = CallCounters()
            dispatcher.data = bindingTable

            val session = VideoCallSession()
            session.binding = bindingTable

            // A reconnect sends a new offer on the session's connection, as StreamSession's does.
            val callSession = CallSession { session.connectionHolder.createOffer() }
            // The lambda reads session.connectionHolder when a reconnect runs, not when it is
            // built, so it uses whatever holder is assigned at that time.
            session.connectionHolder = callSession

            callSession.listener = session
            callSession.callRequest = bindingTable
            callSession.sessionHandle.counters = bindingTable

            ConferenceRegistry.getInstance()

            ActivityStack.prepare()

            callSession.h264Enabled = true

            // owner keeps the VideoCallSession, and data keeps the counters table.
            dispatcher.owner = session
            return dispatcher
        }


        @JvmStatic
        fun getInstance() : ActionDispatcher?{
            // Later calls return the stored singleton; only the first call builds the kind-24
            // instance.
            if (instance != null){
                return instance
            }

            val dispatcher = ActionDispatcher(24)

            // Needs AppGlobals' mainActivity to be a MainActivity; otherwise the cast throws
            // before instance is assigned, and the next call tries again. AppUtils.initialize runs
            // at most once, guarded by its initialized flag.
            val mainActivity = AppGlobals.getInstance().mainActivity as MainActivity
            if (!"com.mobile.android.eris".equals(mainActivity.packageName)) {
                if (!AppUtils.initialized) {
                    AppUtils.initialize()
                }
            }
            instance = dispatcher

            return instance
        }


    }

    private fun reset() {
    }

    // LiveStreamPlayer's receiver of the player's events: the loading view held in data shows
    // while the stream does not play; callback hears it is set.
    fun setLoading(loading: Boolean, callback: app.base2.AsyncCallback?) {
        (data as View?)?.visibility = if (loading) View.VISIBLE else View.GONE
        // The callback runs after the visibility change, and also when data is null and nothing
        // was changed.
        callback?.onSuccesfull()
    }

    private fun clearState() {
    }

    override fun onStart() {
        // The cast runs outside the try, so an instance without a BroadcastGameOverlay in data
        // throws to the caller.
        val runnable = data as BroadcastGameOverlay
        try {
            // The Handler is created on the first start, on the calling thread's looper, and kept
            // afterwards so onStop can cancel what it posted.
            if (runnable.handler == null) {
                runnable.handler = Handler()
            }

            (runnable.handler as Handler).postDelayed(
                ViewTask(
                    this,
                    26
                ), 3000)



        } catch (th: Exception) {
            ((CrashReporter.instance.reportError(th, true)))
        }
    }



    // data must be a ProfileClickListener whose owner is the player; that cast runs before the
    // try, so its failure is not reported here.
    override fun accept(str: String?) {
        val audioPlayer = (data as ProfileClickListener).owner
        try {

            if (audioPlayer.mediaPlayer.isPlaying) {
                audioPlayer.stopPlayback(false)
            }

            // autoPlay works as a one-shot flag: the data source is set only while it is true,
            // then it is cleared, so later calls replay the source already set.
            if (audioPlayer.autoPlay) {
                audioPlayer.mediaPlayer.setDataSource(str!!)
                audioPlayer.autoPlay = false
            }
            // Playback starts on every call, also when no new source was set this time.
            MediaViewHolder.startPlayback(audioPlayer)

        } catch (th: Throwable) {
            (owner as BaseActivity).showSnackBar("Video is not exist on server.")
            CrashReporter.instance.reportError(th, false)
        }
    }

    override fun onValueChanged(key: String?, checked: Boolean): Boolean {
        // The filter setting is stored before any cast below, so it sticks even when the UI update
        // throws, and nothing here catches that.
        FilterSettings.current.teen = checked

        (data as TextView).also {
            // The checkbox label and the text view's parent are shown or hidden together.
            if (checked) {
                (owner as LabelWithCheckBox).visibility = View.VISIBLE
                (it.parent as ViewGroup).visibility = View.VISIBLE
            } else {
                (owner as LabelWithCheckBox).visibility = View.GONE
                (it.parent as ViewGroup).visibility = View.GONE
            }
        }

        // Always false, whatever the value; key is ignored.
        return false
    }

    override fun onDrawableReady(drawable: Drawable?) {
        // Both casts run before the try, so a wrong owner or data throws to the caller.
        val base = owner as LiveVideoBroadcastActivity
        val task = (data as BroadcastTaskRunnable).target as UiTask

        try {

            // The effect's start time (its handler ends it 10 s later) is set before the panel shows it.
            task.owner.startTime = DateUtils.now()

            val config = GiftConfig(
                task.timestamp,
                drawable,
                task.label
            )
            // On every call the face effect mode is reset first, and the new effect is applied
            // after that.
            base.broadcastController.resetFaceEffectMode()
            base.broadcastController.applyFaceEffect(
                task.label,
                drawable,
                ConnectionHandlerCallback(this, config), false
            )
        } catch (th: Exception) {
            (CrashReporter.instance.reportError(th, false))
        }
    }


    override fun onBitmapReady(bitmap: Bitmap?) {
        // Kind 10 hands the bitmap to the UI thread, kind 20 starts the drop animation, and every
        // other kind plays a confetti effect chosen by label.
        when (this.kind) {
            10 -> {
                (this.data as app.telbelor.edit.ViewTask).owner.activity.runOnUiThread(
                    BackgroundTask(
                        this,
                        bitmap,
                        25
                    )
                )
                return
            }
            20 -> {
                try {
                    val context =
                        ((this.data as ViewTask).payload as UiDispatchTask).owner.activity
                    val dropAnimationView = context.findViewById<View>(
                        R.id.broadcast_drop_animation_view
                    ) as DropAnimationView
                    dropAnimationView.setDrawables(
                        (this.owner as ImageViewObserver).drawable
                    )
                    dropAnimationView.setAnimationControl(GameHelper(this, 14))
                    // Checked after setDrawables: if the view still has no drawables, it is left
                    // as it was.
                    if (dropAnimationView.drawables != null) {
                        // The counters and the stopped flag are reset, so a replayed animation
                        // starts over, and the spawner is posted with no delay.
                        dropAnimationView.dropCount = 0
                        dropAnimationView.stopped = false
                        dropAnimationView.visibility = View.VISIBLE
                        dropAnimationView.postDelayed(
                            dropAnimationView.spawner,
                            0
                        )
                    }
                } catch (th: Exception) {
                    (CrashReporter.instance.reportError(th, false))
                }
            }
            else -> {
                // This cast runs outside both try blocks, so a wrong data type throws to the
                // caller.
                val viewTask = this.data as ViewTask
                val arrayList: ArrayList<Bitmap>
                val taskExecutorEffect: GameHelper
                try {
                    arrayList = ArrayList<Bitmap>()
                    // A null bitmap throws here; the error is reported and the method returns
                    // without any effect.
                    arrayList.add(bitmap!!)
                    taskExecutorEffect = GameHelper(this, 15)
                } catch (th2: Exception) {
                    ((CrashReporter.instance.reportError(th2, false)))
                    return
                }
                val animator =
                    viewTask.payload as UiDispatchTask
                try {
                    // The substrings are checked in this order and the first match wins; a label
                    // that contains none of the four plays nothing.
                    if (animator.label.contains("_confetto-point")) {
                        EffectsHelper.playGifBurst(animator.owner.activity, arrayList, taskExecutorEffect)
                    } else if (animator.label.contains("_confetto-touch")) {
                        EffectsHelper.playConfettiBurst(animator.owner.activity, arrayList, taskExecutorEffect)
                    } else if (animator.label.contains("_confetto-exp")) {
                        EffectsHelper.sendRecentGifts(animator.owner.activity, arrayList, taskExecutorEffect)
                    } else if (animator.label.contains("_confetto-shim")) {
                        EffectsHelper.playColoredConfetti(animator.owner.activity, arrayList, taskExecutorEffect)
                    }
                }catch ( exp : Exception){
                    ((CrashReporter.instance.reportError(exp, false)))
                }
            }
        }
    }

    override fun onStop() {
        try {
            val handler =
                (data as BroadcastGameOverlay).handler as Handler?
            if (handler != null) {
                handler.removeCallbacksAndMessages(null)
            }
        } catch (th: Exception) {

            ((CrashReporter.instance.reportError(th, true)))
        }
    }

    override fun onCancel() {
    }

    override fun onEmpty() {
        val i = kind
    }

    override fun onInputConfirmed(
        view: View?,
        key: String?,
        item: String?,
        items: List<*>?
    ): Boolean
    {
        try {

            // The delegate decides; the range selector's label shows the confirmed item only when
            // the delegate returns true.
            if ((owner as ActionListener).onInputConfirmed(view, key, item, items)) {
                var seekBarRangeSelector  = (data as SeekBarRangeSelector)
                var str = item
                seekBarRangeSelector.valueLabel.setText(str)

                return true
            }

        } catch (th: java.lang.Exception) {
            CrashReporter.instance.reportError(th, true)
        }

        // Reached both when the delegate declines and after an exception.
        return false
    }



    override fun openPicker() {
        // Kind 4 starts speech input for the chat panel; every other kind opens the
        // ResponseHandler held in data.
        when (this.kind) {
            4 -> {
                val intent : Intent?
                try {
                    // The intent is read in its own try, so a failure here returns before the
                    // activity is used.
                    intent = (this.data as ChatInputPanel).pendingIntent
                } catch (e2: Throwable) {
                    (CrashReporter.instance.reportError(
                        e2,
                        true
                    ))
                    return
                }
                val activity = this.owner as BaseActivity
                try {
                    if (intent != null) {
                        try {
                            // Request code 14 is what the activity's onActivityResult receives
                            // with the speech result.
                            activity.startActivityForResult(
                                intent, 14
                            )
                            return
                        } catch (e: ActivityNotFoundException) {

                            activity.showToast(
                                CommonUtils.getString(
                                    R.string.speech_to_text_not_supported
                                )
                            )
                            return
                        }
                    }
                    // With no intent, a TextToSpeech engine is created and SpeechInitListener is
                    // told when its initialisation finishes. This happens asynchronously, and the
                    // engine is not kept here.
                    TextToSpeech(
                        activity,
                        SpeechInitListener(this)
                    )
                    return
                } catch (e2: Throwable) {
                    (CrashReporter.instance.reportError(
                        e2,
                        true
                    ))
                    return
                }
            }
            else -> {
                try {
                    // data must be a ResponseHandler and owner a BaseActivity.
                    ResponseHandler.open(
                        this.data as ResponseHandler,
                        this.owner as BaseActivity
                    )
                } catch (th: Throwable) {
                    (CrashReporter.instance.reportError(
                        th,
                        true
                    ))
                }
            }
        }
    }

    override fun onConfirm() {

        // owner is the item string sent with "S" and the current user's id; a missing user throws,
        // and the catch reports it.
        try {
            (this.data as EmoticonPanel).sendItem(
                this.owner as String,
                "S",
                SessionState.instance.user.getId().toString()
            )
        } catch (e: Exception) {
            (CrashReporter.instance.reportError(e, true))
        }
    }

    override fun onMediaState(pause: Boolean) {
        when (this.kind) {
            // Kind 0 forwards the file path to owner only when pause is true; false is ignored.
            0 -> {
                if (pause) {
                    (this.owner as StringCallback).accept(
                        (this.data as File).absolutePath
                    )
                }
            }
            else -> {
                val inputPanel = this.data as ChatInputPanel
                // Other kinds move the recorder's thumbnail to the cache file for the id in owner.
                // There is no try, so a null recorder or thumbnail throws to the caller.
                inputPanel.voiceRecorder!!.thumbnailFile!!.renameTo(
                    CacheFileManager.getFileForId((this.owner as Long?).toString())
                )
                val chatActivity = inputPanel.chatActivity
                // The message grid is refreshed only while a chat activity is attached.
                if (chatActivity != null) {
                    (chatActivity.presenter.messageGrid.adapter as android.widget.BaseAdapter).notifyDataSetChanged()
                }
            }
        }
    }

    // The event goes to the UI thread as DeferredAction2 with code 4, carrying the callback and
    // the flag.
    override fun onConferenceEvent(enabled: Boolean, synthesized: app.base2.AsyncCallback?) {
        (this.data as ConferenceManager).activity.runOnUiThread(
            DeferredAction2(
                this, 4, synthesized, enabled
            )
        )
    }


    // Returns whatever the queue's execute returns. owner must be the RenderTask from the kind-11
    // constructor, or the final cast throws.
    fun applyVideoFilter(file: File?, outputFile: File?, arrayList: ArrayList<*>?, effectId: Long): Long
    {
        val filter = VideoBackgroundFilter()
        filter.paint = Paint(1)
        filter.effectId = effectId
        filter.backgrounds = arrayList
        val n = AddVideoFilterAction("ActionAddVideoFilter")
        n.backgroundFilter = filter
        n.inputFile = file
        n.outputFile = outputFile

        // A fresh queue is made on each call and holds just this one filter action.
        val actionQueue = SessionLock.getInstance().newQueue()
        actionQueue.add(n)
        return actionQueue.execute(owner as RenderTask)
    }


    fun blurBitmap(
        activity: BaseActivity,
        bitmap: Bitmap
    ): Bitmap {
        // Blurs a copy at 20 % size, e.g. 1000x600 becomes 200x120. Scaling back up at the end
        // spreads the blur over the full image.
        val sampledBitmap = Bitmap.createScaledBitmap(
            bitmap,
            Math.round(((bitmap.width.toFloat()) * 0.2f)),
            Math.round(((bitmap.height.toFloat()) * 0.2f)),
            false
        )

        // The RenderScript and the blur script are created once and kept in owner and data. They
        // are rebuilt only when the activity's application context differs, and this overwrites
        // whatever the instance held in those slots.
        if (this.owner as RenderScript? == null || !activity.applicationContext.equals(
                (this.owner as RenderScript).applicationContext
            )
        ) {

            owner = RenderScript.create(activity.applicationContext)

            data = ScriptIntrinsicBlur.create(
                this.owner as RenderScript,
                Element.U8_4(this.owner as RenderScript)
            )
        }

        // The output allocation is backed by a second bitmap the size of the sampled one, and the
        // blur writes into it.
        val targetBitmap = Bitmap.createBitmap(sampledBitmap)
        val input = Allocation.createFromBitmap(this.owner as RenderScript, sampledBitmap)
        val output = Allocation.createFromBitmap(this.owner as RenderScript, targetBitmap)

        (data as ScriptIntrinsicBlur).setRadius(25.0f)
        (data as ScriptIntrinsicBlur).setInput(input)
        (data as ScriptIntrinsicBlur).forEach(output)

        // The blurred pixels are copied back into targetBitmap before the sampled bitmap is
        // recycled.
        output.copyTo(targetBitmap)
        sampledBitmap.recycle()

        // Scaled back to the input's size. The input bitmap is never recycled here, so the caller
        // keeps ownership of it.
        val finalBitmap = Bitmap.createScaledBitmap(targetBitmap, bitmap.getWidth(), bitmap.getHeight(), false)
        targetBitmap.recycle()
        return finalBitmap
    }


    override fun onBillingServiceDisconnected() {
        val billingManager = (data as BillingManager)
        // The toast appears only when a retry is pending; otherwise the disconnect is silent.
        if (billingManager.retryPending) {
            (billingManager.activity).showToast("Billing service not connected. Please try again")
        }
    }


    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Only an OK setup result reaches owner, and a null owner is skipped.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            try {
                if ((owner as ResultCallback?) != null) {
                    (owner as ResultCallback).onSuccesfull()
                }
            }catch (e : java.lang.Exception){
                CrashReporter.instance.reportError(e, true)
            }

        }
    }

    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {

        // Submitted only when consumption succeeded and a Purchase is held. The product is the
        // first in its list, or null when the list is empty.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && (owner as Purchase?) != null) {
            val billingManager = (data as BillingManager)
            val purchase = owner as Purchase

            try {
                billingManager.submitPurchase(0, if (purchase.products != null && purchase.products.size > 0) purchase.products.get(
                    0) else null, purchase.purchaseToken, purchase.orderId)

            } catch (e : java.lang.Exception){
                CrashReporter.instance.reportError(e, true)
            }

        }
    }



    override fun onFailure(call: Call, e: IOException) {
        // The cast runs before the try; the IOException itself is not reported.
        val listener = owner as ResponseListener

        try {

            listener.onNoResponse()
        } catch (th: Exception) {
            (CrashReporter.instance.reportError(th, false))
        }
    }




    override fun onResponse(call: Call, response: Response) {
        val listener = owner as ResponseListener


        try {
            try {
                // The body can be read only once. A null body fails the assertion and, like a
                // parse error, ends in onNoResponse instead of onResponse. An empty body gives onResponse a
                // null object.
                val str = response.body?.string()!!
                var jSONObject: JSONObject? = null
                if (!CommonUtils.isEmpty(str)) {
                    jSONObject = JSONObject(str)
                }

                // A listener whose onResponse throws also gets onNoResponse from the catch below,
                // so in that case both calls happen.
                listener.onResponse(jSONObject)
            } catch (th: Exception) {
                (CrashReporter.instance.reportError(th, false))
                try {
                    listener.onNoResponse()
                } catch (th3: Exception) {
                    (CrashReporter.instance.reportError(th3, false))
                }
            }
        } finally {
            try {
                // Closed in the finally, on every path, including after a failed read or a
                // listener exception.
                response.close()
            } catch (th2: Exception) {
                (CrashReporter.instance.reportError(th2, false))
            }
        }
    }



    override fun onSuccess(o : Any){
        when (this.kind) {
            // Kind 2: the integrity token is stored in the checker's errorCode field before the
            // completion listener is called.
            2 -> {
                val response = o as IntegrityTokenResponse
                try {

                    (data as IntegrityChecker).errorCode = response.token()

                    (owner as CompletionListener).onComplete2()
                } catch (th: Exception) {

                    ((CrashReporter.instance.reportError(th, true)))
                }
            }

            else -> {
                // Other kinds handle a consumed in-app purchase: data is the purchase helper and
                // owner the purchase data being reported.
                val consumeOwnedPurchaseResult = (o as ConsumeOwnedPurchaseResult)
                val purchaseHelper = data as HuaweiPurchaseHelper
                val dataObject = owner as InAppPurchaseData

                try {
                    purchaseHelper.submitPurchase(50256,dataObject.productId,dataObject.purchaseToken, dataObject.orderID)
                } catch (e : Exception){
                    CrashReporter.instance.reportError(e, true)
                }
                // finishPurchase runs even when submitPurchase threw.
                purchaseHelper.finishPurchase()
            }
        }
    }

    // Fills toPath from the SVG path data, parsing it once and caching the result.
    fun fillPath(toPath : Path)
    {
        // After the first call, data holds the parsed Path; later calls copy it and never re-read
        // the string in owner.
        var cachedPath  = data as Path?
        if (cachedPath != null) {
            toPath.set(cachedPath)
            return
        }

        var path: Path? = null
        path = Path()
        // The shared pen is reset so that a new path never continues from the previous path's last
        // point.
        penPosition = Vec2(0.0f, 0.0f)
        subpathStart = Vec2(0.0f, 0.0f)
        var str = ""
        // Letters come back as tokens of their own: "M10 20L30 40" yields "M", "10 20", "L", "30
        // 40".
        val stringTokenizer = StringTokenizer(owner as String,"MLHVCSQTAZmlhvcsqtaz", true)

        while (true) {
            if (!stringTokenizer.hasMoreTokens()) {
                break
            }
            val nextToken = stringTokenizer.nextToken()
            if (nextToken.length == 0) {
            } else if (SvgCommands.letters.contains(nextToken)) {
                // Z and z take no numbers, so they are applied at once with an empty tokenizer.
                // Other letters only set str and wait for their number token.
                if (nextToken == "Z" || nextToken == "z") {
                    parseSvgCommand(path, nextToken, StringTokenizer("", ""))
                }
                str = nextToken
            } else {
                // Each number segment makes one call with the last letter, so "L30 40 50 60" draws
                // only to (30,40). A segment before any letter carries an empty str and draws
                // nothing.
                parseSvgCommand(path, str, StringTokenizer(nextToken, " "))
            }
        }
        // The result is cached in data before it is copied out.
        data = path
        toPath.set(path)

    }

    fun dismissDialog(taskCallback: TaskCallback?){
        try {
            // The dialog is dismissed only when it is showing and its owner activity is neither
            // finishing nor destroyed. A null owner skips straight to clearing the handler.
            if ((owner as AlertDialog?) != null) {
                if ((owner as AlertDialog).isShowing && (owner as AlertDialog).ownerActivity != null && !(owner as AlertDialog).ownerActivity!!
                        .isFinishing && !(owner as AlertDialog).ownerActivity!!
                        .isDestroyed) {
                    (owner as AlertDialog).dismiss()
                }
            }
            (data as Handler).removeCallbacksAndMessages(null)

            // The next queued notification is not dispatched if anything above threw.
            if (taskCallback != null) {
                taskCallback.dispatchPendingMap()
            }
        } catch (e : java.lang.Exception){
            CrashReporter.instance.reportError(e, true)
        }
    }


    fun transcodeIfNeeded(sessionParams: RoundState,file: File?,file2: File?,duration: Int,maxDuration: Int,force: Boolean): Boolean {
        // The retriever is released on the success path below and again in the catch.
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(file!!.absolutePath)
            // Width, height and bitrate are required: a missing value throws at the non-null
            // assertion, the catch reports it, and the method returns false.
            var videoWidth =
                mediaMetadataRetriever.extractMetadata(18)!!.toInt()
            var videoHeight =
                mediaMetadataRetriever.extractMetadata(19)!!.toInt()
            val bitrate =
                mediaMetadataRetriever.extractMetadata(20)!!.toInt()
            val rotationText = mediaMetadataRetriever.extractMetadata(24)
            // The absolute value is taken, so a rotation of -90 counts as 90.
            val rotation = if (!CommonUtils.isEmpty(rotationText)) {
                Math.abs(rotationText!!.toInt())
            } else {
                0
            }

            mediaMetadataRetriever.release()

            var resize = false

            val maxBitrate = 1572864

            val targetWidth = 720
            val targetHeight = 1280
            val trim: Boolean = duration > maxDuration
            val highBitrate: Boolean = bitrate > maxBitrate
            // A 1280x720 stream with rotation 90 counts as 720x1280 after the swap, so it needs no
            // resize.
            if (rotation == 90 || rotation == 270) {
                val swap = videoHeight
                videoHeight = videoWidth
                videoWidth = swap
            }
            if (force || videoWidth != 720 || videoHeight != 1280) {
                resize = true
            }
            // force always sets resize, so the return below is reached only with force false: a
            // video already at 720x1280 is left as it is unless it is longer than maxDuration or
            // above the bitrate cap.
            if (resize) {

            } else if (!trim && !highBitrate) {
                return false
            }
            val transcoder = VideoTranscoder(file.path, file2!!.path)
            transcoder.listener = RenderTask(this)
            // Above the cap, the bitrate is lowered to the cap; below it, the source bitrate is
            // kept; exactly at the cap, none is set and the transcoder's own value applies. For
            // example, 3,000,000 becomes 1572864, and 800,000 stays 800,000.
            if (highBitrate || bitrate < maxBitrate) {
                if (bitrate > maxBitrate) {
                    transcoder.bitrate = maxBitrate
                } else {
                    transcoder.bitrate = bitrate
                }
            }
            // Trimming keeps the range from 0 to maxDuration, in the same unit as duration.
            if (trim) {
                transcoder.startTime = 0
                transcoder.endTime = maxDuration
            }
            if (resize) {
                transcoder.outputSize = Size(targetWidth, targetHeight)
            }
            // The progress dialog is shown, not spinning, before the job is queued.
            sessionParams.show(false)
            // When this transcoder already has a running task, the method returns true with the
            // dialog shown and queues no second job.
            if (transcoder.runningTask != null) {
                return true
            }
            // A single-thread executor is created only when the transcoder has none.
            if (transcoder.executor == null) {
                transcoder.executor = Executors.newSingleThreadExecutor()
            }
            transcoder.executor!!.execute(
                DispatchRunnable(
                    transcoder,
                    5
                )
            )
            return true
        } catch (e: java.lang.Exception) {
            mediaMetadataRetriever.release()
            CrashReporter.instance.reportError(e, true)
            // Failure returns false, the same value as "no work needed", so callers cannot tell
            // the two apart.
            return false
        }
    }

    
    fun buildVideoEdits(editParams: VideoEdits): Long
    {
        var action1: CutVideoAction?  = null
        var action2: AddVideoFilterAction? = null
        var action3: AddVideoBgmAction? = null
        var action4: RemoveVideoBgmAction? = null
        // For example, start 2000, end 8000 and duration 10000 give a cut starting at 2000 that
        // lasts 6000. Start 0 with end equal to duration gives no cut.
        if (editParams.startMs > 0 || editParams.endMs < editParams.durationMs) {
            action1 = CutVideoAction("ActionCutVideo")
            action1.startMs = editParams.startMs
            action1.durationMs = editParams.endMs - editParams.startMs
            action1.inputFile = editParams.inputFile
            action1.outputFile = editParams.outputFile
        }

        val audioInfo = editParams.bgmFile
        if (audioInfo != null) {
            action3 = AddVideoBgmAction("ActionAddVideoBgm")
            action3.startMs = editParams.bgmStartMs
            action3.durationMs = editParams.bgmEndMs - editParams.bgmStartMs
            action3.audioFile = audioInfo
            action3.inputFile = editParams.inputFile
            action3.outputFile = editParams.outputFile
            // The music is mixed with the original sound unless replaceAudio is set.
            action3.mixWithOriginal = !editParams.replaceAudio
        }

        // The original audio is removed whenever keepOriginalAudio is false, whether or not music
        // is added, over the kept range's length.
        val removeBgm = !editParams.keepOriginalAudio
        if (removeBgm) {
            action4 = RemoveVideoBgmAction("ActionRemoveVideoBgm")
            action4.durationMs = editParams.endMs - editParams.startMs
            action4.inputFile = editParams.inputFile
            action4.outputFile = editParams.outputFile
        }

        if (editParams.overlay != null) {
            val filterAction = ImageOverlayFilter()
            filterAction.paint = Paint(1)
            val overlay = editParams.overlay!!
            filterAction.bitmap = overlay
            filterAction.width = overlay.width
            filterAction.height = overlay.height
            filterAction.position = editParams.overlayPosition
            val filterContainer = AddVideoFilterAction("ActionAddVideoFilter")
            filterContainer.overlayFilter = filterAction
            filterContainer.inputFile = editParams.inputFile
            filterContainer.outputFile = editParams.outputFile
            action2 = filterContainer
        }

        // Returns -1 when no edit applies, without creating a queue.
        if (action3 == null && action4 == null && action1 == null && action2 == null) {
            return -1
        }

        // Actions are queued as cut, overlay, remove audio, then add music, whatever order they
        // were built in, so the music step comes after the audio removal.
        val actionQueue = SessionLock.getInstance().newQueue()
        if (action1 != null) {
            actionQueue.add(action1)
        }
        if (action2 != null) {
            actionQueue.add(action2)
        }
        if (action4 != null) {
            actionQueue.add(action4)
        }
        if (action3 != null) {
            actionQueue.add(action3)
        }
        // owner must be the RenderTask from the kind-11 constructor.
        return actionQueue.execute(this.owner as RenderTask)
    }



    fun applyOpenCvFilter(
        activity: BaseActivity,
        bitmap: Bitmap?
    ): Bitmap? {

        // On x86 devices, or when the package name matches the literal, the RenderScript blur is
        // returned instead and no OpenCV call runs.
        if (DeviceInfo2.isX86() || "com.mobile.android.eris".equals((AppGlobals.getInstance().mainActivity as MainActivity).packageName)){
            return blurBitmap(activity, bitmap!!)
        }

        val frameIn = Mat()

        Utils.bitmapToMat(bitmap!!, frameIn)
        Imgproc.cvtColor(frameIn, frameIn, 1)
        // Following the step rule in buildLookupTable, 80 levels gives anchors every 3 values, 15
        // levels every 17, and 10 levels every 25.
        val colorLook_hue = buildLookupTable(80)
        val colorLook_saturation = buildLookupTable(15)
        val colorLook_brightness = buildLookupTable(10)

        // Starts empty with capacity 3; it must hold three Mats after Core.g, because indexes 0 to
        // 2 are read next.
        val mvList: ArrayList<Mat> = ArrayList<Mat?>(3) as ArrayList<Mat>
        Core.g(mvList, frameIn)
        // The variable names do not match the channels: entry 0 uses the 10-level table and entry
        // 2 the 80-level one.
        Core.LUT(mvList[0], colorLook_brightness, mvList[0])
        Core.LUT(mvList[1], colorLook_saturation, mvList[1])
        Core.LUT(mvList[2], colorLook_hue, mvList[2])
        // The remapped entries are merged back into frameIn, which later serves as the first
        // operand of the bitwise_and.
        Core.merge(mvList, frameIn)
        val frameOut = Mat()
        Imgproc.cvtColor(frameIn, frameOut, 6)

        Imgproc.h(frameOut, frameOut)
        Imgproc.a(frameOut, frameOut)
        Imgproc.cvtColor(frameOut, frameOut, 8)
        // bitwise_and keeps each of frameIn's bits only where frameOut's matching bit is set, and
        // writes the result into frameOut.
        Core.bitwise_and(frameIn, frameOut, frameOut)

        // The bitmap takes frameOut's size and the ARGB_8888 format before the pixels are copied
        // in.
        val resultBitmap = Bitmap.createBitmap(frameOut.cols(), frameOut.rows(), Bitmap.Config.ARGB_8888)
        Utils.b(resultBitmap, frameOut)
        return resultBitmap
    }

}
