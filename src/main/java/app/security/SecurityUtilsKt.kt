/*
 * Collects standalone helpers that the app calls directly: media metadata, RTMP chunk-header
 * parsing on big-endian stream readers, AES and PBKDF2 byte handling, HTTPS trust setup, location
 * lookup, logging, bitmap blur and small Kotlin runtime shims. The TLS path runs initTrustManager
 * → loadCertificateStore → appendCertificate and stores its results in the file-level
 * socketFactory and trustManager fields. installDefaultSslSocketFactory uses defaultSocketFactory
 * to record the platform default on its first call and put it back later. readRtmpHeader consumes
 * bytes through readUInt24 and readUInt32 and reuses earlier headers from the session history.
 * requestLocationUpdate falls back to findLastKnownLocation when no provider is enabled.
 */
@file:JvmName("SecurityUtilsKt")

package app.security

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.media.MediaMetadataRetriever
import android.opengl.GLES20
import android.os.Looper
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Log
import app.base2.LocationFix
import app.base2.LocationForwarder
import app.base2.TaskCallback
import app.chunk.ChunkType
import app.codec.ByteEncoder
import app.common.RandomBytes
import app.consent.CollectionLevel
import app.crypto.CipherConfig
import app.header.BasicHeader
import app.message.MessageType
import app.message.RtmpHeader
import app.session.CommandSessionHistory
import app.signal.Signal
import app.signal.SignalFingerprintingInfo
import app.storage.ImageLoader as PersistenceManager
import app.util.CallbackTask as AppSession
import app.util.AppUtils
import app.util.CrashReporter
import com.mobile.android.eris.R
import com.mobile.eris.activity.BaseActivity
import com.mobile.eris.activity.MainActivity
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.spec.InvalidKeySpecException
import java.util.Arrays
import java.util.regex.Pattern
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.reflect.KClass
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Holds the platform default captured by installDefaultSslSocketFactory.
 */
@JvmField
var defaultSocketFactory: SSLSocketFactory? = null

/**
 * The TLS socket factory built by initTrustManager from the certificate store; it stays unchanged
 * if that setup fails.
 */
@JvmField
var socketFactory: SSLSocketFactory? = null

/**
 * The first trust manager produced by initTrustManager; it is set in the same step as
 * socketFactory.
 */
@JvmField
var trustManager: X509TrustManager? = null

@JvmField
var initialized: Boolean = false

@JvmField
var dialog: Dialog? = null

/**
 * Returns the duration metadata of the file, which the platform reports in milliseconds, or 0 when
 * the source cannot be opened or the key is absent; a null metadata string makes valueOf throw,
 * and the catch handles that.
 */
fun getVideoDuration(file: File): Long {
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(file.absolutePath)
        val duration = java.lang.Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
        duration
    } catch (e: Exception) {
        e.printStackTrace()
        0L
    } finally {
        // The retriever is released on every path, and any failure during release is swallowed so
        // it cannot replace the result.
        runCatching { retriever.release() }
    }
}

/**
 * Returns the rotation metadata in degrees, or 0 when the file cannot be read or carries no
 * rotation entry.
 */
fun getVideoRotation(file: File): Int {
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(file.absolutePath)
        val rotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION))
        rotation
    } catch (e: Exception) {
        e.printStackTrace()
        0
    } finally {
        runCatching { retriever.release() }
    }
}

/**
 * Wraps the continuation with the dispatcher from its context, so resuming it goes through that
 * dispatcher.
 */
fun <T> interceptedContinuation(continuation: Continuation<T>): Continuation<T> = continuation.intercepted()

/**
 * Accepts characters that either check recognises, so a non-breaking space counts even though
 * Character.isWhitespace rejects it.
 */
fun isWhitespaceChar(char: Char): Boolean {
    return Character.isWhitespace(char) || Character.isSpaceChar(char)
}

/**
 * Copies length bytes starting at offset in source into destination and then restores the source
 * limit. The source position is left at offset + length, and destination must have at least length
 * bytes remaining.
 */
fun copyBufferRange(destination: ByteBuffer, source: ByteBuffer, offset: Int, length: Int) {
    val limit = source.limit()
    source.position(offset)
    source.limit(offset + length)
    destination.put(source)
    source.limit(limit)
}

