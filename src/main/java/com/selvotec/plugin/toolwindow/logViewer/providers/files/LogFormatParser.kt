package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.openapi.vfs.VirtualFile
import kotlinx.datetime.TimeZone

/** A log file format: recognises a file by a sample of it and parses its entries. */
interface LogFormatParser {
    fun matches(sample: String): Boolean

    fun getEvents(file: VirtualFile, maxEvents: Int, appTimeZone: TimeZone): List<LogFileEvent>

    fun getEvents(text: String, appTimeZone: TimeZone): List<LogFileEvent>
}
