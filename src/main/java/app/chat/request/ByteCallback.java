package app.chat.request;

/** Callback interface used to pass a byte buffer to consumers. */
public interface ByteCallback {
  /** Called with raw bytes returned by an asyncronous operation. */
  void onBytesReceived(byte[] bytes);
}