/**
 * Parses one RTMP chunk header. The basic header gives the chunk type and chunk stream id, and the
 * message header fields depend on that type; fields a chunk omits are taken from the latest header
 * seen on the same chunk stream. The timestamp parameter is kept only when a type-3 chunk has no
 * earlier header on its stream.
 */
@Throws(IOException::class)
fun readRtmpHeader(input: InputStream, commandSessionHistory: CommandSessionHistory, timestamp: Int): RtmpHeader {
    // Basic header: 2 bits of chunk type followed by 6 bits of chunk stream id
    val firstRead = input.read()
    // A read of -1 on the first byte means the stream ended before any header byte arrived.
    if (firstRead == -1) {
        throw EOFException("Stream ended before the basic header")
    }
    val firstByte = firstRead.toByte()
    // The top two bits give the chunk type; for example 0x43 gives 1 here and chunk stream id 3
    // below.
    val chunkTypeValue = (firstByte.toInt() and 0xff) ushr 6
    val chunkType = ChunkType.entries.firstOrNull { it.mark == chunkTypeValue }
        ?: throw IOException("Unknown chunk type value: $chunkTypeValue")
    var chunkStreamId = (firstByte.toInt() and 0x3f).toByte().toInt()
    if (chunkStreamId > 63) {
        throw IOException("Unknown chunk stream id value: $chunkStreamId")
    }
    // Id 0 means one extra byte holds the id minus 64 (range 64..319). Id 1 means two extra bytes
    // in little-endian order, again offset by 64.
    if (chunkStreamId == 0) {
        chunkStreamId = input.read() + 64
    } else if (chunkStreamId == 1) {
        chunkStreamId = ((input.read() and 0xff) or ((input.read() and 0xff) shl 8)) + 64
    }
    val basicHeader = BasicHeader(chunkType, chunkStreamId)
    // Most recent header received on the same chunk stream
    val lastHeader = commandSessionHistory.headers.reversed()
        .firstOrNull { it.basicHeader.chunkStreamId == chunkStreamId }

    var timeStamp = timestamp
    var messageLength = 0
    var messageType: MessageType? = null
    var messageStreamId = 0
    when (basicHeader.chunkType.ordinal) {
        // Type 0 carries every field. The message stream id is read as four bytes and then
        // byte-reversed because RTMP sends it little-endian.
        0 -> {
            timeStamp = input.readUInt24()
            messageLength = input.readUInt24()
            val typeValue = input.read()
            messageType = MessageType.entries.firstOrNull { it.mark == typeValue }
                ?: throw IOException("Unknown rtmp message type: $typeValue")
            messageStreamId = Integer.reverseBytes(input.readUInt32())
            // 16777215 is the largest 24-bit value; when the field holds it, the real timestamp
            // follows as four more bytes.
            if (timeStamp >= 16777215) {
                timeStamp = input.readUInt32()
            }
        }
        1 -> {
            // Type 1 has no message stream id, so it reuses the stream id of the previous header,
            // or 0 when there is none.
            messageStreamId = lastHeader?.messageStreamId ?: 0
            timeStamp = input.readUInt24()
            messageLength = input.readUInt24()
            val typeValue = input.read()
            messageType = MessageType.entries.firstOrNull { it.mark == typeValue }
                ?: throw IOException("Unknown rtmp message type: $typeValue")
            if (timeStamp >= 16777215) {
                timeStamp = input.readUInt32()
            }
        }
        2 -> {
            // Type 2 carries only the timestamp; length, type and stream id are copied when a
            // previous header exists and otherwise stay 0 and null.
            if (lastHeader != null) {
                messageLength = lastHeader.messageLength
                messageType = lastHeader.messageType
                messageStreamId = lastHeader.messageStreamId
            }
            timeStamp = input.readUInt24()
            if (timeStamp >= 16777215) {
                timeStamp = input.readUInt32()
            }
        }
        3 -> {
            // Type 3 carries no message header. When the inherited timestamp is at the 24-bit
            // maximum, an extended timestamp is still read from the stream.
            if (lastHeader != null) {
                timeStamp = lastHeader.timeStamp
                messageLength = lastHeader.messageLength
                messageType = lastHeader.messageType
                messageStreamId = lastHeader.messageStreamId
            }
            if (timeStamp >= 16777215) {
                timeStamp = input.readUInt32()
            }
        }
    }
    // The header is assembled only after all reads succeed, so a stream error never yields a
    // partly filled header.
    val header = RtmpHeader()
    header.basicHeader = basicHeader
    header.timeStamp = timeStamp
    header.messageLength = messageLength
    header.messageType = messageType
    header.messageStreamId = messageStreamId
    return header
}

