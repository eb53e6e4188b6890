/*
 * Shows a horizontal strip of time-slot labels, each one HALF_HOUR_MILLIS wide in pixels, and
 * keeps the shared horizontal scroll offset in EpgManager in step with it. setEpgTimeSlots diffs a
 * new slot list against the current one and shifts that offset so the same time stays in view when
 * earlier slots are added in front. While attached, a scroll listener forwards each dx to
 * EpgManager and then decides whether to fire the history, page-request or day-changed callbacks.
 * setEpgManager and setEpgViewConfig must be called first, because both values are lateinit and
 * are read when slots are set and when views are created.
 */
package com.telrorix.vespergrid.epgview.timeline

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrorix.vespergrid.EpgViewConfig
import com.telrorix.vespergrid.R
import com.telrorix.vespergrid.epgview.EpgManager
import com.telrorix.vespergrid.epgview.EpgView
import com.telrorix.vespergrid.epgview.data.EpgTimeSlotDiffCallback
import com.telrorix.vespergrid.epgview.utils.TimeExtension
import com.telrorix.vespergrid.epgview.utils.Utils
import com.telrorix.vespergrid.epgview.utils.dpToPx
import java.util.Calendar
import java.util.Date
import java.util.HashSet

// 每个时间槽的时长（30 分钟）
private const val HALF_HOUR_MILLIS = EpgViewConfig.timeSlotInterval

