package app.chunk

/**
 * The two-bit chunk type of an RTMP basic header; the entries stay in the order of the four
 * message header layouts (full, same stream, timestamp only, none).
 */
enum class ChunkType(val mark: Int) {
    TYPE_0(0),
    TYPE_1(1),
    TYPE_2(2),
    TYPE_3(3)
}