/**
 * Reads two bytes big-endian, so 0x01 0x02 gives 258.
 */
@Throws(IOException::class)
fun InputStream.readUInt16(): Int {
    val high = (read() and 0xff) shl 8
    return (read() and 0xff) or high
}

/**
 * Reads three bytes big-endian, so 0x01 0x02 0x03 gives 66051.
 */
@Throws(IOException::class)
fun InputStream.readUInt24(): Int {
    val high = ((read() and 0xff) shl 16) or ((read() and 0xff) shl 8)
    return (read() and 0xff) or high
}

/**
 * Reads four bytes big-endian into a signed Int, so a first byte of 0x80 or above gives a negative
 * value.
 */
@Throws(IOException::class)
fun InputStream.readUInt32(): Int {
    val high = ((read() and 0xff) shl 24) or ((read() and 0xff) shl 16) or ((read() and 0xff) shl 8)
    return (read() and 0xff) or high
}

// The name the AMF readers use for readUInt32.
@Throws(IOException::class)
fun InputStream.readInt32(): Int = readUInt32()

/**
 * Calls read in a loop because a single read may return fewer bytes than asked; stream end before
 * the array is full raises EOFException.
 */
@Throws(IOException::class)
fun InputStream.readFully(bytes: ByteArray) {
    var offset = 0
    while (offset < bytes.size) {
        val read = read(bytes, offset, bytes.size - offset)
        if (read == -1) {
            throw EOFException("Stream ended after $offset of ${bytes.size} bytes")
        }
        offset += read
    }
}

/**
 * Asks for one location fix only while the current activity is not paused and holds a location
 * permission. With GPS or network enabled, LocationForwarder receives the update on the calling
 * thread's looper. Otherwise the last known fix is forwarded directly. When none of these apply,
 * the callback is never called.
 */
fun requestLocationUpdate(activity: MainActivity, callback: TaskCallback) {
    try {
        // The session payload must be a MainActivity; any other value throws, and the catch below
        // reports it.
        val current: BaseActivity = AppSession.getInstance().payload as MainActivity
        if (!current.isPaused()) {
            val locationManager = activity.getSystemService("location") as LocationManager
            val networkEnabled = locationManager.isProviderEnabled("network")
            val gpsEnabled = locationManager.isProviderEnabled("gps")
            if (current.permissionGranted("android.permission.ACCESS_COARSE_LOCATION")
                || current.permissionGranted("android.permission.ACCESS_FINE_LOCATION")
            ) {
                val criteria = Criteria()
                criteria.accuracy = Criteria.ACCURACY_COARSE
                if (gpsEnabled || networkEnabled) {
                    locationManager.requestSingleUpdate(criteria, LocationForwarder(callback), Looper.myLooper())
                    return
                }
                val location = findLastKnownLocation(activity)
                if (location != null) {
                    callback.forwardResult(LocationFix(location))
                    return
                }
            }
        }
    } catch (e: Throwable) {
        // Every Throwable is reported, including security exceptions from the location manager.
        CrashReporter.instance.report(e, true)
    }
}

// Called before a third-party HTTPS client (the GIF service) starts, like
// installDefaultSslSocketFactory.
fun ensureInitialized() = installDefaultSslSocketFactory()

/**
 * Records the platform default factory on the first call. Later calls put that recorded factory
 * back as the HTTPS default if something else has replaced it in the meantime.
 */
fun installDefaultSslSocketFactory() {
    try {
        if (defaultSocketFactory == null) {
            defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        }
        val factory = defaultSocketFactory
        if (factory != null && factory != HttpsURLConnection.getDefaultSSLSocketFactory()) {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory)
            return
        }
    } catch (e: Exception) {
        CrashReporter.instance.report(e, false)
    }
}

/**
 * Rethrows the stored exception of a failed Result and does nothing for a success.
 */
fun throwIfFailure(result: Result<*>) {
    val exception = result.exceptionOrNull()
    if (exception != null) throw exception
}

/**
 * Builds a Duration from a count in the given unit, for example 3 and SECONDS give 3s.
 */
