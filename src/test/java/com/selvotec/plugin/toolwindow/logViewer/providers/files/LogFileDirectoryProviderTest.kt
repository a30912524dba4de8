/*
 * Runs LogFileDirectoryProvider over a temporary project. It covers issues read from storage/logs,
 * the app time zone taken from config/app.php and .env, clearing the configuration, and the
 * configuration dialog. Provider and configuration come from the same project, so changes made to
 * the configuration reach the provider.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerSettings
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class LogFileDirectoryProviderTest {
    @TempDir
    lateinit var root: File

    /**
     * This is lazy because JUnit sets root only after it constructs the test instance; touching
     * root earlier throws UninitializedPropertyAccessException.
     */
    private val project by lazy { Project(root.path) }
    private val provider by lazy { LogFileDirectoryProvider(LaravelIdeaSettings(project)) }
    private val configuration by lazy { LogViewerSettings.getInstance(project).state.logFiles }

    /** Later files are modified later. */
    private fun write(vararg files: Pair<String, String>) = files.forEachIndexed { index, (path, text) ->
        File(root, path).apply { parentFile.mkdirs(); writeText(text); setLastModified(1_000_000L * (index + 1)) }
    }

    @Test
    fun `shows issues of the log files, newest first`() {
        write(
            "storage/logs/laravel.log" to "[2026-12-01 10:00:00] local.ERROR: Division by zero\n" +
                "[2026-12-01 10:05:00] local.WARNING: Cache miss for key users\n",
            "storage/logs/worker.log" to "[2026-12-02 09:00:00] local.ERROR: Division by zero in job 12\n",
            "storage/logs/notes.txt" to "[2026-12-03 09:00:00] local.ERROR: Not a log file\n"
        )
        // notes.txt adds nothing although its entry is the newest. The two Division messages form
        // one issue, titled by the newer message and dated 2026-12-02, which puts it ahead of the
        // cache issue.
        assertEquals(
            listOf("Division by zero in job 12" to 2, "Cache miss for key users" to 1),
            provider.getIssues().map { it.title to it.events.size }
        )

        // A directory that doesn't exist gives no issues rather than an error.
        configuration.logsDirectory = "missing/logs"
        assertEquals(emptyList<Any>(), provider.getIssues())
    }

    @Test
    fun `reads entries in the app time zone of the Laravel config`() {
        // Each call rewrites the log, .env and config files, so one run's files don't carry into
        // the next.
        fun issueDate(timezone: String, env: String = "") = run {
            write("storage/logs/laravel.log" to "[2026-01-10 12:00:00] local.ERROR: Boom\n", ".env" to env,
                "config/app.php" to "<?php\nreturn [\n    'name' => 'App',\n    'timezone' => $timezone,\n];\n")
            provider.getIssues().single().date.toString()
        }

        // Berlin is UTC+1 in January, so 12:00 local time is 11:00Z.
        assertEquals("2026-01-10T11:00:00Z", issueDate("'Europe/Berlin'"))
        // The quoted .env value wins over the 'UTC' default; Tokyo is UTC+9, so 12:00 becomes
        // 03:00Z.
        assertEquals("2026-01-10T03:00:00Z", issueDate("env('APP_TIMEZONE', 'UTC')", "APP_NAME=App\nAPP_TIMEZONE=\"Asia/Tokyo\"\n"))
        assertEquals("2026-01-10T03:00:00Z", issueDate("env('APP_TIMEZONE', 'Asia/Tokyo')"))
        // An unknown zone leaves the time read as UTC.
        assertEquals("2026-01-10T12:00:00Z", issueDate("'Mars/Olympus'"))
    }

    @Test
    fun `clearing the configuration resets it and notifies listeners`() {
        configuration.apply { logsDirectory = "var/log"; maxFilesToParse = 2; configured = true }
        var notified = 0
        provider.addConfigurationListener { notified++ }

        provider.clearConfiguration()

        assertEquals(listOf("storage/logs", 5, false, 1), listOf(configuration.logsDirectory, configuration.maxFilesToParse, provider.isConfigured, notified))
    }

    @Test
    fun `the dialog writes its fields on OK`() {
        val dialog = LogFileConfigurationDialog(project, provider, configuration)
        assertEquals(listOf("storage/logs", 5), listOf(dialog.logsDirectoryField.text, dialog.maxFilesField.value))

        dialog.logsDirectoryField.text = " var/log "
        dialog.maxFilesField.value = 3
        // This is called without showing the dialog, so only the writing of the configuration is
        // exercised.
        dialog.doOKAction()

        assertEquals(listOf("var/log", 3, true), listOf(configuration.logsDirectory, configuration.maxFilesToParse, provider.isConfigured))
    }
}
