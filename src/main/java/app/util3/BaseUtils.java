package app.util3;

/** The base of the static helper registries (ActivityStack); it holds no state of its own. */
public abstract class BaseUtils {
}
