package com.elnoro.phoenix.ema.util.common

import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.BrightcoveAccount

/**
 * Picks the Brightcove account of a publication. Each publication with its own account has the
 * string resources brightcove_policy_<publication> and brightcove_account_<publication>
 * (publication lower-cased, non-alphanumerics as '_').
 */
object BrightCoveUtils {

    /**
     * @return the publication's account, or null when the publication has none of its own (the
     * caller then uses the app's default account)
     */
    fun determineAccount(publication: String): BrightcoveAccount? {
        // For example "The Daily Post" gives "the_daily_post". A run of other characters becomes
        // one underscore, so a key may end with one.
        val key = publication.trim().lowercase().replace("[^a-z0-9]+".toRegex(), "_")
        if (key.isEmpty()) return null
        val context = PhoenixApplication.instance
        val resources = context.resources
        val policyRes = resources.getIdentifier("brightcove_policy_$key", "string", context.packageName)
        val accountRes = resources.getIdentifier("brightcove_account_$key", "string", context.packageName)
        // getIdentifier returns 0 for a missing resource. Both must exist, else null.
        if (policyRes == 0 || accountRes == 0) return null
        return BrightcoveAccount(resources.getString(policyRes), resources.getString(accountRes))
    }
}
