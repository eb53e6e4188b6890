/*
 * Helpers for EPG layout: formatting a program's time span, converting dp to pixels and moving a
 * calendar to the start of its day.
 */
package com.telrorix.vespergrid.epgview.utils

import android.view.View
import com.telrorix.vespergrid.EpgViewConfig
import com.telrorix.vespergrid.epgview.data.EpgData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The program's start and end, e.g. "10:00 - 11:30".
 */
fun durationStr(program: EpgData.EpgProgram): String {
    // A new formatter is made on each call, so no formatter state is shared between calls; times
    // are rendered in the default time zone.
    val format = SimpleDateFormat(EpgViewConfig.timeFormat, Locale.US)
    // Start and end are formatted separately with the same pattern and joined by " - ".
    return "${format.format(Date(program.startTime))} - ${format.format(Date(program.endTime))}"
}

/**
 * The dp length in whole pixels of the view's display.
 */
fun dpToPx(view: View, dp: Float): Int = (dp * view.resources.displayMetrics.density).roundToInt()

/**
 * Moves the calendar to the start of its day, and returns it.
 */
fun Calendar.setToMidnight(): Calendar = apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}
