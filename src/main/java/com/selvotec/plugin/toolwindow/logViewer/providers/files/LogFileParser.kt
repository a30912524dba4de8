package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.openapi.vfs.VirtualFile
import kotlinx.datetime.TimeZone

/** Picks the format of a log file by its head and returns its last events. */
object LogFileParser {
    private const val SAMPLE_SIZE_IN_BYTES = 64 * 1024

    /** The standard parser matches any Monolog file, so it comes last. */
    private val parsers = listOf(PhpDebugBacktraceLogParser, StandardLaravelLogParser)

    fun getEvents(file: VirtualFile, maxEvents: Int, appTimeZone: TimeZone): List<LogFileEvent> {
        val sample = file.inputStream.use { it.readNBytes(SAMPLE_SIZE_IN_BYTES).decodeToString() }
        return parsers.firstOrNull { it.matches(sample) }
            ?.getEvents(file, maxEvents, appTimeZone)
            .orEmpty()
            .takeLast(maxEvents)
    }
}
