/*
 * Wraps one ImageLoader reference in a Serializable object, set once by the constructor.
 */
package app.story;

import app.storage.ImageLoader;

import java.io.Serializable;

public final class SerializableHolder implements Serializable {
    public final ImageLoader apiClient;

    public SerializableHolder(ImageLoader apiClient) {
        this.apiClient = apiClient;
    }
}
