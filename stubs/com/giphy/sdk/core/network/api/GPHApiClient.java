// Stand-in for the Giphy GIF service and its SDK client (the web service can't be had here, and the served SDK
// 1.0.2 lacks the emoji and text kinds): a plain stand-in service that holds no GIFs. Searches and trending lists
// answer an empty list; a GIF asked for by id is not found. Answers come on the main thread, as the SDK's do.
package com.giphy.sdk.core.network.api;

import android.os.Handler;
import android.os.Looper;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.LangType;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.giphy.sdk.core.network.response.MediaResponse;

import java.util.ArrayList;

public class GPHApiClient implements GPHApi {
    private final Handler main = new Handler(Looper.getMainLooper());

    /** @param apiKey the key of the app at the GIF service */
    public GPHApiClient(String apiKey) {
    }

    @Override
    public void search(String query, MediaType type, Integer limit, Integer offset, RatingType rating, LangType lang,
                       CompletionHandler<ListMediaResponse> handler) {
        main.post(() -> handler.onComplete(new ListMediaResponse(new ArrayList<Media>()), null));
    }

    @Override
    public void trending(MediaType type, Integer limit, Integer offset, RatingType rating,
                         CompletionHandler<ListMediaResponse> handler) {
        main.post(() -> handler.onComplete(new ListMediaResponse(new ArrayList<Media>()), null));
    }

    @Override
    public void gifById(String id, CompletionHandler<MediaResponse> handler) {
        main.post(() -> handler.onComplete(null, new IllegalArgumentException("no GIF with id " + id)));
    }
}
