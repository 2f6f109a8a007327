package app.message

import app.header.BasicHeader

/**
 * One RTMP chunk header as readRtmpHeader decodes it.
 */
class RtmpHeader {
    lateinit var basicHeader: BasicHeader
    var timeStamp: Int = 0
    var messageLength: Int = 0
    var messageType: MessageType? = null
    var messageStreamId: Int = 0
}
