/*
 * Mutable holder that is serialized into the SDK config file; every field starts empty, false or
 * zero until filled in.
 */
package com.elnoro.phoenix.ema.services.omniture.model

/**
 * The Adobe Mobile SDK configuration file (ADBMobileConfig.json), written from the server config.
 */
class OmnitureModel {
    /**
     * Each section is created eagerly, so callers can set fields without null checks.
     */
    var marketingCloud = MarketingCloud()
    var audienceManager = AudienceManager()
    var acquisition = Acquisition()
    var analytics = Analytics()

    class MarketingCloud {
        var org: String = ""
    }

    class AudienceManager {
        var server: String = ""
    }

    class Acquisition {
        var appid: String = ""
    }

    class Analytics {
        var rsids: String = ""
        var server: String = ""
        /**
         * ssl stays false unless it is set.
         */
        var ssl: Boolean = false
        var timezone: String = ""
        var timezoneOffset: Int = 0
    }
}
