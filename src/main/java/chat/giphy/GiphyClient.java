/*
 * Gives one shared entry point to the Giphy API. The static initializer builds a GPHApiClient with
 * the API key from the default session settings. fetchTrending asks for 100 trending items of a
 * media type, starting at a caller-given item offset, and passes them on through a CallbackTask.
 */
package chat.giphy;

import app.base2.SessionState;
import app.security.SecurityUtilsKt;
import app.util.CallbackTask;

import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.GPHApiClient;

import java.util.List;

public final class GiphyClient {
   public static final GiphyClient instance;
   public List emojiList;
   public List stickerList;
   public List textList;
   public GPHApiClient apiClient;
   public List gifList;

   static {
      GiphyClient client = new GiphyClient();
      client.apiClient = new GPHApiClient(SessionState.DEFAULT.settings.getApiKey());
      instance = client;
   }

   public final void fetchTrending(MediaType type, int offset, MediaCallback callback) {
      SecurityUtilsKt.installDefaultSslSocketFactory();
      this.apiClient.trending(type, 100, offset, null, new CallbackTask(this, 22, callback, type));
   }
}
