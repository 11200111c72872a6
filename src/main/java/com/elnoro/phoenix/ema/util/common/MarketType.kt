package com.elnoro.phoenix.ema.util.common

/**
 * CORE markets are the packages listed in getMarketType; every other package is NICHE.
 */
enum class MarketType {
    CORE, NICHE
}
