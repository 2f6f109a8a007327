package app.signal

import app.consent.CollectionLevel

/**
 * When a signal may be collected: the collection level it needs and the signal versions it applies
 * to (minVersion inclusive, maxVersion exclusive, none for no upper bound).
 */
class SignalFingerprintingInfo(
    val requiredLevel: CollectionLevel,
    val minVersion: Version,
    val maxVersion: Version?
) {
    class Version(val level: Int)
}
