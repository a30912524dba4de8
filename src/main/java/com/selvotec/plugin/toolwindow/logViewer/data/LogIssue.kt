package com.selvotec.plugin.toolwindow.logViewer.data

import kotlin.time.Instant

/** A group of alike events, shown as one issue. */
interface LogIssue {
    val title: String
    val events: List<LogIssueEvent>
    val date: Instant
}
