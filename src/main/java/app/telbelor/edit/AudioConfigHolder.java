/*
 * Holds one ActionDispatcher, given at construction, in the final config field.
 */
package app.telbelor.edit;

import app.call.ActionDispatcher;

public final class AudioConfigHolder {
    public final ActionDispatcher config;

    public AudioConfigHolder(ActionDispatcher streamParameters) {
        this.config = streamParameters;
    }
}
