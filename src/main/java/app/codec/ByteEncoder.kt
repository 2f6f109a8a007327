package app.codec

/**
 * Bytes as upper-case hexadecimal text, two digits a byte.
 */
object ByteEncoder {
    @JvmStatic
    fun encode(bytes: ByteArray): String {
        val text = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            text.append(String.format("%02X", b.toInt() and 0xff))
        }
        return text.toString()
    }
}
