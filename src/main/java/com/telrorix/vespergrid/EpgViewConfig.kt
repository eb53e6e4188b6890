/*
 * Holds the EPG grid's view settings as mutable state flows, so the screen can watch them for
 * changes while plain getters read their current values. A companion object holds the shared time
 * formats, sizes and durations.
 */
package com.telrorix.vespergrid

import android.graphics.Color
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Because this is a data class, copy() without arguments reuses the same MutableStateFlow objects,
 * so a value set through a copy also changes the original.
 */
data class EpgViewConfig(
    val stickyTimeLineEnabledState: MutableStateFlow<Boolean> = MutableStateFlow(true),
    val stickyTimeLineOffsetState: MutableStateFlow<Int> = MutableStateFlow(0),
    val cellDimmingEnabledState: MutableStateFlow<Boolean> = MutableStateFlow(true),
    val stickyProgramEnabledState: MutableStateFlow<Boolean> = MutableStateFlow(false),
    val showBackToNowState: MutableStateFlow<Boolean> = MutableStateFlow(true),
    val showContentRatingState: MutableStateFlow<Boolean> = MutableStateFlow(true),
    val showPlayIconState: MutableStateFlow<Boolean> = MutableStateFlow(true),
    val programPlaybackEnabledState: MutableStateFlow<Boolean> = MutableStateFlow(true),
    val timeLineHeightState: MutableStateFlow<Float> = MutableStateFlow(45F),
    val daySelectorHeightState: MutableStateFlow<Float> = MutableStateFlow(45F),
    val categoryHeightState: MutableStateFlow<Float> = MutableStateFlow(40F),
    val channelWidthState: MutableStateFlow<Float> = MutableStateFlow(95F),
    val channelLeftPaddingState: MutableStateFlow<Float> = MutableStateFlow(20F),
    val itemHeightState: MutableStateFlow<Float> = MutableStateFlow(60F),
    val primaryColorState: MutableStateFlow<Int> = MutableStateFlow(Color.parseColor("#FF369fd8")),
    val liveNowColorState: MutableStateFlow<Int> = MutableStateFlow(Color.parseColor("#FFFF0D0E")),
    val backgroundColorState: MutableStateFlow<Int> = MutableStateFlow(Color.parseColor("#FF171717"))
) {
    /**
     * These getters read the flow's value when they are called, so they return the latest setting
     * but do not subscribe to later changes.
     */
    val isStickyTimeLineEnabled: Boolean get() = stickyTimeLineEnabledState.value
    val stickyTimeLineOffset: Int get() = stickyTimeLineOffsetState.value
    val stickyProgramEnabled: Boolean get() = stickyProgramEnabledState.value
    val cellDimmingEnabled: Boolean get() = cellDimmingEnabledState.value
    val showBackToNow: Boolean get() = showBackToNowState.value
    val showContentRating: Boolean get() = showContentRatingState.value
    val showPlayIcon: Boolean get() = showPlayIconState.value
    val programPlaybackEnabled: Boolean get() = programPlaybackEnabledState.value
    val timeLineHeight: Float get() = timeLineHeightState.value
    val daySelectorHeight: Float get() = daySelectorHeightState.value
    val categoryHeight: Float get() = categoryHeightState.value
    val primaryColor: Int get() = primaryColorState.value
    val liveNowColor: Int get() = liveNowColorState.value
    val backgroundColor: Int get() = backgroundColorState.value

    companion object {
        /**
         * Locale.US keeps the output the same on every device, and the 24-hour pattern turns 9:05
         * PM into "21:05".
         */
        val timeSlotDateFormat = SimpleDateFormat(timeFormat, Locale.US)
        /**
         * 60 × 60 × 1000 = 3,600,000 ms, which is one hour.
         */
        const val approachingEpgEndThreshold: Long = 60 * 60 * 1000L
        const val timeFormat: String = "HH:mm"
        /**
         * Gives day labels such as "Mon, 3 Jun".
         */
        const val daySelectorTimeFormat: String = "EEE, d MMM"
        const val showHistoryEpgThresholdDp: Float = 20F
        /**
         * At 4 dp per minute, a 30-minute slot is 120 dp wide.
         */
        const val dpPerMinute: Float = 4F
        /**
         * 86,400,000 fits in an Int, but the Int product overflows past 24 days.
         */
        const val oneDayMillis: Int = 24 * 60 * 60 * 1000
        /**
         * 30 × 60 × 1000 = 1,800,000 ms.
         */
        const val timeSlotInterval: Long = 30 * 60 * 1000L // 30 Min
    }
}
