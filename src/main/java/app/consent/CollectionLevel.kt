package app.consent

/**
 * How much device signal collection is allowed, from none to all; createSignalIfEnabled compares
 * the levels by their order.
 */
enum class CollectionLevel {
    NONE,
    LIMITED,
    FULL
}