fun durationOf(value: Long, unit: DurationUnit): Duration = value.toDuration(unit)

/**
 * Builds a TLS context whose trust comes from loadCertificateStore and publishes its socket
 * factory and first trust manager in the file-level fields. When the store is null, the factory is
 * initialised with null and so uses the platform's default trust material.
 */
fun initTrustManager() {
    try {
        /* Create a TrustManager that trusts the CAs in our KeyStore */
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(loadCertificateStore())

        /* Create an SSLContext that uses our TrustManager */
        val context = SSLContext.getInstance("TLS")
        context.init(null, tmf.trustManagers, null)
        socketFactory = context.socketFactory
        trustManager = tmf.trustManagers[0] as X509TrustManager
    } catch (e: Exception) {
        CrashReporter.instance.report(e, true)
    }
}

/**
 * Runs the suspend block at once on the current thread. The result is either the block's value or
 * the suspension marker, and in the second case completion is resumed later.
 */
fun <R, T> startUninterceptedOrReturn(block: suspend R.() -> T, receiver: R, completion: Continuation<T>): Any? =
    block.startCoroutineUninterceptedOrReturn(receiver, completion)

/**
 * Writes the low 24 bits big-endian; OutputStream.write keeps only the low eight bits of each
 * argument, so 0x123456 writes 12 34 56.
 */
@Throws(IOException::class)
fun OutputStream.writeUInt24(value: Int) {
    write(value ushr 16)
    write(value ushr 8)
    write(value)
}

/**
 * Writes all 32 bits big-endian, most significant byte first.
 */
@Throws(IOException::class)
fun OutputStream.writeInt32(value: Int) {
    write(value ushr 24)
    write(value ushr 16)
    write(value ushr 8)
    write(value)
}

/**
 * Prefixes the tag with a fixed marker so logError and logInfo lines share a common tag start.
 */
fun withTagPrefix(tag: String?): String {
    return "SecurityComp10200302: $tag"
}

// Mixes the three 16-byte parts into a password and stretches it with PBKDF2
@Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
fun deriveAesKey(part1: ByteArray, part2: ByteArray, part3: ByteArray, salt: ByteArray, iterations: Int): SecretKeySpec {
    // All three parts must be exactly 16 bytes, because xorBytes rejects arrays of unequal length.
    if (part1.size != 16 || part2.size != 16 || part3.size != 16) {
        throw IllegalArgumentException("invalid data for generating the key.")
    }
    // shiftBytes changes part1 in place, so the caller's array is altered after this call.
    shiftBytes(part1, -4)
    val mixed = xorBytes(part1, part2)
    shiftBytes(mixed, 6)
    val password = ByteEncoder.encode(xorBytes(mixed, part3))
    // PBKDF2 with HMAC-SHA1 and a 128-bit length produces a 16-byte key, which is then used as an
    // AES key.
    val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        .generateSecret(PBEKeySpec(password.toCharArray(), salt, iterations, 128))
    return SecretKeySpec(key.encoded, "AES")
}

// A negative shift moves each byte left, a positive one moves it right
fun shiftBytes(bytes: ByteArray, shift: Int) {
    // Each byte is shifted on its own and no bits carry between bytes. Left shifts drop high bits,
    // for example 0x21 with -4 gives 0x10. Right shifts keep the sign, for example 0x81 with 6
    // gives 0xFE.
    for (i in bytes.indices) {
        if (shift < 0) {
            bytes[i] = (bytes[i].toInt() shl -shift).toByte()
        } else {
            bytes[i] = (bytes[i].toInt() shr shift).toByte()
        }
    }
}

// The IV is stored in bytes 1..16, the ciphertext follows it
@Throws(
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    BadPaddingException::class,
    IllegalBlockSizeException::class,
    NoSuchPaddingException::class
)
/**
 * Expects a layout of one leading byte that is skipped, a 16-byte IV at bytes 1 to 16, and the
 * ciphertext from byte 17 on. Input shorter than 17 bytes leaves no ciphertext to decrypt.
 */
fun decryptAesCbc(key: SecretKeySpec?, cipherText: ByteArray): ByteArray {
    if (key == null) {
        throw NullPointerException("key or cipherText must not be null.")
    }
    val iv = Arrays.copyOfRange(cipherText, 1, 17)
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
    // The offset iv.size + 1 skips the leading byte together with the IV, and the length is
    // whatever remains after them.
    return cipher.doFinal(cipherText, iv.size + 1, cipherText.size - iv.size - 1)
}

