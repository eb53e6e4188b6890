/*
 * Describes the EPG's time window and its program cells, whose flags sort each cell into
 * placeholder, empty gap or real program.
 */
package com.telrorix.vespergrid.epgview.data

/**
 * The time span that the EPG holds programs for.
 */
data class EpgData(
    val epgStartTime: Long,
    val epgEndTime: Long
) {
    /**
     * A program cell. A placeholder stands for a program still loading: a plain cell without text. A program
     * without a title is a gap in the schedule, and its cell shows nothing.
     */
    data class EpgProgram(
        val title: String?,
        val rating: String?,
        val startTime: Long,
        val endTime: Long,
        val live: Boolean? = null,
        private val placeholder: Boolean = false
    ) {
        /**
         * A placeholder never counts as empty, even with a null title; only a non-placeholder with
         * a null title does.
         */
        fun isEmpty(): Boolean = !placeholder && title == null

        fun isPlaceholder(): Boolean = placeholder
    }
}
