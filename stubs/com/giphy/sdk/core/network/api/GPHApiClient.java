// Stand-in for the Giphy GIF service and its SDK client (the web service can't be had here, and the served SDK
// 1.0.2 lacks the emoji and text kinds): a small service that holds a few GIFs of its own. Searches match the
// words of a GIF's title and tags, trending lists every GIF of the kind asked for (newest first), both in pages
// (limit, offset); a GIF is found by its id. The pictures are served, like the app's other media, by the stand-in
// server on this machine (/giphy/media/<id>.gif). Answers come on the main thread, as the SDK's do.
package com.giphy.sdk.core.network.api;

import android.os.Handler;
import android.os.Looper;

import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Images;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.LangType;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.giphy.sdk.core.network.response.MediaResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GPHApiClient implements GPHApi {
    /** The GIFs the service holds: id, kind, title, tags (comma separated), width, height. */
    static final String[][] GIFS = {
            {"wave01", "gif", "Waving hello", "hello,hi,wave", "480", "270"},
            {"thumb02", "gif", "Thumbs up", "yes,ok,like", "400", "400"},
            {"laugh03", "gif", "Laughing out loud", "funny,lol,laugh", "480", "360"},
            {"cake04", "gif", "Happy birthday", "birthday,party,cake", "480", "270"},
            {"moon05", "gif", "Good night", "night,sleep,moon", "360", "480"},
            {"heart06", "sticker", "Beating heart", "love,heart", "200", "200"},
            {"star07", "sticker", "Shining star", "star,wow", "200", "200"},
    };

    private final Handler main = new Handler(Looper.getMainLooper());

    /** @param apiKey the key of the app at the GIF service */
    public GPHApiClient(String apiKey) {
    }

    @Override
    public void search(String query, MediaType type, Integer limit, Integer offset, RatingType rating, LangType lang,
                       CompletionHandler<ListMediaResponse> handler) {
        List<Media> found = new ArrayList<>();
        String words = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (String[] gif : GIFS) {
            if (type != null && !type.name().equals(gif[1])) continue;
            String text = (gif[2] + "," + gif[3]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words.split("\\s+")) all &= text.contains(word);
            if (all) found.add(media(gif));
        }
        answer(handler, new ListMediaResponse(page(found, limit, offset)));
    }

    @Override
    public void trending(MediaType type, Integer limit, Integer offset, RatingType rating,
                         CompletionHandler<ListMediaResponse> handler) {
        List<Media> found = new ArrayList<>();
        for (int i = GIFS.length - 1; i >= 0; i--) {
            if (type == null || type.name().equals(GIFS[i][1])) found.add(media(GIFS[i]));
        }
        answer(handler, new ListMediaResponse(page(found, limit, offset)));
    }

    @Override
    public void gifById(String id, CompletionHandler<MediaResponse> handler) {
        for (String[] gif : GIFS) {
            if (gif[0].equals(id)) {
                answer(handler, new MediaResponse(media(gif)));
                return;
            }
        }
        main.post(() -> handler.onComplete(null, new IllegalArgumentException("no GIF with id " + id)));
    }

    private <T> void answer(CompletionHandler<T> handler, T response) {
        main.post(() -> handler.onComplete(response, null));
    }

    private static List<Media> page(List<Media> all, Integer limit, Integer offset) {
        int from = Math.min(offset == null ? 0 : Math.max(offset, 0), all.size());
        int to = limit == null ? all.size() : Math.min(all.size(), from + Math.max(limit, 0));
        return new ArrayList<>(all.subList(from, to));
    }

    /** The GIF with its renditions: the original and the fixed-width (200 and 100 px wide) ones. */
    private static Media media(String[] gif) {
        String url = server.StandInServer.BASE_URL + "/giphy/media/" + gif[0] + ".gif";
        int width = Integer.parseInt(gif[4]), height = Integer.parseInt(gif[5]);
        Image original = new Image(url, width, height);
        Image fixedWidth = new Image(url, 200, height * 200 / width);
        Image small = new Image(url, 100, height * 100 / width);
        Media media = new Media(gif[0], gif[2], MediaType.valueOf(gif[1]),
                new Images(original, fixedWidth, fixedWidth, small, small, new Image(url, width * 200 / height, 200)));
        media.setTags(Arrays.asList(gif[3].split(",")));
        return media;
    }
}
