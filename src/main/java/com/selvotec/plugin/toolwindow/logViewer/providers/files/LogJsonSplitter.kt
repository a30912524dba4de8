package com.selvotec.plugin.toolwindow.logViewer.providers.files

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Splits a log entry body into its message and its JSON context. */
object LogJsonSplitter {
    /** Monolog's `extra` block that follows the context on its line. */
    private val extraRegex = Regex("""\s*(\[]|\{.*})\s*""")

    class Split(val message: String, val exception: String, val metadata: Map<String, JsonElement>)

    /** Null when [body] holds no JSON object; the context is the first '{' that opens one. */
    fun split(body: String): Split? {
        var start = body.indexOf('{')
        while (start >= 0) {
            // The parser takes the real line breaks that Laravel writes inside the object's strings as they are.
            val end = objectEnd(body, start)
            val context = runCatching { Json.parseToJsonElement(body.substring(start, end)) as JsonObject }.getOrNull()
            if (context != null) {
                val rest = body.substring(end)
                val restOfLine = rest.substringBefore('\n')
                val after = if (extraRegex.matches(restOfLine)) rest.removePrefix(restOfLine) else rest
                val exception = (context["exception"] as? JsonPrimitive)?.takeIf { it.isString }
                return Split(
                    message = (body.substring(0, start).trim() + after).trim(),
                    exception = exception?.content.orEmpty(),
                    metadata = if (exception == null) context else context - "exception"
                )
            }
            start = body.indexOf('{', start + 1)
        }
        return null
    }

    /** The index after the object opening at [start], or the body's end when its braces never close. */
    private fun objectEnd(body: String, start: Int): Int {
        var depth = 0
        var inString = false
        var escaped = false
        for (i in start until body.length) {
            val c = body[i]
            when {
                escaped -> escaped = false
                inString -> if (c == '\\') escaped = true else if (c == '"') inString = false
                c == '"' -> inString = true
                c == '{' -> depth++
                c == '}' -> if (--depth == 0) return i + 1
            }
        }
        return body.length
    }
}
