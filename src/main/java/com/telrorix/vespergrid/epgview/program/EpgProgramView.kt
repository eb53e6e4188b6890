/*
 * A single program cell of an electronic program guide. It inflates its layout, shows one
 * program's title, rating, time, live dot and play icons, and shifts its left padding so that its
 * text stays on screen while the cell scrolls past the left edge. Outside edit mode,
 * setEpgViewConfig must run before any layout or setProgram call, because the lateinit
 * epgViewConfig is read in both. setProgram stores the program so that refreshUi can later
 * recompute the live state for a given time. onLayout and offsetLeftAndRight both pass the current
 * left position into the sticky padding calculation.
 */
package com.telrorix.vespergrid.epgview.program

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.telrorix.vespergrid.EpgViewConfig
import com.telrorix.vespergrid.R
import com.telrorix.vespergrid.epgview.data.EpgData
import com.telrorix.vespergrid.epgview.utils.durationStr
import com.telrorix.vespergrid.epgview.utils.dpToPx

class EpgProgramView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val container: View
    val liveDot: ImageView
    private val title: TextView
    private val rating: TextView
    private val time: TextView
    private val livePlayIcon: View
    val playFromBeginningIcon: View

    /**
     * These padding baselines are captured in onFinishInflate and onConfigurationChanged. Sticky
     * padding is always computed from them, so repeated layouts do not add to the shift.
     */
    private var initialPaddingLeft: Int = 0
    private var initialContentPaddingLeft: Int = 0
    // 8dp in pixels
    private var stickyContentPaddingLeftOffset = dpToPx(this, STICKY_PADDING_LEFT_OFFSET_DP)

    private var program: EpgData.EpgProgram? = null
    private lateinit var epgViewConfig: EpgViewConfig

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_epg_program, this, true)
        container = findViewById(R.id.content_container)
        liveDot = findViewById(R.id.live_dot)
        title = findViewById(R.id.program_title)
        rating = findViewById(R.id.program_rating)
        time = findViewById(R.id.program_time)
        livePlayIcon = findViewById(R.id.live_play_icon)
        playFromBeginningIcon = findViewById(R.id.play_from_beginning_icon)

        if (isInEditMode) {
            epgViewConfig = EpgViewConfig()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initialPaddingLeft = paddingLeft
        initialContentPaddingLeft = container.paddingLeft
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        stickyContentPaddingLeftOffset = dpToPx(this, STICKY_PADDING_LEFT_OFFSET_DP)
        initialPaddingLeft = paddingLeft
        initialContentPaddingLeft = container.paddingLeft
    }

    fun setEpgViewConfig(epgViewConfig: EpgViewConfig) {
        this.epgViewConfig = epgViewConfig

        liveDot.drawable.setTint(epgViewConfig.liveNowColor)
        playFromBeginningIcon.background.setTint(epgViewConfig.primaryColor)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        refreshPaddingAndAlphaForStickyHeader(left)
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun offsetLeftAndRight(offset: Int) {
        super.offsetLeftAndRight(offset)
        refreshPaddingAndAlphaForStickyHeader(left)
    }

    /**
     * Worked example: with initialPaddingLeft 0, initialContentPaddingLeft 16 and an offset of
     * 24px, left -100 gives padding 100 and content padding 40, while left 10 gives padding 0 and
     * content padding 30. Any left of 24 or more restores both baselines.
     */
    private fun refreshPaddingAndAlphaForStickyHeader(left: Int) {
        if (!epgViewConfig.stickyProgramEnabled) return

        var newPaddingLeft = initialPaddingLeft
        var newContentPaddingLeft = initialContentPaddingLeft

        if (left < 0) {
            // Subtracting a negative left adds the distance scrolled off screen, so the content
            // starts at the visible edge.
            newPaddingLeft -= left
            newContentPaddingLeft += stickyContentPaddingLeftOffset
        } else if (left < stickyContentPaddingLeftOffset) {
            newContentPaddingLeft += (stickyContentPaddingLeftOffset - left)
        }

        // Padding is written only when it differs, because a padding write requests layout, and
        // that leads back into this method.
        if (container.paddingLeft != newContentPaddingLeft) {
            container.setPadding(
                newContentPaddingLeft, container.paddingTop,
                container.paddingRight, container.paddingBottom
            )
        }

        if (paddingLeft != newPaddingLeft) {
            setPadding(newPaddingLeft, paddingTop, paddingRight, paddingBottom)
            // Dimming depends only on the outer padding shift, so it changes only while the cell
            // is partly off screen. A zero width is skipped to avoid dividing by zero.
            if (epgViewConfig.cellDimmingEnabled && width > 0) {
                val change = newPaddingLeft - initialPaddingLeft
                // Fade the background out as more of the cell scrolls off the left edge
                val newAlpha = (255 - change * 255f / width).toInt()
                container.background?.alpha = newAlpha
            }
        }
    }

    /**
     * Live means start <= currentTime < end, so a program whose end equals currentTime is not
     * live. This does nothing before the first setProgram.
     */
    fun refreshUi(currentTime: Long) {
        program?.let {
            setProgram(
                program = it,
                isNowBroadcast = (it.startTime <= currentTime && it.endTime > currentTime)
            )
        }
    }

    fun setProgram(program: EpgData.EpgProgram, isNowBroadcast: Boolean) {
        this.program = program

        // An empty program hides all content. A placeholder keeps the normal background but clears
        // its text and icons.
        if (program.isEmpty()) {
            container.visibility = GONE
        } else {
            container.visibility = VISIBLE

            if (program.isPlaceholder()) {
                liveDot.visibility = GONE
                title.text = ""
                rating.visibility = GONE
                rating.text = ""
                time.text = ""
                livePlayIcon.visibility = GONE
                playFromBeginningIcon.visibility = GONE
                container.setBackgroundResource(R.drawable.background_epg_program)
            } else {
                liveDot.visibility = if (program.live == true) VISIBLE else GONE
                title.text = program.title
                // Rating shows only when it is non-empty and showContentRating is on. Its text is
                // still assigned while it is hidden.
                rating.visibility =
                    if (program.rating.isNullOrEmpty().not() && epgViewConfig.showContentRating) VISIBLE else GONE
                rating.text = program.rating
                time.text = durationStr(program)

                livePlayIcon.visibility = if (isNowBroadcast) VISIBLE else GONE
                // This check uses the wall clock, not the time passed to refreshUi.
                // Play-from-beginning therefore appears only for programs that have already
                // started but are not flagged live, and only when both the play icon and playback
                // are enabled.
                val startsLater = program.startTime > System.currentTimeMillis()
                playFromBeginningIcon.visibility =
                    if (!isNowBroadcast &&
                        (epgViewConfig.showPlayIcon && !startsLater && epgViewConfig.programPlaybackEnabled)
                    ) VISIBLE else GONE

                if (isNowBroadcast) {
                    container.setBackgroundResource(R.drawable.background_epg_live_program)
                } else {
                    container.setBackgroundResource(R.drawable.background_epg_program)
                }
            }
        }
    }

    /**
     * Overridden so that a layout request immediately measures and lays out this view again
     * at its current size, instead of waiting for the next layout pass.
     */
    override fun requestLayout() {
        super.requestLayout()
        val width = width
        val height = height
        // A zero size means the view has not been laid out yet, so the view waits for the normal
        // layout pass instead of forcing one.
        if (width > 0 && height > 0) {
            measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
            layout(left, top, right, bottom)
        }
    }

    companion object {
        /**
         * This is converted to pixels in the field initializer and again on configuration change,
         * so density changes take effect.
         */
        private const val STICKY_PADDING_LEFT_OFFSET_DP = 8f
    }
}
