/*
 * Callback interface for a subscription, each item, an error and completion.
 */
package app.reactive;

public interface Subscriber {

	void onSubscribe(Subscription subscription);

	void onNext(Object item);

	void onError(Throwable error);

	void onComplete();
}
