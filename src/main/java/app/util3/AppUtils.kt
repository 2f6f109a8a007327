/*
 * Collects static helpers used across the app: resolving content URIs to files, reading JPEG EXIF
 * orientation, setting up OpenGL buffers, shaders and textures, building authentication query
 * strings from hashed challenge values, starting store billing requests that branch on the
 * session's store type, and maintaining the media cache, story backups and home-country
 * preferences. Every member sits in the companion object as @JvmStatic, so callers use them
 * without an instance; the abstract class and its empty abstract subclasses only add names. Shared
 * state is limited to the prefs, appContext and initialized fields, which
 * getDeviceProtectedPreferences, getVersionName and initialize fill or read. getExifRotation hands
 * off to parseExif, and both read through readIntBytes. copyExifAttributes reuses getFileFromUri,
 * which in turn uses queryDataColumn.
 */
package app.util3

import app.base2.ActivityStack
import app.base2.SessionState
import app.billing.BillingManager
import app.billing.HuaweiPurchaseHelper
import app.billing.ProductInfoCallback
import app.billing.StoreRequest
import app.call.CacheFileManager
import app.country.HomeCountryPreferences
import app.device.DeviceInfoFactory
import app.device.ActivityHelper as DeviceTypes
import app.executor.TimeoutExecutor
import app.market.HomeCountryCallback
import app.mediaedit.ProcessTask
import app.story.StoryDraft
import app.timeout.TimeoutGuard
import app.timeout.TimeoutStackException
import app.ui.DialogActionListener
import app.ui.DialogClickListener
import app.util.AppUtils as AppUtils2
import app.util.CallbackTask
import app.util.CrashReporter
import app.util.DataCacheManager
import app.util.DateUtils
import app.util.PurchaseCallback
import app.util2.IntArrays
import app.util2.VerifyKitBuilder
import compat.reflect.ThrowableReflection
import app.util.AppIdentity
import helpers.ValueUtils
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.mobile.android.eris.R
import com.mobile.eris.activity.BaseActivity
import com.mobile.eris.activity.ImageLoader
import com.mobile.eris.activity.MainActivity
import com.mobile.eris.model.MediaItem2
import com.mobile.eris.model.MediaItemList
import com.mobile.eris.model.ProductPrice
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.RectF
import android.media.ExifInterface
import android.media.MediaCodec
import android.net.Uri
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AlertDialog
import org.opencv.core.Core
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.Method
import java.net.URLConnection
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * Abstract base with two abstract members; the nested abstract subclasses at the end extend it
 * without adding members of their own.
 */
abstract class AppUtils {

    abstract fun setActive(active: Boolean)

    abstract fun writeSample(buffer: ByteBuffer, info: MediaCodec.BufferInfo, callback: (Any?) -> Any?)

