/*
 * Callback pair through which GiphyClient reports a media list or a failure.
 */
package com.mobile.eris.chatext;

import com.giphy.sdk.core.models.Media;

import java.util.List;

public interface IGiphyResult {
    void loaded(List<Media> images);
    void failed(Throwable ex);
}
