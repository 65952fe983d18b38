package com.vallera.branovan.android.lib.resource.core

/**
 * Beacon answer of the server: `{"beacon": {...}}`.
 */
class BeaconResourceWrapper {
    var beacon: BeaconResource? = null
}
