/*
 * Turns a metadata "exception" object with class, message, code, file and trace fields into a
 * StructuredException, whose toString rebuilds Laravel's text form and numbers the trace entries
 * from #0. A missing key, a value that isn't an object, or a field or trace entry that isn't a
 * primitive makes the whole result null.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Reads the normalised exception object that Monolog's JSON formatting writes into the context. */
object StructuredExceptionParser {
    class StructuredException(
        val exceptionClass: String,
        val message: String,
        val code: String,
        val file: String,
        val trace: List<String>
    ) {
        /** Laravel's text form of the exception. */
        override fun toString(): String =
            "[object] ($exceptionClass(code: $code): $message at $file)\n[stacktrace]\n" +
                trace.mapIndexed { index, frame -> "#$index $frame" }.joinToString("\n")
    }

    fun structuredException(metadata: Map<String, JsonElement>): StructuredException? = runCatching {
        val exception = metadata.getValue("exception").jsonObject
        // content gives a number as its digits and a JSON null as "null", so code 0 becomes "0".
        fun field(name: String) = exception.getValue(name).jsonPrimitive.content
        StructuredException(
            field("class"), field("message"), field("code"), field("file"),
            exception.getValue("trace").jsonArray.map { it.jsonPrimitive.content }
        )
    }.getOrNull()
}
