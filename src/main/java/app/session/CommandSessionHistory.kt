package app.session

import app.message.RtmpHeader

/**
 * The chunk headers received so far on one RTMP connection, oldest first, so that a compressed
 * header can take the fields it leaves out from the last one of its chunk stream.
 */
class CommandSessionHistory {
    val headers: MutableList<RtmpHeader> = ArrayList()
}
