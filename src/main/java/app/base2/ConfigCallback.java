package app.base2;

import com.mobile.eris.model.AppConfig;

/**
 * The state of the server config load (request 14) that MainActivity's holders hand out as
 * configState: the config ServerConfigLoader received, and whether it came in.
 */
public final class ConfigCallback {
    public AppConfig config;
    public boolean loaded;
}
