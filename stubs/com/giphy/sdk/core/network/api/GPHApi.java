// Stand-in for the Giphy SDK's API (see GPHApiClient).
package com.giphy.sdk.core.network.api;

import com.giphy.sdk.core.models.enums.LangType;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.giphy.sdk.core.network.response.MediaResponse;

/**
 * No lookup returns a value; each answer or error reaches the given CompletionHandler.
 */
public interface GPHApi {
    void search(String query, MediaType type, Integer limit, Integer offset, RatingType rating, LangType lang,
                CompletionHandler<ListMediaResponse> handler);

    void trending(MediaType type, Integer limit, Integer offset, RatingType rating, CompletionHandler<ListMediaResponse> handler);

    void gifById(String id, CompletionHandler<MediaResponse> handler);
}
