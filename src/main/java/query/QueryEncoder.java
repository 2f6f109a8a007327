/*
 * encodeJoined joins the parts with no separator, prefix, postfix or limit, maps each part through
 * CompletionListener.INSTANCE, and returns MessageCache.cityHash of the result.
 */
package query;

import app.broadcast.MessageCache;
import app.net.HttpClient;
import app.util.CallbackTask;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class QueryEncoder {
    public final HttpClient client;

    public QueryEncoder(HttpClient client, CallbackTask queryExecutor) {
        this.client = client;
    }

    public static String encodeJoined(MessageCache cache, List parts) {
        String joined = CollectionsKt.joinToString(parts, "", "", "", -1, "...", CompletionListener.INSTANCE);
        return MessageCache.cityHash(joined);
    }
}
