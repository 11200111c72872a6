/*
 * Maps the two home-section labels to "Home" by exact, case-sensitive match, and hands URL visitor
 * tagging to Adobe's Visitor.appendToURL.
 */
package com.elnoro.phoenix.ema.util.common

import com.adobe.mobile.Visitor

object OmniturePageNames {
    fun normalizeSectionName(sectionName: String): String {
        return when (sectionName) {
            "Top Stories", "Inicio" -> "Home"
            else -> sectionName
        }
    }

    fun appendVisitorId(url: String): String {
        return Visitor.appendToURL(url)
    }
}
