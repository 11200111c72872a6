/*
 * Bundles one value from each of four zipped streams (about links, subscription config, signed-in
 * user, and purchase/SKU pairs) into a single Quadruple, kept in argument order. SettingsViewModel
 * then reads them as first through fourth.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

import arrow.core.Option
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.util.common.Quadruple
import io.reactivex.functions.Function4

internal object QuadrupleCombiner :
    Function4<Option<Links>, Option<SubscriptionConfig>, Option<User>, List<Pair<Purchase, SkuDetails>>, Quadruple<Option<Links>, Option<SubscriptionConfig>, Option<User>, List<Pair<Purchase, SkuDetails>>>> {
    override fun apply(
        t1: Option<Links>,
        t2: Option<SubscriptionConfig>,
        t3: Option<User>,
        t4: List<Pair<Purchase, SkuDetails>>
    ): Quadruple<Option<Links>, Option<SubscriptionConfig>, Option<User>, List<Pair<Purchase, SkuDetails>>> {
        // No value is checked or altered, so an empty Option or an empty list passes through as it
        // came.
        return Quadruple(t1, t2, t3, t4)
    }
}
