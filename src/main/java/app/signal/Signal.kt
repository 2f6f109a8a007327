package app.signal

/**
 * One collected device signal.
 */
interface Signal
