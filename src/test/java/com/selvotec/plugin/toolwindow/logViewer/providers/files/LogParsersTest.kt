/*
 * Checks both log formats, LogFileParser's choice of format and its tail limit, reading a file
 * over 20 MB from its end, and how LogJsonSplitter cuts the context off messages.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.toolwindow.logViewer.data.ClickableReference.FileLineRef
import com.selvotec.plugin.toolwindow.logViewer.data.sections.ExceptionSection
import kotlinx.datetime.TimeZone
import kotlinx.serialization.json.JsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class LogParsersTest {
    @TempDir
    lateinit var dir: File

    /**
     * Holds three entries: an exception string with real line breaks (the \\ is an escaped
     * backslash inside JSON), a context followed by Monolog's [] extra, and a structured exception
     * object.
     */
    private val standardSample = """
[2026-12-01 10:05:00] local.ERROR: Division by zero {"userId":1,"exception":"[object] (DivisionByZeroError(code: 0): Division by zero at /var/www/app/Http/Controllers/HomeController.php:12)
[stacktrace]
#0 /var/www/vendor/laravel/framework/src/Illuminate/Routing/Controller.php(54): App\\Http\\Controllers\\HomeController->index()
#1 {main}
"}
[2026-12-01 10:06:00] local.WARNING: Cache miss for key users.5 {"key":"users.5"} []
[2026-12-01 10:07:00] local.ERROR: Sync failed {"exception":{"class":"RuntimeException","message":"Sync failed","code":0,"file":"/var/www/app/Jobs/Sync.php:40","trace":["/var/www/app/Console/Kernel.php:20"]}}
""".trimStart()

    /**
     * Holds one entry whose JSON context sits before PHP's own "Stack trace:" block of three
     * frames.
     */
    private val phpSample = """
[2024-01-15 12:00:00] production.ERROR: Symfony\Component\HttpFoundation\Exception\BadRequestException: Not JSON {"user_id":42}
Stack trace:
#0 /src/app/Http/Controller.php(34): Controller->call()
#1 /public/index.php(99): __invoke()
#2 {main}
""".trimStart()

    /** Each section as its title followed by its text's lines. */
    private fun LogFileEvent.sectionLines() = sections.map { listOf(it.title) + it.text.lines() }

    @Test
    fun `standard entries carry message, exception and context`() {
        // Berlin is UTC+1 in December, so 10:05 local time is 09:05Z.
        val events = StandardLaravelLogParser.getEvents(standardSample, TimeZone.of("Europe/Berlin"))

        // Messages lose their JSON, the exception text with it, and the trailing [] extra.
        assertEquals(
            listOf("ERROR 2026-12-01T09:05:00Z Division by zero", "WARNING 2026-12-01T09:06:00Z Cache miss for key users.5", "ERROR 2026-12-01T09:07:00Z Sync failed"),
            events.map { "${it.level} ${it.date} ${it.message}" }
        )
        val division = events[0].sections[0] as ExceptionSection
        assertEquals(listOf("DivisionByZeroError", "Division by zero", "#1 {main}"), listOf(division.exceptionClass, division.message, division.stackTrace.last()))
        // Only userId remains because the exception string was split off; pretty printing indents
        // by four spaces.
        assertEquals(listOf("Context", "{", "    \"userId\": 1", "}"), events[0].sectionLines()[1])
        assertTrue(events[0].rawText.contains("[stacktrace]\n#0 /var/www/vendor"))
        assertEquals(listOf("Context"), events[1].sections.map { it.title })
        // The object becomes one section whose trace entry is numbered #0; no context section
        // follows, as exception was its only key.
        assertEquals(listOf(listOf("RuntimeException", "Sync failed", "#0 /var/www/app/Console/Kernel.php:20")), events[2].sectionLines())
    }

    @Test
    fun `PHP stack trace entries give an exception per trace`() {
        // "Stack trace:" must open a line of its own for this format to match.
        assertFalse(PhpDebugBacktraceLogParser.matches("[2024-01-15 12:00:00] production.ERROR: Stack trace: inline\n"))
        val event = PhpDebugBacktraceLogParser.getEvents(phpSample, TimeZone.UTC).single()
        val exception = event.sections[0] as ExceptionSection

        // The message drops both the exception class before ": " and the JSON context.
        assertEquals("Not JSON", event.message)
        assertEquals("Symfony\\Component\\HttpFoundation\\Exception\\BadRequestException" to 3, exception.exceptionClass to exception.stackTrace.size)
        assertEquals("Context", event.sections[1].title)

        // Two blocks give two sections: "Next " and each " in file:line" tail are stripped, and
        // the frames stop at the blank line.
        val chain = "[2024-01-15 12:01:00] local.ERROR: RuntimeException: Inner in /src/a.php:3\nStack trace:\n#0 {main}\n\n" +
            "Next LogicException: Outer in /src/b.php:5\nStack trace:\n#0 /src/c.php(7): run()\n#1 {main}\n"
        assertEquals(
            listOf(listOf("RuntimeException", "Inner", "#0 {main}"), listOf("LogicException", "Outer", "#0 /src/c.php(7): run()", "#1 {main}")),
            PhpDebugBacktraceLogParser.getEvents(chain, TimeZone.UTC).single().sectionLines()
        )
    }

    @Test
    fun `files go to the parser their head matches, last events kept, with their source lines`() {
        fun eventsOf(name: String, text: String, maxEvents: Int) =
            LogFileParser.getEvents(VirtualFile(File(dir, name).apply { writeText(text) }), maxEvents, TimeZone.UTC)

        assertEquals(listOf("Not JSON"), eventsOf("php.log", phpSample, 10).map { it.message })
        // Text with no entry gives an empty list rather than an error.
        assertEquals(emptyList<LogFileEvent>(), eventsOf("empty.log", "no entries\n", 10))
        val path = File(dir, "laravel.log").invariantSeparatorsPath
        assertEquals(listOf(FileLineRef(path, 6), FileLineRef(path, 7)), eventsOf("laravel.log", standardSample, 2).map { it.sourceLocation })
    }

    @Test
    fun `a file over 20 MB is read from its last entries`() {
        val file = File(dir, "big.log")
        val entries = 300_000
        // Each entry takes two lines, so 300,000 entries pass the 20 MB mark that is checked
        // below.
        file.bufferedWriter().use { out ->
            repeat(entries) { out.write("[2026-12-01 10:00:00] local.INFO: Entry $it\n    padding line of the entry\n") }
        }
        assertTrue(file.length() > 20L * 1024 * 1024)

        val events = StandardLaravelLogParser.getEvents(VirtualFile(file), 2, TimeZone.UTC)

        assertEquals(listOf("Entry ${entries - 2}", "Entry ${entries - 1}"), events.map { it.message })
        assertEquals(FileLineRef(file.invariantSeparatorsPath, 2 * entries - 1), events.last().sourceLocation)
    }

    @Test
    fun `JSON context is split off the message`() {
        // "{id}" is not valid JSON and no other '{' follows it, so there is no split.
        assertNull(LogJsonSplitter.split("Route {id} missing\n"))

        // The leading "{id}" is skipped as invalid, the "{id" inside the string is not counted as
        // a brace, and the " []" extra is dropped.
        val braces = LogJsonSplitter.split("Route {id} missing {\"route\":\"users/{id\"} []\n")!!
        assertEquals("Route {id} missing" to JsonPrimitive("users/{id"), braces.message to braces.metadata["route"])

        // The raw line break inside the string stays in the exception, and that key leaves the
        // metadata. The text after the object isn't an extra, so it stays in the message.
        val multiLine = LogJsonSplitter.split("Failed {\"exception\":\"line one\nline two\",\"job\":2}\nStack trace:\n")!!
        assertEquals(Triple("Failed\nStack trace:", "line one\nline two", setOf("job")), Triple(multiLine.message, multiLine.exception, multiLine.metadata.keys))
    }
}
