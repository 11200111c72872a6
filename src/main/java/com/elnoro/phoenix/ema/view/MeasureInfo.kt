package com.elnoro.phoenix.ema.view

/**
 * The drawable's intrinsic size and the measure specs (sizes and modes) of one measure pass of
 * MainStageAreaView.
 */
data class MeasureInfo(
    val intrinsicWidth: Int,
    val intrinsicHeight: Int,
    val heightSize: Int,
    val widthSize: Int,
    val heightMode: Int,
    val widthMode: Int
)
