package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.selvotec.plugin.toolwindow.logViewer.data.sections.ExceptionSection
import kotlin.time.Instant

/**
 * Parses log entries that carry a plain-text PHP stack trace.
 *
 * Each log entry is structured as:
 * - Optional JSON context appended to the header line
 * - A plain-text PHP stack trace below the header line
 * - A `Stack trace:` marker introducing the trace
 *
 * Example:
 * ```text
 * [2024-01-15 12:00:00] production.ERROR: Symfony\Component\HttpFoundation\Exception\BadRequestException: Not JSON {"user_id":42}
 * Stack trace:
 * #0 /src/app/Http/Controller.php(34): Controller->call()
 * #1 /public/index.php(99): __invoke()
 * #2 {main}
 * ```
 */
object PhpDebugBacktraceLogParser : MonologLineLogParser() {

    /**
     * (?m) lets '^' match at every line start, so the marker counts only when it begins a line.
     */
    private val stackTraceHeaderRegex = Regex("""(?m)^Stack trace:""")

    /**
     * Returns `true` if [sample] contains at least one Monolog-style log entry line
     * and a line starting with a `Stack trace:` marker.
     */
    override fun matches(sample: String): Boolean =
        containsEntryLine(sample) && stackTraceHeaderRegex.containsMatchIn(sample)

    override fun buildEvent(
        date: Instant,
        level: LogIssueEvent.Severity,
        body: String,
        sourceFile: String?,
        sourceLine: Int
    ): LogFileEvent {
        val split = LogJsonSplitter.split(body)
        // A null split means the whole body is the message and metadata is empty.
        val messageText = split?.message ?: body
        val metadata = split?.metadata ?: emptyMap()

        val sections = PhpDebugBacktraceSectionBuilder.build(
            headerMessage = messageText,
            metadata = metadata
        )
        // The summary prefers the first exception's message. Otherwise it uses the first trimmed
        // line, and it is "" for an empty message.
        val summary = sections.filterIsInstance<ExceptionSection>().firstOrNull()?.message
            ?: messageText.lineSequence().firstOrNull()?.trim().orEmpty()

        // text holds the message text, so any JSON metadata that was split off is left out of
        // it.
        return LogFileEvent(
            message = summary,
            date = date,
            text = messageText,
            level = level,
            sections = sections,
            sourceFile = sourceFile,
            sourceLine = sourceLine
        )
    }
}
