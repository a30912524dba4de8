package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.ExceptionSection
import kotlinx.serialization.json.JsonElement

/** Sections of an entry with PHP's own exception text: one per "Stack trace:" block, then the context. */
object PhpDebugBacktraceSectionBuilder {
    private val locationRegex = Regex(""" in \S+:\d+$""")

    fun build(headerMessage: String, metadata: Map<String, JsonElement>): List<EventSection> {
        val lines = headerMessage.lines()
        val exceptions = lines.indices.filter { lines[it].startsWith("Stack trace:") }.map { marker ->
            // The line before the block reads "Class: message", or "Next Class: message" for a chained one.
            val header = lines.getOrElse(marker - 1) { "" }.trim().removePrefix("Next ").replace(locationRegex, "")
            val frames = lines.drop(marker + 1).map { it.trim() }.takeWhile { it.startsWith("#") }
            ExceptionSection(header.substringBefore(": "), header.substringAfter(": ", ""), frames)
        }
        return exceptions + listOfNotNull(StandardLogSectionBuilder.contextSection(metadata))
    }
}
