package com.elnoro.phoenix.ema.domain

/**
 * Where a piece of content came from: the server (NETWORK) or the app's own cache (LOCAL).
 */
enum class DataSource {
    /**
     * Section serializes this by constant name, so renaming a constant breaks serialized sections.
     */
    NETWORK, LOCAL
}
