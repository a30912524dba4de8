package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import java.io.BufferedReader
import java.io.InputStreamReader
import java.time.LocalDateTime
import kotlin.time.Instant
import kotlin.time.toKotlinInstant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toJavaZoneId

/**
 * Base class for parsers that operate on a line-based Monolog file format.
 *
 * Accepts either a [VirtualFile] or a raw [String] as input. When given a [VirtualFile],
 * files larger than [BIG_FILE_THRESHOLD_IN_BYTES] are read by first scanning the
 * file for entry-start line offsets, then streaming only the last [maxEvents] entries.
 *
 * Subclasses implement [matches] to identify the format, and [buildEvent] to convert
 * each assembled log entry text into a [LogFileEvent] with format-specific sections.
 */
abstract class MonologLineLogParser : LogFormatParser {

    /**
     * The entry-start pattern is compiled once and shared by every subclass, so all parsers split
     * entries the same way.
     */
    companion object {
        /**
         * Matches a single leading Monolog log entry line, capturing:
         * 1. Date — strictly ISO format `yyyy-MM-dd` (e.g., `2025-12-31`)
         * 2. Time — strictly 24-hour format `HH:mm:ss` (e.g., `11:26:21`)
         * 3. Level — one of the known Monolog severity names
         *
         * Example match:
         * ```
         * [2025-12-31 11:26:21] local.EMERGENCY: Something went wrong
         * ```
         *
         * Example non-match:
         * ```
         * stacktrace line #1
         * ```
         */
        private val entryStartRegex = Regex(
            """^\[(\d{4}-\d{2}-\d{2})\s+(\d{2}:\d{2}:\d{2})]\s+\S+\.(DEBUG|INFO|NOTICE|WARNING|ERROR|CRITICAL|ALERT|EMERGENCY|FATAL):\s+""",
            RegexOption.IGNORE_CASE
        )

        /** Files larger than this threshold are read via the two-pass tail algorithm. */
        private const val BIG_FILE_THRESHOLD_IN_BYTES = 20L * 1024 * 1024
    }

    /**
     * startLine is the 0-based line index of the header in the file; text is the entry with its
     * header prefix removed.
     */
    private data class Segment(
        val date: Instant,
        val severity: String,
        val text: String,
        val startLine: Int
    )

    /**
     * Parses the log entries of the given [file].
     *
     * For files larger than [BIG_FILE_THRESHOLD_IN_BYTES] (20 MB) uses two-pass tail reading:
     * 1. First pass — scan all line offsets that start new entries.
     * 2. Second pass — stream lines from the last [maxEvents] entry offset using a [BufferedReader].
     */
    override fun getEvents(file: VirtualFile, maxEvents: Int, appTimeZone: TimeZone): List<LogFileEvent> {
        /**
         * Skipped lines are consumed from this same reader, so parsing resumes exactly at the
         * chosen entry header.
         */
        val reader = BufferedReader(InputStreamReader(file.inputStream, Charsets.UTF_8), DEFAULT_BUFFER_SIZE)
        var skipLines = 0

        /**
         * 20 * 1024 * 1024 = 20,971,520 bytes. At or below that size the whole file is parsed, and
         * maxEvents is not applied here.
         */
        if (file.length > BIG_FILE_THRESHOLD_IN_BYTES) {
            // This opens a second stream and reads the whole file once more, only to record the
            // line indices of entry headers.
            val eventStartLines = findEventStartLines(file)
            if (eventStartLines.size > maxEvents) {
                // For example, with 250 headers and maxEvents 100 this is index 150, so entries
                // 150..249 (the last 100) are read.
                skipLines = eventStartLines[eventStartLines.size - maxEvents]
                repeat(skipLines) { reader.readLine() }
            }
        }

        /**
         * Passing skipLines keeps reported line numbers relative to the start of the file, not the
         * skipped position.
         */
        return parse(reader, sourceFile = file.path, lineOffset = skipLines, appTimeZone = appTimeZone)
    }

    /**
     * Parses the given [text] string.
     */
    override fun getEvents(text: String, appTimeZone: TimeZone): List<LogFileEvent> {
        // Text input is always parsed whole, with no event limit.
        return parse(BufferedReader(text.reader(), DEFAULT_BUFFER_SIZE), sourceFile = null, lineOffset = 0, appTimeZone = appTimeZone)
    }

