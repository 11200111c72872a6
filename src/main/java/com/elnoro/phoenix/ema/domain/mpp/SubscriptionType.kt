package com.elnoro.phoenix.ema.domain.mpp

import androidx.annotation.StringRes
import com.kansascity.redzone.R

/**
 * The term of a Google Play subscription, named by its billing period (ISO 8601, as Play reports
 * it), with the label the settings screen shows for it.
 */
enum class SubscriptionType(val period: String, @StringRes val label: Int) {
    WEEKLY("P1W", R.string.subscription_type_weekly),
    MONTHLY("P1M", R.string.subscription_type_monthly),
    QUARTERLY("P3M", R.string.subscription_type_quarterly),
    SEMIANNUAL("P6M", R.string.subscription_type_semiannual),
    YEARLY("P1Y", R.string.subscription_type_yearly);

    /**
     * Matching ignores case: "p1m" and "Monthly" both give MONTHLY. Periods and names never
     * overlap, so at most one constant matches.
     */
    companion object {
        /**
         * The type for a billing period or an enum name; null when the name is null or unknown.
         */
        fun fromName(name: String?): SubscriptionType? =
            values().firstOrNull { it.period.equals(name, ignoreCase = true) || it.name.equals(name, ignoreCase = true) }
    }
}
