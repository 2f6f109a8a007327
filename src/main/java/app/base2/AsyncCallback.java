package app.base2;

/** The result callback of an asynchronous job: onSuccesfull with its results, or onFailed. */
public interface AsyncCallback {
    void onSuccesfull(Object... results);

    void onFailed(Object... results);
}
