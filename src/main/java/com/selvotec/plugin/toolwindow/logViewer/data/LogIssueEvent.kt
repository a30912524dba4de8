package com.selvotec.plugin.toolwindow.logViewer.data

import kotlin.time.Instant

/** One log entry as the log viewer shows it. */
interface LogIssueEvent {
    val message: String
    val date: Instant
    val level: Severity
    val rawText: String
    val sections: List<EventSection>
    val sourceLocation: ClickableReference?

    enum class Severity { ERROR, WARNING, INFO, NONE }
}
