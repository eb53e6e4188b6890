/*
 * Shows one day of the EPG data's range in a TextSwitcher between previous and next arrows, and
 * reports day changes to a listener. setEpgData sets the first and last allowed days in dayStart
 * and dayEnd, then picks the day to show. setShowingDayTime updates the text, with or without a
 * slide, and enables each arrow by comparing the day with those bounds. Arrow clicks step one
 * calendar day, show it, then notify the listener. The arrows stay disabled until setEpgData has
 * run.
 */
package com.telrorix.vespergrid.epgview.timeline

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextSwitcher
import com.telrorix.vespergrid.EpgViewConfig
import com.telrorix.vespergrid.R
import com.telrorix.vespergrid.epgview.data.EpgData
import com.telrorix.vespergrid.epgview.utils.setToMidnight
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EpgDaySelector
@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var onEpgDayChangedListener: OnEpgDayChangedListener? = null
    private val dateFormat = SimpleDateFormat(EpgViewConfig.daySelectorTimeFormat, Locale.getDefault())
    private val dayStart = Calendar.getInstance()
    private val dayEnd = Calendar.getInstance()
    // -1 means no day has been shown yet; handleClickEvent ignores clicks while this is negative.
    private var showingDayTime = -1L

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_epg_day_selector, this, true)
    }

    // These lookups work only because the init block above has already inflated the layout; Kotlin
    // runs initializers in declaration order.
    private val prevDayView: View = findViewById(R.id.prev_day)

    private val dayTextSwitcher: TextSwitcher = findViewById(R.id.day_text)

    private val nextDayView: View = findViewById(R.id.next_day)

    init {
        dayTextSwitcher.setFactory {
            LayoutInflater.from(context).inflate(R.layout.item_epg_day_text, dayTextSwitcher, false)
        }
        prevDayView.setOnClickListener { handleClickEvent(true) }
        nextDayView.setOnClickListener { handleClickEvent(false) }

        // The arrows start disabled and dimmed because no range is known before setEpgData.
        prevDayView.isEnabled = false
        prevDayView.alpha = 0.4f
        nextDayView.isEnabled = false
        nextDayView.alpha = 0.4f
    }

    fun setEpgData(epgData: EpgData, currentTime: Long) {
        dayStart.timeInMillis = epgData.epgStartTime
        dayStart.setToMidnight()
        // One millisecond is subtracted so an end time that falls exactly on a day boundary does
        // not add an extra selectable day.
        dayEnd.timeInMillis = epgData.epgEndTime - 1
        dayEnd.setToMidnight()
        // The day is set only on the first call (-1 means none shown yet), so reloading the data
        // keeps the day the user picked. That day is shown again so its arrows follow the new
        // range.
        if (showingDayTime == -1L) {
            setShowingDayTime(Calendar.getInstance().apply {
                timeInMillis = currentTime
            }.setToMidnight().timeInMillis, false)
        } else {
            val dayTime = showingDayTime
            showingDayTime = -1L
            setShowingDayTime(dayTime, false)
        }
    }

    fun setShowingDayTime(dayTime: Long, animated: Boolean = true) {
        // Returning early for the same day is why setEpgData clears showingDayTime before showing
        // it again; otherwise the arrows would keep their old state.
        if (showingDayTime == dayTime) return
        if (animated) {
            // Moving to an earlier day counts as going back. For example, going from day 5 to day
            // 4, the new text slides in from the left and the old text slides out to the right.
            val isToPre = showingDayTime > dayTime
            dayTextSwitcher.inAnimation = createAnimation(true, isToPre)
            dayTextSwitcher.outAnimation = createAnimation(false, isToPre)
            showingDayTime = dayTime
            dayTextSwitcher.setText(dateFormat.format(Date(dayTime)))
        } else {
            showingDayTime = dayTime
            dayTextSwitcher.setCurrentText(dateFormat.format(Date(dayTime)))
        }

        // Both bounds are inclusive. On the first day the previous arrow is disabled, and on the
        // last day the next arrow is disabled.
        var enable = dayTime > dayStart.timeInMillis
        prevDayView.alpha = if (enable) 0.8f else 0.4f
        prevDayView.isEnabled = enable

        enable = dayTime < dayEnd.timeInMillis
        nextDayView.alpha = if (enable) 0.8f else 0.4f
        nextDayView.isEnabled = enable
    }

    // Horizontal slide relative to the parent: the new day slides in from one side while the old one slides out the other
    private fun createAnimation(isIn: Boolean, isToPre: Boolean): Animation {
        val fromX = if (isIn) {
            if (isToPre) -1.0f else 1.0f
        } else 0f

        val toX = if (isIn) 0f else if (isToPre) 1.0f else -1.0f

        return TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, fromX,
            Animation.RELATIVE_TO_PARENT, toX,
            Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 0f
        ).apply {
            duration = 500L
        }
    }

    private fun handleClickEvent(isPrev: Boolean) {
        // Clicks before any day is shown are ignored.
        if (showingDayTime < 0L) {
            return
        }
        if (isPrev) {
            if (prevDayView.isEnabled) {
                val newDayTime = Calendar.getInstance()
                    .apply { timeInMillis = showingDayTime }
                    .setToMidnight()
                    .apply { add(Calendar.DAY_OF_YEAR, -1) }
                    .timeInMillis
                // The day is shown before the listener is called, so the listener already sees the
                // updated selector.
                setShowingDayTime(newDayTime)
                onEpgDayChangedListener?.onDayChanged(newDayTime)
            }
        } else {
            if (nextDayView.isEnabled) {
                val newDayTime = Calendar.getInstance()
                    .apply { timeInMillis = showingDayTime }
                    .setToMidnight()
                    .apply { add(Calendar.DAY_OF_YEAR, +1) }
                    .timeInMillis
                setShowingDayTime(newDayTime)
                onEpgDayChangedListener?.onDayChanged(newDayTime)
            }
        }
    }

    // Receives the newly chosen day as epoch milliseconds, after the selector has already switched
    // to it.
    interface OnEpgDayChangedListener {
        fun onDayChanged(dayTime: Long)
    }
}
