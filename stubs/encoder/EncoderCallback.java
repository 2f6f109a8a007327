// Stand-in for the live publisher library's encoder listener under a renamed name; its calls are
// the muxer's (media.MuxerSink).
package encoder;

public interface EncoderCallback {
}
