/*
 * Source interface whose one method registers a Subscriber.
 */
package app.reactive;

public interface Publisher {

	void subscribe(Subscriber subscriber);
}