/**
 * Returns a new array in which each byte is left[i] xor right[i]; neither input is changed.
 */
fun xorBytes(left: ByteArray, right: ByteArray): ByteArray {
    if (left.size != right.size) {
        throw IllegalArgumentException("left and right must be the same length.")
    }
    val result = ByteArray(left.size)
    for (i in left.indices) {
        result[i] = (left[i].toInt() xor right[i].toInt()).toByte()
    }
    return result
}

/**
 * Adds the certificate stored for the member to the PEM text. The stored value is decrypted with
 * CipherConfig.NORMAL_KEY and appended only when it holds a PEM begin marker and is not already in
 * the input. Any failure is reported, and the input is then returned unchanged.
 */
fun appendCertificate(input: String): String {
    try {
        AppSession.getInstance().payload as MainActivity
        val memberPhoneInfo = (MainActivity.services.persistenceManager as PersistenceManager).getString("MEMBER_PHONE_INFO")
        if (!AppUtils.isEmpty(memberPhoneInfo)) {
            val certificate = AppUtils.decrypt(memberPhoneInfo, CipherConfig.NORMAL_KEY)
            // 证书数据匹配到证书内容才插入证书内容
            if (certificate.contains("-----BEGIN CERTIFICATE-----") && !input.contains(certificate)) {
                return input + certificate
            }
        }
    } catch (e: Exception) {
        CrashReporter.instance.report(e, false)
    }
    return input
}

fun logErrorTagged(tag: String?, message: String?) {
    Log.e("SecurityComp10200303: $tag", message!!)
}

fun logError(tag: String?, message: String?) {
    Log.e(withTagPrefix(tag), message!!)
}

/**
 * Blurs the bitmap in place with a radius of 20 through a RenderScript intrinsic. The output goes
 * into a second allocation of the same type and is copied back over the bitmap.
 */
fun blurBitmap(context: Context, bitmap: Bitmap) {
    var localRS: RenderScript? = null
    var alloc: Allocation? = null
    var blur: Allocation? = null
    var blurS: ScriptIntrinsicBlur? = null
    try {
        localRS = RenderScript.create(context)
        localRS.setMessageHandler(RenderScript.RSMessageHandler())
        alloc = Allocation.createFromBitmap(
            localRS, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT
        )
        blur = Allocation.createTyped(localRS, alloc.type)

        blurS = ScriptIntrinsicBlur.create(localRS, Element.U8_4(localRS))
        blurS.setInput(alloc)
        // 设置模糊程度 20
        blurS.setRadius(20f)
        blurS.forEach(blur)

        blur.copyTo(bitmap)
    } finally {
        // releaseAllContexts releases every RenderScript context in the process, not only localRS.
        if (localRS != null) RenderScript.releaseAllContexts()
        alloc?.destroy()
        blur?.destroy()
        blurS?.destroy()
    }
}

fun logInfo(tag: String?, message: String?) {
    Log.i(withTagPrefix(tag), message!!)
}

/**
 * Accepts radixes from 2 to 36 inclusive and throws for any other value.
 */
fun checkRadix(radix: Int) {
    if (2 > radix || radix >= 37) {
        throw IllegalArgumentException("radix $radix was not in valid range " + IntRange(2, 36))
    }
}

// Draws one black frame into the texture's surface
fun clearEglSurface(texture: SurfaceTexture) {
    // Each call sets up its own display, config, context and window surface on the texture, clears
    // one frame to opaque black and shows it, then tears all of these down again.
    val egl = EGLContext.getEGL() as EGL10
    val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
    egl.eglInitialize(display, null)
    val configAttributes = intArrayOf(12324, 8, 12323, 8, 12322, 8, 12321, 8, 12352, 4, 12344, 0, 12344)
    val configs = arrayOfNulls<EGLConfig>(1)
    egl.eglChooseConfig(display, configAttributes, configs, 1, IntArray(1))
    val config = configs[0]
    val contextAttributes = intArrayOf(12440, 2, 12344)
    val noContext = EGL10.EGL_NO_CONTEXT
    val context = egl.eglCreateContext(display, config, noContext, contextAttributes)
    val surface = egl.eglCreateWindowSurface(display, config, texture, intArrayOf(12344))
    // The context must be current on this thread before the GLES20 calls, because they act on the
    // current context.
    egl.eglMakeCurrent(display, surface, surface, context)
    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
    GLES20.glClear(16384)
    egl.eglSwapBuffers(display, surface)
    egl.eglDestroySurface(display, surface)
    val noSurface = EGL10.EGL_NO_SURFACE
    // The context is unbound from the thread before it is destroyed, and the display is terminated
    // last.
    egl.eglMakeCurrent(display, noSurface, noSurface, noContext)
    egl.eglDestroyContext(display, context)
    egl.eglTerminate(display)
}

