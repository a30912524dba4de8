/*
 * Reads the `.log` files in a configured project directory, parses them into events and groups
 * similar events into issues. The configuration comes from `LogViewerSettings` and is shared with
 * the configuration dialog. `getIssues` resolves the directory and picks the newest files. It
 * parses them under one shared event budget, then clusters the events and sorts the resulting
 * issues newest first. `clearConfiguration` and a confirmed `configure` both notify listeners
 * afterwards.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.runReadAction
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.clustering.Clusterer
import com.selvotec.plugin.toolwindow.logViewer.data.LogEventsProvider
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerSettings
import kotlinx.datetime.TimeZone
import javax.swing.Icon

class LogFileDirectoryProvider(
    private val settings: LaravelIdeaSettings
) : LogEventsProvider() {
    override val name: String
        get() = NAME

    override val icon: Icon
        get() = AllIcons.General.ProjectStructure

    override val tooltip: String
        get() = "Log files from project directories"

    private val configuration = LogViewerSettings.getInstance(settings.project).state.logFiles

    override val isConfigured: Boolean
        get() = configuration.configured

    override fun clearConfiguration() {
        configuration.clear()
        notifyConfigurationChanged()
    }

    override fun supports(feature: LogEventFeature): Boolean = when (feature) {
        LogEventFeature.GO_TO_SOURCE -> true
        else -> super.supports(feature)
    }

    override fun getIssues(): List<LogIssue> {
        // An unset path, or one that resolves to a plain file, yields an empty list.
        val logsDir = settings.getProjectFile(configuration.logsDirectory)
            ?.takeIf { it.isDirectory }
            ?: return emptyList()

        // Only direct children with the `log` extension count, newest timestamp first; with
        // `maxFilesToParse` 3, the three newest files are kept.
        val recentFiles = logsDir.children
            .filter { it.extension == "log" }
            .sortedByDescending { it.timeStamp }
            .take(configuration.maxFilesToParse)

        // The time zone is resolved once and reused for every file parsed below.
        val appTimeZone = runReadAction { resolveAppTimeZone() }
        // Total number of parsed events is capped across all files
        var loadedEvents = 0
        val allEvents = buildList {
            for (file in recentFiles) {
                checkProcessCancelled()

                // Each file may parse only what is left of the budget: if the first file yields
                // 700 events, the second is limited to 300. Once 1000 events are reached, later
                // files add nothing but cancellation is still checked.
                val fileEvents = if (loadedEvents >= MAX_PARSED_EVENTS) {
                    emptyList()
                } else {
                    LogFileParser.getEvents(file, MAX_PARSED_EVENTS - loadedEvents, appTimeZone)
                        .sortedByDescending { it.date }
                        .also { loadedEvents += it.size }
                }
                addAll(fileEvents)
            }
        }

        // Events whose similarity reaches the 0.5 threshold share a group, and `issueFor` turns
        // each group into one issue.
        return Clusterer(similarityThreshold = 0.5)
            .groupIntoIssues(allEvents) { issueFor(it) }
            .sortedByDescending { it.date }
    }

    /**
     * An empty group yields null; otherwise the issue takes its title from the group's first
     * event.
     */
    private fun issueFor(events: List<LogIssueEvent>): LogIssue? {
        val first = events.firstOrNull() ?: return null
        return SemanticLogIssue(first.message, events)
    }

    /**
     * A missing `app.timezone` value, or an id that `TimeZone.of` rejects, falls back to UTC.
     */
    private fun resolveAppTimeZone(): TimeZone = settings.config.getConfigValue("app.timezone")
        ?.value
        ?.let { runCatching { TimeZone.of(it) }.getOrNull() }
        ?: TimeZone.UTC

    override fun configure() {
        // Listeners are notified only when the dialog is confirmed; cancelling returns without
        // notifying.
        LogFileConfigurationDialog(settings.project, this, configuration).showAndGet()
            .takeIf { it }
            ?: return
        notifyConfigurationChanged()
    }

    companion object {
        const val NAME = "Log Files"
        const val MAX_PARSED_EVENTS = 1000
    }
}