    companion object {
        // Cache for getDeviceProtectedPreferences: null until that method first runs, then
        // returned on every later call whatever context is passed.
        @JvmField
        var prefs: SharedPreferences? = null

        // Read by getVersionName. While it is null, that method returns an empty string without
        // querying the package manager. No method in this class assigns it.
        @JvmField
        var appContext: Context? = null

        @JvmField
        var timestamp: Long = 0

        // Splits the string on '&' and returns the value of the first "challenge=" pair, so
        // "salt=ab&challenge=xy" yields "xy". With no such pair it returns an empty string. Values
        // are not URL-decoded, and a value that itself contains '&' is cut off at that character.
        @JvmStatic
        fun parseChallenge(challenge: String): String {
            val parts = challenge.split("&").toTypedArray()
            for (i in parts) {
                if (i.startsWith("challenge=")) {
                    return i.substring("challenge=".length)
                }
            }
            return ""
        }

        // Queries the resolver for the _data and _display_name columns and reads only the first
        // row. For gallery3d URIs it returns the display name instead of the path. It returns null
        // when the cursor is null or empty, or when the chosen column is absent. The finally block
        // closes the cursor on every path, including the early returns.
        @JvmStatic
        fun queryDataColumn(
            context: Context,
            uri: Uri,
            selection: String?,
            selectionArgs: Array<String>?
        ): String? {
            var cursor: Cursor? = null
            val column = "_data"
            val nameColumn = "_display_name"
            val projections = arrayOf<String?>(column, nameColumn)
            try {
                val resolver: ContentResolver = context.contentResolver
                cursor = resolver.query(
                    uri, projections,
                    selection, selectionArgs, null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    val index: Int
                    if (uri.toString()
                            .startsWith("content://com.google.android.gallery3d")
                    ) {
                        index = cursor.getColumnIndex(nameColumn)
                    } else {
                        index = cursor.getColumnIndex(column)
                    }
                    if (index == -1) {
                        return null
                    }
                    return cursor.getString(index)
                }
            } finally {
                cursor?.close()
            }
            return null
        }

        // Maps a URI to a File by provider authority. Primary-volume external-storage documents
        // become a path under the external storage directory. Download and media documents are
        // looked up through queryDataColumn, and apps.docs.storage documents are copied into the
        // cache file "tmp". Other content URIs use their last path segment for the photos
        // authority and queryDataColumn otherwise, and file URIs use their path. Every other case
        // returns null, including non-primary external volumes and unknown document authorities.
        @JvmStatic
        fun getFileFromUri(
            context: Context,
            uri: Uri
        ): File? {
            var path: String? = null
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if ("com.android.externalstorage.documents" == uri.authority) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // For an example ID "primary:DCIM/a.jpg", split[0] "primary" selects the
                    // volume and split[1] "DCIM/a.jpg" is appended, giving <external storage
                    // dir>/DCIM/a.jpg.
                    val split = docId.split(":".toRegex()).toTypedArray()
                    val type = split[0]
                    if ("primary".equals(type, ignoreCase = true)) {
                        path = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                } else if ("com.android.providers.downloads.documents" == uri.authority) {
                    val id = DocumentsContract.getDocumentId(uri)
                    val external = "content://downloads/public_downloads"
                    // An ID prefixed "raw:" already carries an absolute path, so
                    // "raw:/storage/x.pdf" returns File("/storage/x.pdf") directly. Any other ID
                    // must parse as a Long for the appended-ID lookup; otherwise toLong throws to
                    // the caller.
                    if (id != null && id.startsWith("raw:")) {
                        return File(id.substring(4))
                    }
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse(external), id.toLong()
                    )
                    path = queryDataColumn(context, contentUri, null, null)
                } else if ("com.android.providers.media.documents" == uri.authority) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // Media document IDs have the form "type:id": "image:42" picks the images
                    // table and queries _id=42. Types other than image, video or audio return null
                    // before any query runs.
                    val split = docId.split(":".toRegex()).toTypedArray()
                    val type = split[0]
                    var contentUri: Uri? = null
                    when (type) {
                        "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    if (contentUri == null) {
                        return null
                    }
                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])
                    path = queryDataColumn(context, contentUri, selection, selectionArgs)
                } else if ("com.google.android.apps.docs.storage" == uri.authority) {
                    // Every copy goes to the same cache file named tmp, so each call overwrites
                    // the copy made by the previous one.
                    val result = File(context.applicationContext.cacheDir, "tmp").absolutePath
                    var inputStream: FileInputStream? = null
                    var outputStream: FileOutputStream? = null
                    var pfd: ParcelFileDescriptor? = null
                    try {
                        // A null descriptor returns null at once. The finally block still runs,
                        // and closing the null streams there does nothing.
                        pfd = context.contentResolver.openFileDescriptor(uri, "r") ?: return null
                        val fd = pfd.fileDescriptor
                        inputStream = FileInputStream(fd)
                        outputStream =
                            FileOutputStream(result)
                        val buffer = ByteArray(4 * 1024)
                        var read: Int
                        while ((inputStream.read(buffer).also { read = it }) != -1) {
                            outputStream.write(buffer, 0, read)
                        }
                        val file = File(result)
                        // The streams are closed here and again in finally; closeQuietly swallows
                        // any error from the second close.
                        closeQuietly(inputStream)
                        closeQuietly(outputStream)
                        return file
                    } catch (fnfe: IOException) {
                        closeQuietly(inputStream)
                        closeQuietly(outputStream)
                        return null
                    } finally {
                        closeQuietly(inputStream)
                        closeQuietly(outputStream)
                        closeQuietly(pfd)
                    }
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                if ("com.google.android.apps.photos.content" == uri.authority) {
                    path = uri.lastPathSegment
                } else {
                    path = queryDataColumn(context, uri, null, null)
                }
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                path = uri.path
            }
            if (path != null) {
                return File(path)
            }
            return null
        }

        @JvmStatic
        fun createFloatBuffer(coords: FloatArray): FloatBuffer {
            val bb = ByteBuffer.allocateDirect(coords.size * 4)
            bb.order(ByteOrder.nativeOrder())
            val fb = bb.asFloatBuffer()
            fb.put(coords)
            fb.position(0)
            return fb
        }

        @JvmStatic
        fun identityMatrix(): FloatArray {
            return floatArrayOf(
                1f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f,
                0f, 0f, 1f, 0f,
                0f, 0f, 0f, 1f
            )
        }

        @JvmStatic
        fun buildAuthQuery(
            nonce: String,
            app: String
        ): String {
            val nonceHex = String.format("%08x", 1)
            // %08x prints a negative int in its two's-complement form, so the client nonce is
            // always exactly eight hex digits.
            val cnoncHex: String = String.format("%08x", SecureRandom().nextInt())
            var basePath = app
            val qPos: Int = app.indexOf("?")
            if (qPos >= 0) basePath = app.substring(0, qPos)
            val full = if (basePath.contains("/")) basePath else "$basePath/_definst_"
            // This hash covers only constant text, so it is the same on every call.
            val innerHash: String = md5Hex(":live:")
            val outerHash: String = md5Hex("publish:/$full")
            val response: String = md5Hex("$innerHash:$nonce:$nonceHex:$cnoncHex:auth:$outerHash")
            // user= is left empty. The cnonce and nc values that went into the hash are sent back
            // so the other side can recompute the response.
            return "?authmod=llnw&user=&nonce=$nonce&cnonce=$cnoncHex&nc=${nonceHex}&response=$response"
        }

        @JvmStatic
        fun unionRect(rectFList: ArrayList<RectF?>): RectF? {
            var resLeft = Int.MAX_VALUE
            var resTop = Int.MAX_VALUE
            var resRight = 0
            var resBottom = 0
            for (rectF in rectFList) {
                if (rectF == null) {
                    continue
                }
                val left = rectF.left
                if (left < resLeft) {
                    resLeft = Math.round(left)
                }
                val top = rectF.top
                if (top < resTop) {
                    resTop = Math.round(top)
                }
                val right = rectF.right
                if (right > resRight) {
                    resRight = Math.round(right)
                }
                val bottom = rectF.bottom
                if (bottom > resBottom) {
                    resBottom = Math.round(bottom)
                }

                // Clamp negative coordinates to zero
                if (resLeft < 0) {
                    resLeft = 0
                }
                if (resTop < 0) {
                    resTop = 0
                }
            }
            return if (resLeft != Int.MAX_VALUE) RectF(
                resLeft.toFloat(),
                resTop.toFloat(), resRight.toFloat(), resBottom.toFloat()
            ) else null
        }

        @JvmStatic
        fun md5Hex(buffer: String): String {
            return try {
                val md: MessageDigest = MessageDigest.getInstance("MD5")
                val digest: ByteArray = md.digest(buffer.toByteArray(charset("UTF-8")))
                digest.joinToString("") { "%02x".format(it) }
            } catch (e: NoSuchAlgorithmException) {
                ""
            } catch (e: UnsupportedEncodingException) {
                ""
            }
        }

        @JvmStatic
        fun parseNonce(description: String): String {
            for (p in description.split("&")) if (p.startsWith("nonce=")) return p.substring("nonce=".length)
            return ""
        }

        @JvmStatic
        fun parseOpaque(challenge: String): String {
            for (p in challenge.split("&")) if (p.startsWith("opaque=")) return p.substring("opaque=".length)
            return ""
        }

        @JvmStatic
        fun getExifRotation(imageData: ByteArray?): Int {
            var offset = 0
            if (imageData == null) return 0
            // offset + 3 < size keeps the marker and both length bytes readable. The loop also
            // stops at the first byte in marker position that is not 0xFF.
            while (offset + 3 < imageData.size && (imageData[offset++].toInt() and 0xFF) == 0xFF) {
                var marker: Int = imageData[offset].toInt() and 0xFF

                // Check if the marker is a padding.
                if (marker == 0xFF) {
                    // offset is not advanced past this byte, so the next pass treats it as the
                    // 0xFF that starts a new marker.
                    continue
                }
                offset++

                // Check if the marker is SOI or TEM.
                if (marker == 0xD8 || marker == 0x01) {
                    continue
                }
                // Check if the marker is EOI or SOS.
                if (marker == 0xD9 || marker == 0xDA) {
                    break
                }

                // Get the length and check if it is reasonable.
                val length: Int = readIntBytes(imageData, offset, 2, false)
                // A length below 2 cannot even cover its own two bytes, and one that runs past the
                // array means the data is truncated. Both stop the scan with 0.
                if (length < 2 || offset + length > imageData.size) {
                    return 0
                }

                // Parse the EXIF data if the marker is EXIF in APP1.
                if (marker == 0xE1 && length >= 8
                    && readIntBytes(imageData, offset + 2, 4, false) == 0x45786966 // "Exif"
                    && readIntBytes(imageData, offset + 6, 2, false) == 0
                ) {
                    // This skips the two length bytes and the six-byte Exif header checked above,
                    // so offset lands on the TIFF header. The remaining length must exceed 8 bytes
                    // to hold the byte-order mark and the first-IFD offset.
                    offset += 8
                    return if (length - 8 > 8) parseExif(imageData, offset, length - 8) else 0
                }

                // Skip other markers.
                offset += length
            }
            return 0
        }

        // Reads the TIFF header at exifOffset to choose the byte order, then jumps to the first
        // IFD. It scans that IFD's 12-byte entries for tag 0x0112 and maps orientation 6, 3 and 8
        // to 90, 180 and 270 degrees. Any other orientation value, a bad header or a missing tag
        // returns 0. length tracks the bytes left in the segment, so entries past it are not read.
        private fun parseExif(
            imageData: ByteArray,
            exifOffsetParam: Int,
            length: Int
        ): Int {
            var exifOffset = exifOffsetParam
            var length = length
            val endianMarker: Int = readIntBytes(imageData, exifOffset, 4, false)
            val littleEndian: Boolean
            if (endianMarker == 0x49492A00) {
                // TIFF header (little endian)
                littleEndian = true
            } else if (endianMarker == 0x4D4D002A) {
                // TIFF header (big endian)
                littleEndian = false
            } else {
                return 0
            }
            // Check that the offset to the first IFD is valid.
            val offsetToFirstIFD: Int =
                readIntBytes(imageData, exifOffset + 4, 4, littleEndian) + 2
            // The +2 above folds in the two-byte entry count that precedes the entries, so
            // exifOffset then lands on the first entry and the count is read at exifOffset - 2. A
            // usual first-IFD offset of 8 becomes 10, the smallest value accepted here.
            if (offsetToFirstIFD < 10 || offsetToFirstIFD > length) {
                return 0
            }
            // Skip to the first IFD, and check the size of each IFD entry.
            exifOffset += offsetToFirstIFD
            length -= offsetToFirstIFD
            val numOfIFDEntries: Int =
                readIntBytes(imageData, exifOffset - 2, 2, littleEndian)
            var i = numOfIFDEntries
            // Both the declared entry count and the bytes remaining bound the scan. A count larger
            // than the data stops once fewer than 12 bytes are left.
            while (i-- > 0 && length >= 12) {
                // Check if the entry is the orientation tag.
                if (readIntBytes(imageData, exifOffset, 2, littleEndian) == 0x0112) {
                    // An IFD entry holds the tag (2 bytes), type (2), count (4) and then the value
                    // field at +8. A short orientation value sits in the first two bytes of that
                    // field.
                    val orientation: Int =
                        readIntBytes(imageData, exifOffset + 8, 2, littleEndian)
                    when (orientation) {
                        6 -> return 90
                        3 -> return 180
                        8 -> return 270
                    }
                    return 0
                }
                exifOffset += 12
                length -= 12
            }
            return 0
        }

        @JvmStatic
        fun readIntBytes(
            imageData: ByteArray,
            offset: Int,
            length: Int,
            littleEndian: Boolean
        ): Int {
            var offset = offset
            var length = length
            var count: Int = 0
            var step: Int = 1
            if (littleEndian) {
                offset += length - 1
                step = -1
            }
            while (length-- > 0) {
                count = count shl 8 or (imageData[offset].toInt() and 0xFF)
                offset += step
            }
            return count
        }

        @JvmStatic
        fun parseSalt(description: String): String {
            val parts = description.split("&").toTypedArray()
            for (i in parts) {
                if (i.startsWith("salt=")) {
                    return i.substring("salt=".length)
                }
            }
            return ""
        }

        // Set once OpenCV's native library is loaded (initialize, the ActionDispatcher filters).
        @JvmField
        var initialized: Boolean = false

        @JvmStatic
        fun initialize() {
            initialized = loadOpenCv()
        }

        @JvmStatic
        fun loadOpenCv(): Boolean {
            Log.d("OpenCV/StaticHelper", "First attempt to load libs")
            Log.d("OpenCV/StaticHelper", "Trying to load library opencv_java4")
            try {
                System.loadLibrary("opencv_java4")
                Log.d("OpenCV/StaticHelper", "Library opencv_java4 loaded")
            } catch (e: UnsatisfiedLinkError) {
                Log.d("OpenCV/StaticHelper", "Cannot load library \"opencv_java4\"")
                e.printStackTrace()
                Log.d("OpenCV/StaticHelper", "First attempt to load libs fails")
                return false
            }
            Log.d("OpenCV/StaticHelper", "First attempt to load libs is OK")
            val seperator: String = System.getProperty("line.separator")
            val libso: Array<String> =
                Core.d().split(seperator).toTypedArray()
            for (lib in libso) Log.i("OpenCV/StaticHelper", lib)
            return true
        }

        @JvmStatic
        fun isStoreType(v: Int): Boolean {
            val location = SessionState.DEFAULT.settings.location
            if (location == null || location.column == v) {
                return true
            }
            return false
        }

        @JvmStatic
        fun querySkuDetails(priceKey: String, skuList: ArrayList<String>) {
            if (isStoreType(0)) {
                val billingManager: BillingManager = BillingManager.instance
                try {
                    // If either check is false, no query is sent and no callback fires.
                    if (billingManager.ensureConnected(true) && billingManager.billingClient.isReady) {
                        val skuDetailsParams: SkuDetailsParams.Builder =
                            SkuDetailsParams.newBuilder()
                        skuDetailsParams.setSkusList(skuList).setType("inapp")
                        billingManager.billingClient.querySkuDetailsAsync(
                            skuDetailsParams.build(),
                            PurchaseCallback(22)
                        )
                    }
                } catch (e: java.lang.Exception) {
                    CrashReporter.reportSafely(e, true)
                }
            } else if (isStoreType(50256)) {
                val helper: HuaweiPurchaseHelper =
                    HuaweiPurchaseHelper.instance
                try {
                    val activity = ActivityStack.getTopActivity()
                    // The helper singleton gets the current top activity, and retryPending is
                    // cleared before the query. A later startPurchase on this store can therefore
                    // create a new purchase intent.
                    helper.activity = activity
                    helper.retryPending = false
                    val client = Iap.getIapClient(activity)
                    val req = ProductInfoReq()
                    req.priceType = 0
                    req.productIds = skuList
                    val task = client.obtainProductInfo(req)
                    // priceKey reaches only the success callback; a failure goes to
                    // PurchaseCallback(23) without it.
                    task.addOnSuccessListener(ProductInfoCallback(priceKey, 0))
                        .addOnFailureListener(PurchaseCallback(23))
                } catch (e: java.lang.Exception) {
                    CrashReporter.reportSafely(e, true)
                }
            } else {
                val request: StoreRequest =
                    StoreRequest.instance
                try {
                    // The request singleton is changed in place, and the session context is cast
                    // to app.storage.ImageLoader. If the cast fails, the catch below reports the
                    // ClassCastException.
                    request.activity = ActivityStack.getTopActivity()
                    request.retryPending = false
                    (MainActivity.versusSession.context as app.storage.ImageLoader).sendRequest(
                        request, 131, true, priceKey
                    )
                } catch (e: java.lang.Exception) {
                    CrashReporter.reportSafely(e, true)
                }
            }
        }

        @JvmStatic
        fun compileShader(shaderType: Int, shaderSource: String): Int {
            val shaderId = GLES20.glCreateShader(shaderType)
            if (shaderId == 0) {
                Log.e("OpenGlUtil", "compileShader error! Shader type: " + shaderType)
                Log.e("OpenGlUtil", "Shader source: " + shaderSource)
                // shaderId is 0 here, so the caller gets the same value as for a compile failure.
                return shaderId
            }
            // Add the source code to the shader and compile it
            GLES20.glShaderSource(shaderId, shaderSource)
            GLES20.glCompileShader(shaderId)
            val status = IntArray(1)
            GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, status, 0)
            Log.d(
                "OpenGlUtil", "onSurfaceCreated, compiling vertex source, result: " +
                        GLES20.glGetShaderInfoLog(shaderId)
            )
            if (status[0] == 0) {
                GLES20.glDeleteShader(shaderId)
                Log.d("OpenGlUtil", "onSurfaceCreated, compile vertex failed.")
                return 0
            }
            return shaderId
        }

        @JvmStatic
        fun createTexture(bitmap: Bitmap?): Int {
            val textureResult = IntArray(1)
            GLES20.glGenTextures(1, textureResult, 0)
            if (textureResult[0] == 0) {
                return 0
            }
            // Bind the texture handle to the 2D texture target.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureResult[0])

            // Configure min/mag filtering, i.e. what scaling method do we use if what we're rendering
            // is smaller or larger than the source image.
            GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST.toFloat()
            )
            GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR.toFloat()
            )
            GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE.toFloat()
            )
            GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE.toFloat()
            )

            // Load the bitmap into the bound texture.
            if (bitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            }
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
            // Binding 0 afterwards means later texture calls by the caller cannot change this
            // texture through the 2D target.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
            return textureResult[0]
        }

        @JvmStatic
        fun minusKeyElement(
            element: CoroutineContext.Element,
            key: CoroutineContext.Key<*>
        ): CoroutineContext {
            return if (element.key == key) EmptyCoroutineContext else element
        }

        @JvmStatic
        fun handlePurchaseResult(data: Intent?) {
            val helper: HuaweiPurchaseHelper =
                HuaweiPurchaseHelper.instance
            try {
                if (data == null) {
                    helper.finishPurchase()
                    return
                }
                val purchaseResultInfo =
                    Iap.getIapClient(helper.activity).parsePurchaseResultInfoFromIntent(
                        data
                    )
                when (purchaseResultInfo.returnCode) {
                    0 -> {
                        if (HuaweiPurchaseHelper.verifySignature(
                                purchaseResultInfo.inAppPurchaseData, purchaseResultInfo.inAppDataSignature
                            )
                        ) {
                            helper.consumeHuaweiPurchase(purchaseResultInfo.inAppPurchaseData)
                        } else {
                            helper.activity.showMsg("Pay successful,sign failed")
                            helper.finishPurchase()
                        }
                        return
                    }
                    60000 -> {
                        helper.finishPurchase()
                        return
                    }
                    60051 -> {
                        // finishPurchase is not called on this path. PurchaseCallback(27) and
                        // PurchaseCallback(26) receive the owned-purchases result while the user
                        // sees a retry message.
                        val req = OwnedPurchasesReq()
                        req.priceType = 0
                        val task =
                            Iap.getIapClient(helper.activity)
                                .obtainOwnedPurchases(req)
                        task.addOnSuccessListener(PurchaseCallback(27))
                            .addOnFailureListener(PurchaseCallback(26))
                        helper.activity.showMsg("Error occured.Please try again")
                        return
                    }
                }
                helper.finishPurchase()
            } catch (e: Exception) {
                CrashReporter.reportSafely(e, true)
                helper.finishPurchase()
            }
        }

        @JvmStatic
        fun isProcessorEntry(entry: Pair<String?, CharSequence?>): Boolean {
            if (entry.first != "processor") {
                return false
            }
            return entry.second!!.all { it.isDigit() }
        }

        @JvmStatic
        fun mergeContext(
            context: CoroutineContext,
            element: CoroutineContext.Element
        ): CoroutineContext {
            if (context === EmptyCoroutineContext) return element
            return context.fold(element as CoroutineContext) { acc, e -> acc + e }
        }

        @JvmStatic
        fun rectContains(outer: Rect, inner: Rect, edgeLength: Int): Boolean {
            return (outer.contains(
                inner.left + edgeLength,
                inner.top + edgeLength,
                inner.right - edgeLength,
                inner.bottom - edgeLength
            ))
        }

        @JvmStatic
        fun deleteMediaItems(
            folderName: String,
            name: String,
            ids: ArrayList<Long?>
        ): Array<MediaItem2?>? {
            val payload = DataCacheManager.getInstance().getGiphyList(name)
            if (payload != null && payload.items != null && payload.items.size > 0) {
                // An explicit iterator is used so i.remove() can drop items while walking the
                // list.
                val i = payload.items.iterator()
                while (i.hasNext()) {
                    val item = i.next()
                    for (id in ids) {
                        // Null entries in ids are skipped, and the comparison is by value.
                        if (id != null && id == item.id) {
                            CacheFileManager.deleteFile(
                                CacheFileManager.cacheFile(
                                    folderName, item.id.toString(), ".jpg"
                                )
                            )
                            if (item.type == 'V' && folderName === "media_type_face_model") {
                                CacheFileManager.deleteFile(
                                    CacheFileManager.cacheFile(
                                        folderName, item.id.toString(), CacheFileManager.suffix
                                    )
                                )
                            }
                            i.remove()
                            break
                        }
                    }
                }
                DataCacheManager.getInstance().savePayload(name, payload)
                if (payload.items != null) {
                    return payload.items.toTypedArray()
                }
            }
            return null
        }

        @JvmStatic
        fun getVersionName(packageName: String): String? {
            val context = appContext
            if (context != null) {
                try {
                    return context.packageManager.getPackageInfo(packageName, 0).versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    ValueUtils.logTagged("h", "getVersion NameNotFoundException : " + e.message)
                    return ""
                } catch (e: Exception) {
                    ValueUtils.logTagged("h", "getVersion: " + e.message)
                    return ""
                } catch (e: Throwable) {
                    ValueUtils.logTagged("h", "throwable")
                    return ""
                }
            }
            return ""
        }

        @JvmStatic
        fun runWithTimeout(timeoutMs: Long, block: () -> Any?): Result<Any?> {
            var stackTrace: List<StackTraceElement>? = null
            val threadRef = AtomicReference<Thread?>(null)
            val insideWorker: Boolean? = TimeoutGuard.insideWorker.get()
            // A call made on a thread where TimeoutGuard.insideWorker is true is handed to
            // CrashReporter.report before going on.
            if (insideWorker ?: false) {
                CrashReporter.report(IllegalStateException())
            }
            val submitted = runCatching {
                TimeoutExecutor.executor.submit(com.google.android.exoplayer2.upstream.d(threadRef, block, 2))
            }
            val submitError = submitted.exceptionOrNull()
            if (submitError == null) {
                val future = submitted.getOrThrow()
                // future.get throws TimeoutException once timeoutMs passes. Errors thrown by block
                // itself arrive wrapped in ExecutionException and are returned that way.
                var result: Result<Any?> = runCatching { future.get(timeoutMs, TimeUnit.MILLISECONDS) }
                val error = result.exceptionOrNull()
                if (error != null) {
                    result = runCatching {
                        if (error !is TimeoutException) {
                            throw error
                        }
                        // Attach the worker thread's stack trace to the timeout
                        val thread = threadRef.get()
                        if (thread != null) {
                            val trace = thread.stackTrace
                            if (trace != null) {
                                stackTrace = trace.toList()
                            }
                        }
                        // stackTrace stays null when threadRef was never filled, so the exception
                        // may carry no worker trace.
                        throw TimeoutStackException(error, stackTrace)
                    }
                }
                if (result.exceptionOrNull() != null) {
                    // The future is cancelled after any failure, not only a timeout, which
                    // interrupts a block that is still running. Errors from cancel are swallowed.
                    runCatching { future.cancel(true) }
                }
                return result
            }
            return Result.failure(submitError)
        }

        @JvmStatic
        fun queryHomeCountry(callback: HomeCountryCallback, context: Context, selection: String?) {
            var homeCountry: String? = null
            var cursor: Cursor? = null
            var packageName: String? = null
            try {
                val builder = VerifyKitBuilder()
                val intent = Intent("com.huawei.appmarket.appmarket.intent.action.AppDetail.withdetailId")
                builder.context = context.applicationContext
                builder.intent = intent
                builder.queryFlags = 1
                DeviceInfoFactory.getDeviceInfo(context)
                val certificates = ArrayList<String>()
                // Market packages are accepted only when signed with one of these certificate
                // digests; device type 2 adds a further digest for a separate package name.
                certificates.add("3BAF59A2E5331C30675FAB35FF5FFF0D116142D3D4664F1C3CB804068B40614F")
                certificates.add("FFE391E0EA186D0734ED601E4E70E3224B7309D48E2075BAC46D8C667EAE7212")
                for (certificate in certificates) {
                    builder.addCertificate("com.huawei.appmarket", certificate)
                }
                if (DeviceTypes.getDeviceType(context) == 2) {
                    builder.addCertificate("com.huawei.appmarketwear", "CE1EF7188F820973C191227D95D54311ED3A65EC83E37009E898A1C058BBC775")
                }
                packageName = builder.getVerifiedPackageName()
                Log.d(
                    "ServiceVerifyKitUtils",
                    "genVerifiedPackageName, get market packageName from verify kit is: " + packageName
                )
            } catch (e: Throwable) {
                // Any Throwable during verification, Errors included, leaves packageName null and
                // leads to the failure path below.
                Log.e("ServiceVerifyKitUtils", "genVerifiedPackageName error")
            }
            // error is assigned on both failing branches below; the provider branch returns before
            // reaching the shared onFailure.
            val error: Exception
            if (packageName == null) {
                Log.w("MarketHomeCountryByProvider", "get verify market package name is null")
                clearHomeCountry(context)
                error = Exception("get verify market package name is null")
            } else {
                val uriString = "content://" + packageName + ".commondata/item/1"
                val uri = Uri.parse(uriString)
                if (uri != null && !TextUtils.isEmpty(packageName)) {
                    val info = context.packageManager.resolveContentProvider(uri.authority!!, 0)
                    if (info != null) {
                        val applicationInfo = info.applicationInfo
                        if (applicationInfo != null && TextUtils.equals(packageName, applicationInfo.packageName)) {
                            Log.i("MarketHomeCountryByProvider", "valid provider uri = " + uri)
                            try {
                                cursor = context.contentResolver.query(Uri.parse(uriString), null, selection, null, null)
                                if (cursor != null && cursor.moveToFirst()) {
                                    // If the homecountry column is missing, getColumnIndex gives
                                    // -1 and getString then throws. The catch reports that as
                                    // "query cursor exception".
                                    homeCountry = cursor.getString(cursor.getColumnIndex("homecountry"))
                                    if (homeCountry == null) {
                                        Log.w("MarketHomeCountryByProvider", "by provider get homeCountry is null")
                                        callback.onFailure(Exception("get homeCountry by provider is null"))
                                    } else {
                                        HomeCountryPreferences.getInstance(context).saveHomeCountry(homeCountry)
                                        HomeCountryPreferences.getInstance(context).saveCountryCode(homeCountry)
                                        // getColumnIndex returns -1 for an absent column, so the
                                        // duration is stored only when the provider supplies it.
                                        if (cursor.getColumnIndex("effectiveduration") != -1) {
                                            val duration = cursor.getLong(cursor.getColumnIndex("effectiveduration"))
                                            HomeCountryPreferences.getInstance(context).saveEffectiveDuration(duration)
                                        }
                                        callback.onSuccess(homeCountry)
                                    }
                                } else {
                                    Log.e("MarketHomeCountryByProvider", "cursor = null")
                                    callback.onFailure(Exception("cursor is null"))
                                }
                            } catch (e: Exception) {
                                Log.e("MarketHomeCountryByProvider", "query cursor exception")
                                callback.onFailure(Exception("query cursor exception"))
                            } finally {
                                if (cursor != null) {
                                    try {
                                        cursor.close()
                                    } catch (e: Exception) {
                                        Log.e("MarketHomeCountryByProvider", "close cursor exception")
                                        callback.onFailure(Exception("close cursor exception"))
                                    }
                                }
                                // This check also runs after onSuccess. A non-empty value keeps
                                // the stored data, but an empty string is saved, reported as
                                // success, and then cleared here.
                                if (TextUtils.isEmpty(homeCountry)) {
                                    clearHomeCountry(context)
                                }
                            }
                            // Returning here skips the shared onFailure at the end, because this
                            // branch has already reported its outcome through the callback.
                            return
                        }
                    } else {
                        Log.w("MarketHomeCountryByProvider", "isProviderValid, invalid provider: " + uri)
                    }
                }
                // Reached when no provider resolves, the provider belongs to another package, or
                // the URI check fails; all of these are reported as "homeCountry uri is invalid".
                Log.w("MarketHomeCountryByProvider", "homeCountry uri is invalid")
                clearHomeCountry(context)
                error = Exception("homeCountry uri is invalid")
            }
            callback.onFailure(error)
        }

        @JvmStatic
        fun saveMediaFiles(context: Context, paths: Array<String>, folderName: String, name: String): MediaItemList? {
            var list: MediaItemList? = null
            try {
                if (paths.size > 0) {
                    val loaded = DataCacheManager.getInstance().getGiphyList(name)
                    list = loaded
                    var id: Long = DateUtils.currentTimeMillis()
                    for (path in paths) {
                        // guessContentTypeFromName returns null for unknown extensions. startsWith
                        // then throws, which ends the whole batch in the catch.
                        val isVideo = URLConnection.guessContentTypeFromName(path).startsWith("video")
                        val item = MediaItem2()
                        item.setType(if (isVideo) 'V' else 'P')
                        val file = CacheFileManager.cacheFile(folderName, id.toString(), ".jpg")
                        if (folderName == "media_type_puzzle") {
                            val bitmap = BitmapFactory.decodeFile(path)
                            val size = AppUtils2.dpToPx(context, 200f)
                            val scaled = ImageLoader.scaleBitmap(bitmap, size, size, true)
                            ImageLoader.saveBitmap(scaled, file)
                        } else if (isVideo) {
                            CacheFileManager.createVideoThumbnail(context, File(path), file)
                            val videoFile = CacheFileManager.cacheFile(folderName, id.toString(), CacheFileManager.suffix)
                            AppUtils2.copyFile(File(path), videoFile)
                        } else {
                            AppUtils2.copyFile(File(path), file)
                        }
                        item.setId(id)
                        item.setDate(DateUtils.currentDate())
                        loaded.items.add(0, item)
                        // Keep at most 100 cached items
                        if (loaded.items.size > 100) {
                            // Items are prepended, so removing the last one drops the oldest entry
                            // from the list.
                            loaded.items.removeAt(loaded.items.size - 1)
                        }
                        // Ids are consecutive from the start time: three files saved at time t get
                        // t, t+1 and t+2, and t+2 ends up first in the list.
                        id = id + 1L
                    }
                    DataCacheManager.getInstance().savePayload(name, loaded)
                }
                return list
            } catch (e: Exception) {
                CrashReporter.reportSafely(e, true)
                return list
            }
        }

        @JvmStatic
        fun clearHomeCountry(context: Context) {
            HomeCountryPreferences.getInstance(context).saveHomeCountry(null)
            val preferences = HomeCountryPreferences.getInstance(context)
            try {
                val editor = preferences.preferences.edit()
                editor.clear()
                editor.commit()
            } catch (e: Exception) {
                Log.e("HomeCountrySharedPreference", "clear error")
            }
        }

        @JvmStatic
        fun withStep(range: IntRange, step: Int): IntProgression {
            val isPositive = step > 0
            val boxedStep: Int = step
            if (!isPositive) {
                throw IllegalArgumentException("Step must be positive, was: $boxedStep.")
            }
            val actualStep = if (range.step <= 0) -step else step
            return IntProgression.fromClosedRange(range.first, range.last, actualStep)
        }

        @JvmStatic
        fun artificialFrame(name: String, exception: Exception): StackTraceElement {
            val element = exception.stackTrace[0]
            return StackTraceElement("_COROUTINE.$name", "_", element.fileName, element.lineNumber)
        }

        @JvmStatic
        @OptIn(ExperimentalEncodingApi::class)
        fun md5Base64(s: String): String {
            return try {
                val md: MessageDigest = MessageDigest.getInstance("MD5")
                md.update(s.toByteArray(Charsets.UTF_8))
                val digest: ByteArray = md.digest()
                Base64.Default.encode(digest)
            } catch (e: Exception) {
                ""
            }
        }

        @JvmStatic
        fun addSuppressedCompat(throwable: Throwable, exception: Throwable) {
            if (throwable !== exception) {
                val sdkVersion: Int? = Build.VERSION.SDK_INT
                if (sdkVersion != null && sdkVersion < Build.VERSION_CODES.KITKAT) {
                    val addSuppressedMethod: Method? = ThrowableReflection.addSuppressedMethod
                    addSuppressedMethod?.invoke(throwable, exception)
                } else {
                    throwable.addSuppressed(exception)
                }
            }
        }

        @JvmStatic
        fun rangeUntil(from: Int, to: Int): IntRange {
            if (to <= Int.MIN_VALUE) {
                return IntRange.EMPTY
            }
            return IntRange(from, to - 1)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun appendElement(builder: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
            if (transform != null) {
                builder.append(transform(element))
                return
            }
            if (element == null || element is CharSequence) {
                builder.append(element as CharSequence?)
                return
            }
            if (element is Char) {
                builder.append(element)
                return
            }
            builder.append(element.toString())
        }

        @JvmStatic
        @Synchronized
        fun getDeviceProtectedPreferences(context: Context): SharedPreferences? {
            if (prefs == null) {
                prefs = context.createDeviceProtectedStorageContext().getSharedPreferences("aegis", 0)
            }
            return prefs
        }

        @JvmStatic
        fun startPurchase(price: ProductPrice) {
            if (isStoreType(0)) {
                val billingManager: BillingManager = BillingManager.instance
                // This cast runs before the try, so a payload that is not SkuDetails throws to the
                // caller instead of being reported.
                val skuDetails: SkuDetails = price.payload as SkuDetails
                try {
                    if (billingManager.ensureConnected(true)) {
                        if (CallbackTask.getInstance().payload != null &&
                            MainActivity.versusSession.context != null &&
                            MainActivity.versusSession.controller != null
                        ) {
                            val h: SessionState = SessionState.DEFAULT
                            h.settings.paymentLimit
                            if (h.settings.paymentLimit < 0) {
                                billingManager.activity.showMsg("Payments are disabled temporary on this application. Please try again later")
                                return
                            }
                            var accountId = h.account.accountId.toString()
                            try {
                                accountId = AppUtils2.encryptWithKey(accountId, "ACCOUNT_KEY_PLACEHOLDER")
                            } catch (e: java.lang.Exception) {
                                CrashReporter.reportSafely(e, true)
                            }
                            val billingFlowParams =
                                BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .setObfuscatedAccountId(accountId)
                                    .setObfuscatedProfileId(accountId)
                                    .build()
                            val billingResult: BillingResult = billingManager.billingClient.launchBillingFlow(
                                billingManager.activity, billingFlowParams
                            )
                            // Any non-zero response code shows the billing result's debug message
                            // as a toast.
                            if (billingResult.responseCode != 0) {
                                billingManager.activity.showToast(billingResult.debugMessage)
                            }
                            return
                        }
                        billingManager.activity.showSnackBar("Your session has been expired.Please restart application")
                    }
                } catch (e: java.lang.Exception) {
                    CrashReporter.reportSafely(e, true)
                }
            } else if (isStoreType(50256)) {
                val helper: HuaweiPurchaseHelper =
                    HuaweiPurchaseHelper.instance
                // Synchronizing on the helper makes the retryPending test-and-set atomic between
                // callers. Repeated calls therefore create only one purchase intent until
                // something clears the flag, as querySkuDetails does.
                synchronized(helper) {
                    try {
                        if (CallbackTask.getInstance().payload != null && MainActivity.versusSession.context != null && MainActivity.versusSession.controller != null) {
                            if (!helper.retryPending) {
                                helper.retryPending = true
                                val client = Iap.getIapClient(helper.activity)
                                val req = PurchaseIntentReq()
                                req.productId = price.key
                                req.priceType = 0
                                // The developer payload is "U" followed by the account's user
                                // name; a user name x1 gives "Ux1".
                                req.setDeveloperPayload("U" + SessionState.DEFAULT.account.userName)
                                val task =
                                    client.createPurchaseIntent(req)
                                task.addOnSuccessListener(PurchaseCallback(25))
                                    .addOnFailureListener(PurchaseCallback(24))
                            }
                        } else {
                            helper.activity.showSnackBar("Your session has been expired.Please restart application")
                        }
                    } catch (e: java.lang.Exception) {
                        CrashReporter.reportSafely(e, true)
                        // Only this store branch calls finishPurchase when starting the purchase
                        // fails.
                        helper.finishPurchase()
                    }
                }
            } else {
                val request: StoreRequest =
                    StoreRequest.instance
                try {
                    if (CallbackTask.getInstance().payload != null && MainActivity.versusSession.context != null && MainActivity.versusSession.controller != null) {
                        // The request singleton carries the chosen price in product as well as
                        // receiving it as the send argument.
                        request.product = price
                        (MainActivity.versusSession.context as app.storage.ImageLoader).sendRequest(
                            request, 132, true, price
                        )
                    } else {
                        // request.activity is whatever the last querySkuDetails call stored on the
                        // shared request.
                        request.activity.showSnackBar("Your session has been expired.Please restart application")
                    }
                } catch (e: java.lang.Exception) {
                    CrashReporter.reportSafely(e, true)
                }
            }
        }

        @JvmStatic
        fun showPaymentWarning(activity: BaseActivity?) {
            val billingManager: BillingManager =
                BillingManager.instance
            try {
                val builder: AlertDialog.Builder =
                    AlertDialog.Builder(activity!!, R.style.RoundedDialog)
                builder.setPositiveButton(
                    AppUtils2.resolveString(R.string.general_yes),
                    DialogClickListener(activity, 2)
                )
                    .setNegativeButton(
                        AppUtils2.resolveString(R.string.general_no),
                        DialogActionListener(15)
                    )
                if (!activity.isFinishing) {
                    builder.setTitle(AppUtils2.resolveString(R.string.general_warning))
                        .setMessage(AppUtils2.resolveString(R.string.payment_warning_inprogress))
                        .create()
                        .show()
                }
            } catch (e: java.lang.Exception) {
                CrashReporter.reportSafely(e, true)
            }
        }

        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (ignored: Throwable) {
            }
        }

        @JvmStatic
        fun copyRect(from: RectF): RectF {
            return RectF(from.left, from.top, from.right, from.bottom)
        }

        @JvmStatic
        fun clampUnit(value: Float): Float {
            if (value < 0f) return 0f
            if (value > 1f) return 1f
            return value
        }

        @JvmStatic
        fun clampLong(value: Long): Long {
            if (value < -4611686018427387903L) return -4611686018427387903L
            if (value > 4611686018427387903L) return 4611686018427387903L
            return value
        }

        @JvmStatic
        fun copyExifAttributes(
            context: Context,
            sourceUri: Uri?,
            targetUri: Uri?,
            width: Int,
            height: Int
        ) {
            try {
                if (sourceUri == null || targetUri == null) {
                    return
                }
                val sourceFile: File? = getFileFromUri(context, sourceUri)
                val targetFile: File? = getFileFromUri(context, targetUri)
                if (sourceFile == null || targetFile == null) {
                    return
                }
                val sourcePath: String = sourceFile.absolutePath
                val targetPath: String = targetFile.absolutePath
                val exifSource: ExifInterface = ExifInterface(sourcePath)
                val attributes: MutableList<String> = ArrayList<String>()
                attributes.add(ExifInterface.TAG_DATETIME)
                attributes.add(ExifInterface.TAG_FLASH)
                attributes.add(ExifInterface.TAG_FOCAL_LENGTH)
                attributes.add(ExifInterface.TAG_GPS_ALTITUDE)
                attributes.add(ExifInterface.TAG_GPS_ALTITUDE_REF)
                attributes.add(ExifInterface.TAG_GPS_DATESTAMP)
                attributes.add(ExifInterface.TAG_GPS_LATITUDE)
                attributes.add(ExifInterface.TAG_GPS_LATITUDE_REF)
                attributes.add(ExifInterface.TAG_GPS_LONGITUDE)
                attributes.add(ExifInterface.TAG_GPS_LONGITUDE_REF)
                attributes.add(ExifInterface.TAG_GPS_PROCESSING_METHOD)
                attributes.add(ExifInterface.TAG_GPS_TIMESTAMP)
                attributes.add(ExifInterface.TAG_MAKE)
                attributes.add(ExifInterface.TAG_MODEL)
                attributes.add(ExifInterface.TAG_WHITE_BALANCE)
                attributes.add(ExifInterface.TAG_EXPOSURE_TIME)
                attributes.add(ExifInterface.TAG_F_NUMBER)
                attributes.add(ExifInterface.TAG_ISO_SPEED_RATINGS)
                attributes.add(ExifInterface.TAG_DATETIME_DIGITIZED)
                attributes.add(ExifInterface.TAG_SUBSEC_TIME)
                attributes.add(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED)
                attributes.add(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL)
                attributes.add(ExifInterface.TAG_APERTURE)
                attributes.add(ExifInterface.TAG_ISO)
                attributes.add(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED)
                attributes.add(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL)
                // Opening the target reads its existing EXIF, so tags outside the list keep their
                // current values.
                val exifTarget: ExifInterface = ExifInterface(targetPath)
                for (attribute: String in attributes) {
                    val value: String? = exifSource.getAttribute(attribute)
                    if (!TextUtils.isEmpty(value)) {
                        exifTarget.setAttribute(attribute, value)
                    }
                }
                // add image width and length if required.
                exifTarget.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, width.toString())
                exifTarget.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, height.toString())
                // With orientation written as 0, getExifRotation would report 0 for the target.
                exifTarget.setAttribute(ExifInterface.TAG_ORIENTATION, 0.toString())

                // save the exif data changes.
                exifTarget.saveAttributes()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun checkFromToIndex(toIndex: Int, size: Int) {
            if (toIndex > size) throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
        }

        // Only when editConfirmed: puts the backup ("telbelor_original_file") back in place of the
        // story file. Media types 3 and 7 restore both the internal and external copies; other
        // types restore the external copy only.
        @JvmStatic
        fun restoreStoryFiles(
            draft: StoryDraft?,
            data: ProcessTask,
            editConfirmed: Boolean
        ) {
            if (editConfirmed) {
                try {
                    // draft!! throws when draft is null; the catch reports the exception and
                    // nothing is restored.
                    val privateFile: File =
                        CacheFileManager.internalFile("story_file_" + draft!!.endTime)
                    val publicFile: File =
                        CacheFileManager.externalFile("story_file_" + draft.endTime)
                    if (IntArrays.matches(3, data.mediaType)
                        || IntArrays.matches(7, data.mediaType)
                    ) {
                        val privateBackup: File =
                            CacheFileManager.internalFile("telbelor_original_file")
                        val publicBackup: File =
                            CacheFileManager.externalFile("telbelor_original_file")
                        // Each story file is deleted before its backup is renamed onto it. A story
                        // file is still deleted when no backup exists, which leaves that location
                        // with no file.
                        if (privateFile.exists()) {
                            privateFile.delete()
                        }
                        if (publicFile.exists()) {
                            publicFile.delete()
                        }
                        if (privateBackup.exists()) {
                            privateBackup.renameTo(privateFile)
                        }
                        if (publicBackup.exists()) {
                            publicBackup.renameTo(publicFile)
                        }
                    } else {
                        if (publicFile.exists()) {
                            publicFile.delete()
                        }
                        val backupFile: File =
                            CacheFileManager.externalFile("telbelor_original_file")
                        if (backupFile.exists()) {
                            backupFile.renameTo(publicFile)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    CrashReporter.reportSafely(e, true)
                }
            }
        }

        @JvmStatic
        fun deleteProcessedFiles() {
            try {
                val processedFiles: MutableList<File> = ArrayList<File>()
                val fileNames = listOf(
                    "telbelor_processed_video",
                    "telbelor_recorded_video",
                    "telbelor_original_file",
                    "telbelor_merged_video",
                    "telbelor_temp_photo_file"
                )
                for (name: String in fileNames) {
                    processedFiles.add(CacheFileManager.internalFile(name))
                    processedFiles.add(CacheFileManager.externalFile(name))
                }
                processedFiles.add(CacheFileManager.internalFile("telbelor_compressed_video"))
                processedFiles.add(CacheFileManager.externalFile("telbelor_compressed_photo"))
                for (currentFile: File in processedFiles) {
                    if (currentFile.exists()) {
                        currentFile.delete()
                    }
                }
                CacheFileManager.clearAll()
            } catch (e: java.lang.Exception) {
                CrashReporter.reportSafely(e, true)
            }
        }

        @JvmStatic
        fun foldContext(
            element: CoroutineContext.Element,
            acc: Any?,
            operation: (Any?, CoroutineContext.Element) -> Any?
        ): Any? {
            return operation(acc, element)
        }

        @JvmStatic
        fun getSecureRandomBytes(length: Int): ByteArray {
            val bytes = ByteArray(length)
            var rnd: SecureRandom? = null
            try {
                rnd =
                    SecureRandom.getInstanceStrong()
            } catch (ex: NoSuchAlgorithmException) {
                ValueUtils.logErrorTagged(
                    "EncryptUtil",
                    "getSecureRandomBytes: NoSuchAlgorithmException"
                )
            }
            try {
                // The fallback is tried only when getInstanceStrong threw. A strong instance that
                // then fails in nextBytes is not retried with SHA1PRNG.
                if (rnd == null) rnd = SecureRandom.getInstance("SHA1PRNG")
                rnd.nextBytes(bytes)
                return bytes
            } catch (e0: NoSuchAlgorithmException) {
                ValueUtils.logErrorTagged(
                    "EncryptUtil", "getSecureRandomBytes getInstance: NoSuchAlgorithmException"
                )
            } catch (e: Exception) {
                ValueUtils.logErrorTagged(
                    "EncryptUtil", "getSecureRandomBytes getInstance: exception : ${e.message}"
                )
            }
            return ByteArray(0)
        }

        @JvmStatic
        fun randomHex(length: Int): String {
            return AppIdentity.toHex(getSecureRandomBytes(length))
        }

        @JvmStatic
        fun getElementIfMatches(
            element: CoroutineContext.Element,
            key: CoroutineContext.Key<*>
        ): CoroutineContext.Element? {
            return if (element.key == key) element else null
        }

        @JvmStatic
        fun findActivity(context: Context?): Activity? {
            if (context == null) return null
            if (context is Activity) return context
            if (context is ContextWrapper) return findActivity(context.baseContext)
            return null
        }

        @JvmStatic
        fun buildDigestAuth(
            salt: String,
            challenge: String,
            opaque: String
        ): String {
            // Same eight-hex-digit client nonce format as buildAuthQuery, newly random on each
            // call.
            val cnoncHex: String = String.format("%08x", SecureRandom().nextInt())
            var hash: String = md5Base64(salt + "")
            if (opaque.isNotEmpty()) hash += opaque
            else if (challenge.isNotEmpty()) hash += challenge

            val response = md5Base64(hash + cnoncHex)
            var query: String =
                "?authmod=adobe&user=&challenge=${cnoncHex}&response=$response"
            if (opaque.isNotEmpty()) query += "&opaque=${opaque}"

            return query
        }

        @JvmStatic
        fun loadCandyBitmap(context: Context?, candyFile: String): Bitmap? {
            val relativePath = "game/candy/$candyFile.png"
            return ImageLoader.loadAssetBitmap(context, relativePath)
        }

        @JvmStatic
        fun buildSessionId(lobbyRoom: String?): String {
            var sessionId = lobbyRoom + "_"
            sessionId += SessionState.DEFAULT.account.accountId
            return sessionId
        }

        @JvmStatic
        fun roundTo(value: Float, decimals: Int): Float {
            val factor = Math.round(Math.pow(10.0, decimals.toDouble())).toInt().toFloat()
            return Math.round(value * factor) / factor
        }

        // The names other callers use for roundTo and loadCandyBitmap.
        @JvmStatic
        fun roundToDecimals(value: Float, decimals: Int): Float = roundTo(value, decimals)

        @JvmStatic
        fun loadAsset(context: Context?, candyFile: String): Bitmap? = loadCandyBitmap(context, candyFile)
    }

    // Other names callers use for this class (store purchase, rectangles, counters, assets):
    // the companion's static members are theirs.
    abstract class PurchaseHelper : AppUtils()

    abstract class MathUtils : AppUtils()

    abstract class RectUtils : AppUtils()

    abstract class BitmapLoader : AppUtils()

    abstract class IdCounter : AppUtils()

    // The names the candy game uses for its asset bitmaps and rect helpers.
    abstract class GraphicsUtils : AppUtils()

    abstract class CandyBitmaps : AppUtils()
}
