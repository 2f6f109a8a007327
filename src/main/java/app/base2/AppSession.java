package app.base2;

/** The name some callers use for SessionState: AppSession.DEFAULT, .session and .current are its one instance. */
public abstract class AppSession extends SessionState {
}
