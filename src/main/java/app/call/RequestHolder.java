package app.call;

/**
 * The default payload VersusSession.initDefaults builds: a request, its response, callback and
 * error.
 */
public final class RequestHolder {
    public final int kind;
    public Object request;
    public Object response;
    public Object callback;
    public Object error;
    public Object tag;

    public RequestHolder(int kind) {
        this.kind = kind;
    }
}