/**
 * Closes the resource after a block has run. With no earlier error, any close exception
 * propagates. Otherwise a close exception is attached to cause as suppressed, so the first error
 * stays the primary one.
 */
fun closeFinally(closeable: Closeable?, cause: Throwable?) {
    if (closeable != null) {
        if (cause == null) {
            closeable.close()
            return
        }
        try {
            closeable.close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
    }
}

/**
 * Orders values with null first: the same reference or two nulls give 0, and compareNullable(null,
 * "a") gives -1. Two non-null values are compared with first's compareTo, which throws if their
 * types do not match.
 */
fun compareNullable(first: Comparable<*>?, second: Comparable<*>?): Int {
    if (first === second) {
        return 0
    }
    if (first == null) {
        return -1
    }
    if (second == null) {
        return 1
    }
    @Suppress("UNCHECKED_CAST")
    return (first as Comparable<Any>).compareTo(second)
}

/**
 * Creates the coroutine without starting it; the coroutine runs only when the returned
 * continuation is resumed with Unit.
 */
fun <R, T> createUninterceptedCoroutine(block: suspend R.() -> T, receiver: R, completion: Continuation<T>): Continuation<Unit> =
    block.createCoroutineUnintercepted(receiver, completion)

fun createFailure(exception: Throwable): Result<Nothing> = Result.failure(exception)

/**
 * Reads the bundled PEM resource line by line, adds the stored member certificate through
 * appendCertificate, and loads each certificate into an empty key store of the default type. Any
 * failure is reported and gives null, which initTrustManager then passes on.
 */
fun loadCertificateStore(): KeyStore? {
    try {
        val cf = CertificateFactory.getInstance("X.509")
        val activity = AppSession.getInstance().payload as MainActivity

        val inputStream = activity.resources.openRawResource(
            R.raw.eris_certificate
        )
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))
        val inBuilder = StringBuilder()

        try {
            while (true) {
                val line = bufferedReader.readLine() ?: break
                inBuilder.append(line)
                inBuilder.append('\n')
            }
        } finally {
            bufferedReader.close()
        }

        // Splitting on the begin marker leaves the text before the first certificate at index 0,
        // so the loop starts at 1 and puts the marker back on each piece before parsing.
        val caCrtAll =
            appendCertificate(inBuilder.toString()).split("-----BEGIN CERTIFICATE-----".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)
        for (i in 1 until caCrtAll.size) {
            if (!AppUtils.isEmpty(caCrtAll[i])) {
                caCrtAll[i] = "-----BEGIN CERTIFICATE-----" + caCrtAll[i]
                val caInput = ByteArrayInputStream(caCrtAll[i].toByteArray())
                val ca: Certificate
                try {
                    ca = cf.generateCertificate(caInput)
                } finally {
                    caInput.close()
                }
                // Aliases are built from the split index, so the aliases are unique within one
                // store.
                keyStore.setCertificateEntry("av-ca$i", ca)
            }
        }
        return keyStore
    } catch (e: Exception) {
        CrashReporter.instance.report(e, true)
        return null
    }
}

/**
 * Creates a signal only when the collection level meets the info's required level and version 5
 * falls inside its version bounds; in every other case it returns null. For required ordinal 0 any
 * level passes, for 1 the level must have ordinal 1 or 2, and for 2 it must have ordinal 2.
 */