internal class EpgTimelineView(
    context: Context,
    attrs: AttributeSet?
) : RecyclerView(context, attrs) {

    /**
     * Local-midnight millis of the day last reported to onShowingDayChangedListener; it starts at
     * 0, so the first checkDayChanged call normally reports a day.
     */
    private var currentDisplayDayTime: Long = 0
    private val adapter: EpgTimelineAdapter = EpgTimelineAdapter(emptyList())
    /**
     * Midnight slots already passed to onRequestPageListener; nothing here clears it, so each such
     * slot triggers at most one page request for the life of the view.
     */
    private val requestedTimeSlots: MutableSet<EpgTimeSlot> = HashSet()
    private val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(context, HORIZONTAL, false)

    private lateinit var epgManager: EpgManager
    private lateinit var epgViewConfig: EpgViewConfig

    /**
     * Cleared by every setEpgTimeSlots and set once the history callback fires, so that callback
     * fires at most once per slot list.
     */
    private var needShowHistoryEpgListenerCalled = false

    var onRequestPageListener: EpgView.OnRequestPageListener? = null
    var onShowingDayChangedListener: EpgView.OnShowingDayChangedListener? = null
    var onHistoryEpgNeedShownListener: EpgView.OnHistoryEpgNeedShownListener? = null

    init {
        layoutManager = linearLayoutManager
        setAdapter(adapter)
    }

    internal fun setEpgManager(manager: EpgManager) {
        epgManager = manager
    }

    fun setEpgViewConfig(epgViewConfig: EpgViewConfig) {
        this.epgViewConfig = epgViewConfig
        adapter.epgViewConfig = epgViewConfig
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addOnScrollListener(paginationScrollListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeOnScrollListener(paginationScrollListener)
    }

    fun setEpgTimeSlots(newTimeSlots: List<EpgTimeSlot>) {
        needShowHistoryEpgListenerCalled = false
        val isInitializing: Boolean

        val oldTimeSlots = adapter.getTimeSlots()
        isInitializing = oldTimeSlots.isEmpty()

        val oldFirstSlot = oldTimeSlots.firstOrNull()
        val newFirstSlot = newTimeSlots.firstOrNull()

        // An empty list resets the offset to 0. When slots are prepended, for example old first
        // slot 10:00 and new first slot 08:00, timeDiff is +2 h, and the offset grows by two hours
        // of pixels so the visible content does not jump.
        if (newFirstSlot == null) {
            epgManager.resetScrollX(0)
        } else if (oldFirstSlot != null) {
            val timeDiff = oldFirstSlot.time - newFirstSlot.time
            val diffWidth = Utils.millisToPx(timeDiff, context)
            epgManager.resetScrollX(epgManager.getScrollX() + diffWidth.toInt())
        }

        // The diff is computed from the old list before the adapter's reference is swapped. The
        // swap happens before dispatch so that getItemCount already reports the new size while the
        // notifications run.
        val diffCallback = EpgTimeSlotDiffCallback(oldTimeSlots, newTimeSlots)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        adapter.setTimeSlots(newTimeSlots)
        diffResult.dispatchUpdatesTo(adapter)

        // Only the first non-empty load jumps to now; later loads keep the user's position and
        // just re-check the history condition with dx 0.
        if (isInitializing) {
            scrollToNow()
        } else {
            checkNeedShowHistoryEpg(0)
        }
    }

    fun scrollToNow() {
        scrollToTime(epgManager.getCurrentTime(), true)
    }

    /**
     * 滚动到指定时间
     *
     * @param targetTime 目标时间戳
     * @param toClosestTimeSlot 是否对齐到时间槽开始
     */
    fun scrollToTime(targetTime: Long, toClosestTimeSlot: Boolean = false) {
        // Stops any running fling so it cannot move the list away from the position set below.
        stopScroll()

        val timeSlots = adapter.getTimeSlots()
        if (timeSlots.isEmpty()) return

        val firstSlotStartTime = timeSlots.first().time
        // End of the last slot, i.e. the right edge of all content in time.
        val lastSlotEndTime = timeSlots.last().time + HALF_HOUR_MILLIS

        when {
            // 目标时间早于所有时间槽
            firstSlotStartTime >= targetTime -> {
                epgManager.resetScrollX(0)
                linearLayoutManager.scrollToPositionWithOffset(0, 0)
            }

            // 目标时间晚于所有时间槽
            lastSlotEndTime <= targetTime -> {
                val maxScrollX = Utils.millisToPx(lastSlotEndTime - firstSlotStartTime, context).toInt()
                epgManager.resetScrollX(maxScrollX - width)
                linearLayoutManager.scrollToPositionWithOffset(timeSlots.size - 1, 0)
            }

            // 目标时间在时间槽范围内
            else -> {
                // Clamp value so the end of the last slot is not scrolled past the right edge of
                // the view.
                val maxScrollX = Utils.millisToPx(lastSlotEndTime - firstSlotStartTime, context).toInt() - width

                // 找到目标时间所在的时间槽索引
                val targetSlotIndex = timeSlots.indexOfFirst {
                    it.time + HALF_HOUR_MILLIS > targetTime
                }

                // With the example above, alignment puts the 08:30 slot at the left edge.
                // Otherwise the offset is 45 min of pixels, and slot 1 is placed 15 min of pixels
                // left of the edge.
                if (toClosestTimeSlot) {
                    // 对齐到目标时间槽的开始位置
                    val slotStartOffsetPx = Utils.millisToPx(
                        timeSlots[targetSlotIndex].time - firstSlotStartTime,
                        context
                    ).toInt()
                    epgManager.resetScrollX(minOf(slotStartOffsetPx, maxScrollX))
                    linearLayoutManager.scrollToPositionWithOffset(targetSlotIndex, 0)
                } else {
                    // 精确滚动到目标时间
                    val exactOffsetPx = Utils.millisToPx(
                        targetTime - firstSlotStartTime,
                        context
                    ).toInt()
                    epgManager.resetScrollX(minOf(exactOffsetPx, maxScrollX))

                    val slotOffsetPx = Utils.millisToPx(
                        targetTime - timeSlots[targetSlotIndex].time,
                        context
                    ).toInt()
                    linearLayoutManager.scrollToPositionWithOffset(targetSlotIndex, -slotOffsetPx)
                }
            }
        }
    }

    /**
     * Holds only a reference to the list; setTimeSlots does not notify, so the caller must
     * dispatch the updates.
     */
    private inner class EpgTimelineAdapter(
        private var timeSlots: List<EpgTimeSlot>
    ) : RecyclerView.Adapter<EpgTimelineViewHolder>() {

        lateinit var epgViewConfig: EpgViewConfig

        fun setTimeSlots(timeSlots: List<EpgTimeSlot>) {
            this.timeSlots = timeSlots
        }

        fun getTimeSlots() = timeSlots

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpgTimelineViewHolder {
            val binding: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_epg_time_slot, parent, false)
            binding.setBackgroundColor(epgViewConfig.backgroundColor)
            return EpgTimelineViewHolder(binding)
        }

        override fun onBindViewHolder(holder: EpgTimelineViewHolder, position: Int) {
            val timeSlot = timeSlots[position]
            holder.textView.text = EpgViewConfig.timeSlotDateFormat.format(timeSlot.time)
            val lp = holder.itemView.layoutParams
            // Width is set on every bind from the same millisToPx conversion used for the scroll
            // math, so pixel offsets and times line up.
            lp.width = Utils.millisToPx(HALF_HOUR_MILLIS, holder.itemView.context).toInt()
        }

        override fun getItemCount() = timeSlots.size
    }

    inner class EpgTimelineViewHolder(itemView: View) : ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.time)
    }

    /**
     * Added on attach and removed on detach, so callbacks only run while the view is in a window.
     */
    private val paginationScrollListener = object : OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // In edit mode (the layout preview) the EpgManager is never set.
            if (isInEditMode) {
                return
            }

            // The offset is updated before the empty check so EpgManager tracks every scroll, even
            // with no slots.
            epgManager.onScrolled(dx)
            val timeSlots = adapter.getTimeSlots()
            if (timeSlots.isEmpty()) return
            checkNeedShowHistoryEpg(dx)
            checkPageRequest(dx)
            checkDayChanged()
        }
    }

    /**
     * Runs only for dx <= 0, that is, scrolling toward earlier times or the dx 0 call from
     * setEpgTimeSlots.
     */
    private fun checkNeedShowHistoryEpg(dx: Int) {
        if (dx <= 0 && onHistoryEpgNeedShownListener != null && !needShowHistoryEpgListenerCalled) {
            val currentTime = epgManager.getCurrentTime()

            // 找到包含当前时间的时间槽
            val currentTimeSlotIndex = adapter.getTimeSlots().indexOfFirst { slot ->
                val slotStart = slot.time
                val slotEnd = slotStart + HALF_HOUR_MILLIS
                currentTime in slotStart until slotEnd
            }

            // No slot contains now. The callback fires only when now is at or before the first
            // slot; if now is after the last slot, nothing happens.
            if (currentTimeSlotIndex < 0) {
                // 如果没找到包含当前时间的时间槽，检查是否需要显示历史EPG
                val firstSlotTime = adapter.getTimeSlots().firstOrNull()?.time ?: return
                if (currentTime <= firstSlotTime) {
                    onHistoryEpgNeedShownListener?.onHistoryEpgNeedShown()
                    needShowHistoryEpgListenerCalled = true
                }
                return
            }

            val firstVisibleItemIndex = linearLayoutManager.findFirstVisibleItemPosition()

            // 验证索引有效性
            if (firstVisibleItemIndex !in 0 until currentTimeSlotIndex) {
                return
            }

            val firstVisibleTimeSlot = adapter.getTimeSlots()[firstVisibleItemIndex]
            val firstVisibleItemView = linearLayoutManager.findViewByPosition(firstVisibleItemIndex)
                ?: return

            // Computes the on-screen left edge of the current-time slot. Example: the first
            // visible item at left -20 is 90 min before it, so the edge is -20 plus 90 min of
            // pixels.
            val firstVisibleItemOffsetMillis = adapter.getTimeSlots()[currentTimeSlotIndex].time - firstVisibleTimeSlot.time
            val firstVisibleItemOffsetPx = firstVisibleItemView.left + Utils.millisToPx(firstVisibleItemOffsetMillis, context)

            // Fires once the current-time slot has been pushed right of the left edge by more than
            // the configured threshold.
            if (firstVisibleItemOffsetPx > dpToPx(EpgViewConfig.showHistoryEpgThresholdDp)) {
                onHistoryEpgNeedShownListener?.onHistoryEpgNeedShown()
                needShowHistoryEpgListenerCalled = true
            }
        }
    }

    /**
     * Maps the viewport centre to a time, counted from the first slot's start, and truncates it to
     * local midnight in the default Calendar time zone. It is called only after the listener's
     * empty-list check, which first() relies on.
     */
    private fun checkDayChanged() {
        val centerX = epgManager.getScrollX() + width / 2
        val firstTimeSlot = adapter.getTimeSlots().first()
        val firstTimeSlotTime = firstTimeSlot.time
        val centerTime = firstTimeSlotTime + Utils.pxToMillis(centerX, context)

        val calendar = Calendar.getInstance()
        calendar.setTime(Date(centerTime))
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        val dayMillis = calendar.timeInMillis

        if (dayMillis != currentDisplayDayTime) {
            currentDisplayDayTime = dayMillis
            onShowingDayChangedListener?.onShowingDayChanged(dayMillis)
        }
    }

    /**
     * Scrolling toward earlier times (dx < 0) checks the first visible slot; any other dx checks
     * the last. A page is requested when that slot falls at midnight and has not been requested
     * before.
     */
    private fun checkPageRequest(dx: Int) {
        if (dx < 0) {
            val firstVisibleItemIndex = linearLayoutManager.findFirstVisibleItemPosition()
            val firstVisibleItem = adapter.getTimeSlots()[firstVisibleItemIndex]
            if (TimeExtension.isMidnight(firstVisibleItem.time) && !requestedTimeSlots.contains(firstVisibleItem)) {
                requestedTimeSlots.add(firstVisibleItem)
                onRequestPageListener?.onRequestPage(firstVisibleItem)
            }
        } else {
            val lastVisibleItemIndex = linearLayoutManager.findLastVisibleItemPosition()
            val lastVisibleItem = adapter.getTimeSlots()[lastVisibleItemIndex]
            if (TimeExtension.isMidnight(lastVisibleItem.time) && !requestedTimeSlots.contains(lastVisibleItem)) {
                requestedTimeSlots.add(lastVisibleItem)
                onRequestPageListener?.onRequestPage(lastVisibleItem)
            }
        }
    }
}
