/*
 * Loads an animation from a URL or a local path into a container view, decoding it on ImageCache's
 * shared executor and showing a loading GIF while an uncached remote file downloads. A single
 * lazily created AnimationLoader holds the loaded flag, so ImageCache.shared's context and
 * CacheUtil are set up on the first display call only. For remote URLs the code checks the cache
 * directory and cache file for the URL's key. A miss queues a DownloadRunnable and a hit queues a
 * CachedDecodeRunnable, while any other string goes to AssetDecodeRunnable. Each runnable receives
 * the AnimationParseCallback and EffectsHelper built for that call.
 */
package app.util

import android.graphics.Rect
import android.view.ViewGroup
import android.widget.ImageView
import app.animation.AssetDecodeRunnable
import app.animation.CacheUtil
import app.animation.CachedDecodeRunnable
import app.animation.DownloadCompleteCallback
import app.animation.DownloadErrorCallback
import app.animation.DownloadRunnable
import app.animation.ImageCache
import app.base2.AsyncCallback
import app.broadcast.EffectsHelper
import app.broadcast.ViewAnimationCallback
import app.galrovex.AnimationParseCallback
import app.storage.ImageLoader
import app.storage.VoidCallback
import com.mobile.android.eris.R
import com.mobile.eris.activity.MainActivity
import java.net.MalformedURLException
import java.net.URL
import java.security.NoSuchAlgorithmException
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifIOException
import pl.droidsonroids.gif.GifImageView
import app.util.CallbackTask as ActivityHelper
import app.util.ActionRunnable as PermissionRequestCallback

class AnimationLoader : VoidCallback {

    companion object {
        private var instance: AnimationLoader? = null

        @JvmStatic
        fun getInstance(): AnimationLoader {
            // Lazy creation without synchronization; the first instance stored is returned on
            // every later call.
            if (instance == null) {
                instance = AnimationLoader()
            }
            return instance!!
        }

        @JvmStatic
        fun loadSvgaAsPng(view: ImageView, url: String) {
            // Replaces every ".svga" in the string, so a/b.svga becomes a/b.png, and a URL without
            // ".svga" is passed through unchanged.
            val pngUrl = url.replace(".svga", ".png")
            val imageLoader = MainActivity.controller.imageLoader as ImageLoader
            // The PNG goes through the controller's ImageLoader with the "radius" option set to
            // "30.0".
            imageLoader.loadImage(pngUrl, view, "radius", "30.0")
        }
    }
    
    /**
     * Set on the first display call; onSuccess posts to the UI thread only once this is true.
     */
    var loaded = false

    @Throws(MalformedURLException::class, NoSuchAlgorithmException::class, GifIOException::class)
    fun display(container: ViewGroup, url: String, clipRadius: Rect, borderWidth: Int, callback: ViewAnimationCallback?, callback2: AsyncCallback?, loadingView: GifImageView?) {
        // This setup must come before the parser.context checks below, because those checks skip
        // all loading while that context is null.
        if (!loaded) {
            ImageCache.shared.context = container.context.applicationContext
            CacheUtil.setup(ImageCache.shared.context)
            loaded = true
        }

        var showLoading = false
        // Built fresh for each call and handed to whichever runnable is queued, so all three paths
        // report through the same targets.
        val viewToLoad = AnimationParseCallback(loadingView, container, borderWidth, clipRadius, callback, callback2)
        val effectsHelper = EffectsHelper(29)
        
        // Only strings starting with "http" go through download and cache, which includes "https";
        // anything else is handled as an asset path.
        if (url.startsWith("http")) {
            val parser = ImageCache.shared
            // Bad URL text throws MalformedURLException here, which display declares.
            val mUrl = URL(url)
            if (parser.context != null) {
                val urlText = mUrl.toString()
                // The key is derived from the URL text; a cached directory or a cached file for
                // that key each count as a hit.
                val cacheKey = CacheUtil.buildCacheKey(mUrl.toString())
                val dirExists = CacheUtil.cacheDirFor(cacheKey).exists()
                val fileExists = CacheUtil.cacheFileFor(cacheKey).exists()
                val executor = ImageCache.executor
                if (!dirExists && !fileExists) {
                    // Not cached yet: download it and show the loading animation meanwhile
                    val onComplete = DownloadCompleteCallback(parser, cacheKey, viewToLoad, effectsHelper, urlText)
                    val onError = DownloadErrorCallback(mUrl, parser, viewToLoad, urlText)
                    val downloader = parser.downloader
                    // A new flag that starts false and is shared with the download runnable.
                    val cancelled = kotlin.jvm.internal.Ref.BooleanRef()
                    executor.execute(DownloadRunnable(downloader, mUrl, onError, cancelled, onComplete, 1))
                    showLoading = true
                } else {
                    // fileExists tells the runnable which cached form was found; on a hit no
                    // loading animation is shown.
                    executor.execute(CachedDecodeRunnable(fileExists, parser, cacheKey, viewToLoad, urlText, effectsHelper))
                }
            }
        } else {
            val parser = ImageCache.shared
            if (parser.context != null) {
                ImageCache.executor.execute(AssetDecodeRunnable(parser, url, viewToLoad, effectsHelper, 0))
            }
        }
        
        // The loading GIF appears only when a download was queued; otherwise an attached
        // loadingView is removed from the container.
        if (loadingView != null) {
            if (showLoading) {
                loadingView.setImageDrawable(GifDrawable(container.context.resources, R.drawable.gif_loading))
            } else if (loadingView.parent != null) {
                container.removeView(loadingView)
            }
        }
    }

    /**
     * Posts ActionRunnable(0) to the main activity's UI thread once display has run at least once;
     * before that the callback does nothing.
     */
    override fun onSuccess() {
        if (loaded) {
            (ActivityHelper.getInstance().activity as MainActivity).runOnUiThread(PermissionRequestCallback(0))
        }
    }

    override fun onFailure() {}
}