fun createSignalIfEnabled(
    level: CollectionLevel,
    signalFingerprintingInfo: SignalFingerprintingInfo,
    signalFactory: () -> Signal
): Signal? {
    when (signalFingerprintingInfo.requiredLevel.ordinal) {
        0 -> {
        }
        1 -> {
            val levelOrdinal = level.ordinal
            if (levelOrdinal == 0) {
                return null
            }
            if (levelOrdinal != 1 && levelOrdinal != 2) {
                throw NoWhenBranchMatchedException()
            }
        }
        2 -> {
            val levelOrdinal = level.ordinal
            if (levelOrdinal == 0 || levelOrdinal == 1) {
                return null
            }
            if (levelOrdinal != 2) {
                throw NoWhenBranchMatchedException()
            }
        }
        else -> throw NoWhenBranchMatchedException()
    }
    // Only created when version 5 lies within the info's version bounds
    if (5 >= signalFingerprintingInfo.minVersion.level) {
        val maxVersion = signalFingerprintingInfo.maxVersion
        if (maxVersion == null || 5 < maxVersion.level) {
            return signalFactory()
        }
    }
    return null
}

/**
 * Shifts the value left by one and adds 1, so 5 gives 11.
 */
fun durationOfMillis(millis: Long): Long {
    return (millis shl 1) + 1L
}

// Encrypts the fileId/personId parameters and keeps the others in plain text
fun encryptQueryParams(query: String): String? {
    try {
        val params = Pattern.compile("&").split(query)
        val secureParams = StringBuffer()
        val plainParams = StringBuffer()
        for (param in params) {
            if (!param.contains("fileId") && !param.contains("personId")) {
                plainParams.append(param)
                plainParams.append("&")
            } else {
                secureParams.append(param)
                secureParams.append("&")
            }
        }
        if (secureParams.length > 0) {
            secureParams.deleteCharAt(secureParams.length - 1)
        }
        // The encrypted group is encrypted even when it is empty. Then + and / are replaced so the
        // text is safe in a URL, and % and newlines are percent-encoded.
        var result = AppUtils.encrypt(secureParams.toString(), CipherConfig.QUERY_KEY)
            .replace('+', '-').replace('/', '_').replace("%", "%25")
            .replace("\n", "%0A")
        if (plainParams.length > 0) {
            plainParams.deleteCharAt(plainParams.length - 1)
            result = result + "&" + plainParams.toString()
        }
        return result
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}

// Returns the random IV followed by the ciphertext
fun encryptAesCbc(src: ByteArray?, signatureKey: ByteArray?): ByteArray {
    val random = RandomBytes.generate(16)
    val encStr: ByteArray
    if (src == null) {
        logErrorTagged("CBC", "encrypt 6 content is null")
        encStr = ByteArray(0)
    } else if (src.isEmpty()) {
        logErrorTagged("CBC", "encrypt 6 content length is 0")
        encStr = ByteArray(0)
    } else if (signatureKey!!.size < 16) {
        logErrorTagged("CBC", "encrypt 6 key length is error")
        encStr = ByteArray(0)
    } else if (random.size < 16) {
        logErrorTagged("CBC", "encrypt 6 iv length is error")
        encStr = ByteArray(0)
    } else {
        // The key bytes are used as given, so only key sizes that AES accepts succeed; other sizes
        // end in the InvalidKeyException branch.
        val keySpec = SecretKeySpec(signatureKey, "AES")
        encStr = try {
            //加密算法， 加密模式，填充方式
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            //AES是加密方式 CBC是工作模式 PKCS5Padding是填充模式
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, IvParameterSpec(random))
            //设置为加密模式
            cipher.doFinal(src)
            //加密
        } catch (e: NoSuchAlgorithmException) {
            logErrorTagged("CBC", "NoSuchAlgorithmException: " + e.message)
            ByteArray(0)
        } catch (e: NoSuchPaddingException) {
            logErrorTagged("CBC", "NoSuchPaddingException: " + e.message)
            ByteArray(0)
        } catch (e: InvalidKeyException) {
            logErrorTagged("CBC", "InvalidKeyException: " + e.message)
            ByteArray(0)
        } catch (e: InvalidAlgorithmParameterException) {
            logErrorTagged("CBC", "InvalidAlgorithmParameterException: " + e.message)
            ByteArray(0)
        } catch (e: IllegalBlockSizeException) {
            logErrorTagged("CBC", "IllegalBlockSizeException: " + e.message)
            ByteArray(0)
        } catch (e: BadPaddingException) {
            logErrorTagged("CBC", "BadPaddingException: " + e.message)
            ByteArray(0)
        }
    }
    // PKCS5 padding rounds the ciphertext up to a whole 16-byte block, so 20 input bytes become 32
    // and the merged array holds 48 bytes.
    val bytMerger = ByteArray(random.size + encStr.size)
    System.arraycopy(random, 0, bytMerger, 0, random.size)
    //将第一个byte数组拷贝到合并后的数组中
    System.arraycopy(encStr, 0, bytMerger, random.size, encStr.size)
    //将第二个byte数组拷贝到合并后的数组中
    return bytMerger
}

