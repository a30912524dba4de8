/*
 * Turns exception text into one ExceptionSection per "[object] (Class(code: …): message at
 * file:line)" header, with the "#" lines before the next header as its frames, and then adds the
 * context. When the text is empty, the metadata's structured exception is rendered in the same
 * form first, and its key then leaves the context.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.ExceptionSection
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** Sections of a standard Laravel entry: its "[object] (…)" exceptions, then its context. */
object StandardLogSectionBuilder {
    private val headerRegex = Regex("""\[object] \(([^\s(]+)\(code: [^)]*\): (.*) at \S+:\d+\)""")
    private val prettyJson = Json { prettyPrint = true }

    fun build(exceptionText: String, metadata: Map<String, JsonElement>): List<EventSection> {
        val structured = StructuredExceptionParser.structuredException(metadata)
        // For example, {"exception":{"class":"RuntimeException",…}} becomes "[object]
        // (RuntimeException(code: 0): Sync failed at /var/www/app/Jobs/Sync.php:40)", which the
        // header regex then reads; a file field without ":line" yields no section.
        val text = exceptionText.ifEmpty { structured?.toString().orEmpty() }
        val headers = headerRegex.findAll(text).toList()
        val exceptions = headers.mapIndexed { index, header ->
            val below = text.substring(header.range.last + 1, headers.getOrNull(index + 1)?.range?.first ?: text.length)
            val frames = below.lines().map { it.trim() }.filter { it.startsWith("#") }
            ExceptionSection(header.groupValues[1], header.groupValues[2], frames)
        }
        return exceptions + listOfNotNull(contextSection(if (structured == null) metadata else metadata - "exception"))
    }

    /** The metadata as indented JSON, or null when there is none. */
    internal fun contextSection(metadata: Map<String, JsonElement>): EventSection? = metadata
        .takeIf { it.isNotEmpty() }
        ?.let { EventSection("Context", prettyJson.encodeToString(JsonObject.serializer(), JsonObject(it))) }
}
