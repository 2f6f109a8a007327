package app.loader;

import app.call.ResultCallback;

/** Loads a content list in the background and hands it to the callback (BackgroundTask's default kind). */
public interface ContentLoader {
    void load(ResultCallback callback);
}
