/*
 * Interface that is both a Subscriber and a Publisher, adding no methods.
 */
package app.reactive;

public interface Processor extends Subscriber, Publisher {
}
