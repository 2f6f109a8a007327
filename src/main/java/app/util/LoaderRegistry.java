package app.util;

/**
 * The default chat helper slot VersusSession.initDefaults fills (an empty registry).
 */
public final class LoaderRegistry {
}
