package com.selvotec.plugin.toolwindow.logViewer.data.sections

import com.selvotec.plugin.toolwindow.logViewer.data.EventSection

/** An exception of an event: its class as title, its message and its stack frames as text. */
class ExceptionSection(
    val exceptionClass: String,
    val message: String,
    val stackTrace: List<String>
) : EventSection(exceptionClass, (listOf(message) + stackTrace).joinToString("\n"))
