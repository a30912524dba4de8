package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import kotlin.time.Instant

/** An issue of alike log events, dated by its newest event. */
class SemanticLogIssue(
    override val title: String,
    override val events: List<LogIssueEvent>
) : LogIssue {
    override val date: Instant = events.maxOf { it.date }
}