/**
 * Equal characters match at once. With ignoreCase set, the uppercase forms are compared and then
 * the lowercase forms of those, which covers letters whose case mappings do not round-trip.
 */
fun charsEqualIgnoreCase(char1: Char, char2: Char, ignoreCase: Boolean): Boolean {
    if (char1 == char2) {
        return true
    }
    if (!ignoreCase) {
        return false
    }

    val upperCase1 = char1.uppercaseChar()
    val upperCase2 = char2.uppercaseChar()
    return upperCase1 == upperCase2 || upperCase1.lowercaseChar() == upperCase2.lowercaseChar()
}

fun <T : Any> getJavaClass(kClass: KClass<T>): Class<T> = kClass.java

/**
 * Maps a primitive class to its wrapper class, for example int to java.lang.Integer, and returns
 * every other class unchanged.
 */
fun <T : Any> getJavaObjectType(kClass: KClass<T>): Class<*> {
    val type = kClass.java
    if (type.isPrimitive) {
        when (type.name) {
            "double" -> return java.lang.Double::class.java
            "int" -> return java.lang.Integer::class.java
            "byte" -> return java.lang.Byte::class.java
            "char" -> return java.lang.Character::class.java
            "long" -> return java.lang.Long::class.java
            "void" -> return java.lang.Void::class.java
            "boolean" -> return java.lang.Boolean::class.java
            "float" -> return java.lang.Float::class.java
            "short" -> return java.lang.Short::class.java
        }
    }
    return type
}

/**
 * Looks for a cached fix only while the current activity is not paused and holds a location
 * permission. GPS is tried first, then every provider in list order, including disabled ones,
 * because getProviders is called with false.
 */
fun findLastKnownLocation(activity: MainActivity): Location? {
    val current: BaseActivity = AppSession.getInstance().payload as MainActivity
    if (!current.isPaused() && (current.permissionGranted("android.permission.ACCESS_COARSE_LOCATION")
                || current.permissionGranted("android.permission.ACCESS_FINE_LOCATION"))
    ) {
        val locationManager = activity.getSystemService("location") as LocationManager
        val gpsLocation = locationManager.getLastKnownLocation("gps")
        if (gpsLocation != null) {
            return gpsLocation
        }
        for (provider in locationManager.getProviders(false)) {
            val location = locationManager.getLastKnownLocation(provider)
            if (location != null) {
                return location
            }
        }
    }
    return null
}

/**
 * Returns the last value reached when stepping from start towards end, or end itself when the
 * range is empty; a step of zero throws. For example start 0, end 10 and step 3 give 9, and start
 * 10, end 0 and step -3 give 1.
 */
fun getProgressionLastElement(start: Int, end: Int, step: Int): Int {
    if (step > 0) {
        if (start < end) {
            val endRemainder = end % step
            // Remainders are moved into 0 until step so that negative bounds give the same
            // distance, for example -1 % 3 = -1 becomes 2.
            val endMod = if (endRemainder < 0) endRemainder + step else endRemainder
            val startRemainder = start % step
            val difference = (endMod - (if (startRemainder < 0) startRemainder + step else startRemainder)) % step
            return end - (if (difference < 0) difference + step else difference)
        }
    } else {
        if (step >= 0) {
            throw IllegalArgumentException("Step is zero.")
        }
        if (start > end) {
            val absStep = -step
            val startRemainder = start % absStep
            val startMod = if (startRemainder < 0) startRemainder + absStep else startRemainder
            val endRemainder = end % absStep
            val difference = (startMod - (if (endRemainder < 0) endRemainder + absStep else endRemainder)) % absStep
            // For a negative step, the distance is measured back from start's residue and added to
            // end, which rounds end up to the nearest reachable element.
            return (if (difference < 0) difference + absStep else difference) + end
        }
    }
    return end
}
