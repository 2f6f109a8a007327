package app.common

import java.security.SecureRandom

/**
 * Random bytes from the platform's secure generator.
 */
object RandomBytes {
    @JvmStatic
    fun generate(size: Int): ByteArray {
        val bytes = ByteArray(size)
        SecureRandom().nextBytes(bytes)
        return bytes
    }
}
