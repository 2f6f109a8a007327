package app.story;

import app.api.ApiClient;

import java.io.Serializable;

/**
 * Serializing succeeds only if the held ApiClient is itself Serializable.
 */
public final class SerializableHolder implements Serializable {
    public final ApiClient apiClient;

    public SerializableHolder(ApiClient apiClient) {
        this.apiClient = apiClient;
    }
}
