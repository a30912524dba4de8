package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import kotlin.time.Instant

/**
 * [LogFormatParser] for standard Laravel log entries:
 *
 *  1. Structured log entry  — JSON metadata block split off via [LogJsonSplitter].
 *  2. Plain-text log entry  — message on the first line, optional body on the following lines.
 */
object StandardLaravelLogParser : MonologLineLogParser() {

    /**
     * Returns `true` if [sample] contains at least one Monolog-style log entry line.
     *
     * Any file that [MonologLineLogParser] can split into entries is considered "standard".
     */
    override fun matches(sample: String): Boolean = containsEntryLine(sample)

    override fun buildEvent(
        date: Instant,
        level: LogIssueEvent.Severity,
        body: String,
        sourceFile: String?,
        sourceLine: Int
    ): LogFileEvent {
        val (message, logStacktraceFromFile, metadata) =
            LogJsonSplitter.split(body)
                ?.let { Triple(it.message, it.exception, it.metadata) }
                ?: textRowSplit(body).let { Triple(it.first, it.second, emptyMap()) }
        val stacktraceText =
            logStacktraceFromFile.ifEmpty { StructuredExceptionParser.structuredException(metadata)?.toString().orEmpty() }

        return LogFileEvent(
            message = message,
            date = date,
            text = stacktraceText,
            level = level,
            sections = StandardLogSectionBuilder.build(
                exceptionText = logStacktraceFromFile,
                metadata = metadata
            ),
            sourceFile = sourceFile,
            sourceLine = sourceLine
        )
    }

    /**
     * Splits a plain-text log entry into its trimmed first line and the remaining lines.
     *
     * Used when no JSON metadata block is present in the entry.
     */
    private fun textRowSplit(rawEvent: String): Pair<String, String> {
        val message = rawEvent.lines().firstOrNull()?.trim().orEmpty()
        // Bodies end with '\n', so "Boom\n#0 x\n" gives "Boom" and "#0 x\n", and "Boom\n" gives
        // "Boom" and "".
        return message to rawEvent.lines().drop(1).joinToString("\n")
    }
}
