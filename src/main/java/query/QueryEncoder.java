package query;

import R1.p_2;
import app.broadcast.MessageCache;
import app.net.HttpClient;
import app.util.CallbackTask;
import java.util.List;

public final class QueryEncoder {
    public final HttpClient client;

    public QueryEncoder(HttpClient client, CallbackTask queryExecutor) {
        this.client = client;
    }

    /**
     * The result is MessageCache.cityHash of a single string built from all the parts.
     */
    public static String encodeJoined(MessageCache cache, List parts) {
        String joined = p_2.V0(parts, "", null, null, CompletionListener.INSTANCE, 30);
        return MessageCache.cityHash(joined);
    }
}
