package com.elnoro.phoenix.ema.services

/**
 * The section banner ads are kept by AdViewManager; list rows read them under this name. Koin binds
 * one AdViewManager for both names.
 */
typealias SectionAdsService = AdViewManager
