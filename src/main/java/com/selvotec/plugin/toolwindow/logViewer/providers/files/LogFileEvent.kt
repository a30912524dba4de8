/*
 * Holds one event parsed from a log file: its date, severity, sections, body text and an optional
 * source file and line. `rawText` rebuilds a text form of the event from the date, the message and
 * the body, with a blank line between them. `message` falls back to a shortened first line of the
 * body when none was given.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.ClickableReference
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.ssss4d.plugin_pack.strings.cutFromCenter
import kotlin.time.Instant

class LogFileEvent(
    message: String,
    override val date: Instant,
    private val text: String,
    override val level: LogIssueEvent.Severity = LogIssueEvent.Severity.ERROR,
    override val sections: List<EventSection> = emptyList(),
    private val sourceFile: String? = null,
    private val sourceLine: Int? = null,
) : LogIssueEvent {
    override val rawText: String
        get() = "$date $message\n\n$text"

    /**
     * A reference is produced only when both the file and the line are known; a file without a
     * line gives null.
     */
    override val sourceLocation: ClickableReference?
        get() = sourceFile
            ?.takeIf { sourceLine != null }
            ?.let { ClickableReference.FileLineRef(it, sourceLine!!) }

    // Falls back to the first line of the text when no message was given
    override val message: String = message
        get() = field.takeIf { it.isNotBlank() } ?: text.lines().first().cutFromCenter(100)
}