    /**
     * Core parsing logic shared by [getEvents(VirtualFile)] and [getEvents(String)].
     *
     * Iterates lines from [reader], starting at line counter [lineOffset] (0 when reading from
     * the beginning). Detects entry-start lines via [entryStartRegex] and splits the stream into
     * [Segment] groups. Each segment is then converted to a [LogFileEvent] via [buildEvent].
     */
    private fun parse(
        reader: BufferedReader,
        sourceFile: String?,
        lineOffset: Int,
        appTimeZone: TimeZone
    ): List<LogFileEvent> {
        val segments = mutableListOf<Segment>()
        val buffer = StringBuilder()
        var bufferStart = lineOffset
        var lineNumber = lineOffset

        // Lines before the first header are buffered too. The first flush drops them, because that
        // buffer does not start with a header.
        reader.forEachLine { line ->
            if (entryStartRegex.containsMatchIn(line)) {
                // Flush before moving bufferStart, so the finished entry keeps its own start line.
                flush(buffer, bufferStart, appTimeZone, segments)
                bufferStart = lineNumber
            }
            // Every line, including the last one, is stored with a trailing '\n', so entry bodies
            // end with a newline.
            buffer.append(line).append('\n')
            lineNumber++
        }

        // flush the last buffered entry
        flush(buffer, bufferStart, appTimeZone, segments)

        // The + 1 turns the 0-based index into a 1-based source line.
        return segments.map { (date, severity, text, startLine) ->
            buildEvent(date, severityToLevel(severity), text, sourceFile, startLine + 1)
        }
    }

    /**
     * Parses a single assembled log entry [text] into a [Segment].
     *
     * The first line must match [entryStartRegex] to extract the date, time and severity.
     * Returns `null` if the opening line does not match.
     */
    private fun toSegment(text: String, startLine: Int, appTimeZone: TimeZone): Segment? {
        // Without MULTILINE, '^' matches only at the start of the text, so a header is recognised
        // only on the entry's first line.
        val match = entryStartRegex.find(text) ?: return null
        val (rawDate, rawTime, severity) = match.destructured

        // The timestamp carries no offset, so it is read in appTimeZone. Digits that form no valid
        // date, such as month 13, make parse throw; that entry is still kept, dated DISTANT_PAST.
        val date = runCatching {
            LocalDateTime.parse("${rawDate}T${rawTime}")
                .atZone(appTimeZone.toJavaZoneId())
                .toInstant()
                .toKotlinInstant()
        }.getOrDefault(Instant.DISTANT_PAST)

        // For "[2025-12-31 11:26:21] local.ERROR: Boom\n" the body is "Boom\n". The whitespace
        // after the colon is part of the match and is cut off.
        return Segment(date, severity, text.substring(match.range.last + 1), startLine)
    }

    private fun findEventStartLines(file: VirtualFile): List<Int> {
        val lines = mutableListOf<Int>()
        var i = 0
        // Lines are counted with the same readLine semantics as parse, so these indices agree with
        // parse's line numbers.
        BufferedReader(InputStreamReader(file.inputStream, Charsets.UTF_8), DEFAULT_BUFFER_SIZE).forEachLine {
            // The '[' check is a cheap prefilter. The anchored pattern requires that character
            // anyway.
            if (it.startsWith("[") && entryStartRegex.containsMatchIn(it)) lines.add(i)
            i++
        }
        return lines
    }

    /**
     * The pattern matches levels ignoring case, so they are upper-cased here before mapping.
     */
    private fun severityToLevel(severity: String): LogIssueEvent.Severity =
        when (severity.uppercase()) {
            "CRITICAL", "ALERT", "ERROR", "FATAL", "EMERGENCY" -> LogIssueEvent.Severity.ERROR
            "WARNING" -> LogIssueEvent.Severity.WARNING
            "NOTICE", "INFO", "DEBUG" -> LogIssueEvent.Severity.INFO
            else -> LogIssueEvent.Severity.NONE
        }

    private fun flush(buffer: StringBuilder, bufferStart: Int, appTimeZone: TimeZone,  segments: MutableList<Segment>) {
        // The buffer is empty on the first flush when the stream opens with a header.
        if (buffer.isNotEmpty()) {
            toSegment(buffer.toString(), bufferStart, appTimeZone)?.let { segments.add(it) }
            buffer.clear()
        }
    }

    /** Returns `true` if [sample] contains at least one line matching [entryStartRegex]. */
    protected fun containsEntryLine(sample: String): Boolean =
        sample.lineSequence().any { entryStartRegex.containsMatchIn(it) }

    /**
     * Builds a [LogFileEvent] from the [body] of a log entry, i.e. the text following its header prefix.
     *
     * Implementations should:
     * - Determine the header message and JSON metadata via [LogJsonSplitter] or plain text splitting.
     * - Build the appropriate list of sections using a format-specific section builder.
     */
    protected abstract fun buildEvent(
        date: Instant,
        level: LogIssueEvent.Severity,
        body: String,
        sourceFile: String?,
        sourceLine: Int
    ): LogFileEvent
}
