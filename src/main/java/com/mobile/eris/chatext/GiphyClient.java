/*
 * Singleton wrapper over the Giphy SDK's GPHApiClient that turns its completion callbacks into
 * IGiphyResult calls for a lookup by id, a text search and a trending list. Each one reports
 * loaded when a response with data arrives, else failed with the SDK's throwable, which may be
 * null.
 */
package com.mobile.eris.chatext;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.api.GPHApi;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.giphy.sdk.core.network.response.MediaResponse;
import com.mobile.eris.common.UserData;

import java.util.ArrayList;
import java.util.List;

public class GiphyClient {

    static GiphyClient instance = new GiphyClient();
    /**
     * The API key is read from UserData when the class first loads, so server data must be set
     * before the first getInstance.
     */
    GPHApi client = new GPHApiClient(UserData.getInstance().getServer().getGiphyApiKey());

    public static GiphyClient getInstance() {
        return instance;
    }

    /**
     * A single result is wrapped in a one-element list so callers share the loaded(List)
     * signature.
     */
    public void findById(final String id, final IGiphyResult imageResult) {
        client.gifById(id, new CompletionHandler<MediaResponse>() {

            @Override
            public void onComplete(MediaResponse result, Throwable e) {

                if (result == null || result.getData() == null) {
                    imageResult.failed(e);
                } else {
                    List<Media> images = new ArrayList<Media>();
                    images.add(result.getData());
                    imageResult.loaded(images);
                }

            }
        });
    }

    public void search(final String text, MediaType mediaType, final IGiphyResult imageResult) {
        // The four nulls leave the remaining SDK search options unset.
        client.search(text, mediaType, null, null, null, null, new CompletionHandler<ListMediaResponse>() {

            @Override
            public void onComplete(ListMediaResponse listMediaResponse, Throwable e) {

                // A missing response and a response without data both count as failure.
                if (listMediaResponse != null && listMediaResponse.getData() != null) {

                    if (listMediaResponse.getData() != null) {
                        imageResult.loaded(listMediaResponse.getData());
                    }

                } else {
                    imageResult.failed(e);
                }
            }
        });
    }

    public void loadTrends(MediaType mediaType, final IGiphyResult imageResult) {
        // The three nulls leave the remaining SDK trending options unset.
        client.trending(mediaType, null, null, null, new CompletionHandler<ListMediaResponse>() {

            @Override
            public void onComplete(ListMediaResponse listMediaResponse, Throwable e) {

                if (listMediaResponse != null && listMediaResponse.getData() != null) {

                    if (listMediaResponse.getData() != null) {
                        imageResult.loaded(listMediaResponse.getData());
                    }

                } else {
                    imageResult.failed(e);
                }
            }
        });
    }

}
