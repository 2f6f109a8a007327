// Stand-in for the Giphy SDK's answer callback (see GPHApiClient).
package com.giphy.sdk.core.network.api;

public interface CompletionHandler<T> {
    void onComplete(T result, Throwable e);
}
