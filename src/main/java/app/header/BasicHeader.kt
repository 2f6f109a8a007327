package app.header

import app.chunk.ChunkType

/**
 * The first byte(s) of an RTMP chunk: its type and chunk stream id.
 */
class BasicHeader(val chunkType: ChunkType, val chunkStreamId: Int)
