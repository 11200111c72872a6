/*
 * Enabled ad config plus a section name; a null name attaches the ad without loading it.
 */
package com.elnoro.phoenix.ema.view.adhesionads

import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

data class ShowAdhesionAd(val ads: Ads, val sectionName: String?) : AdhesionAdsState()
