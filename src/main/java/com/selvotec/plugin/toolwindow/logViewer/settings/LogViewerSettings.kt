/*
 * Holds one mutable LogFilesConfiguration reached through getInstance, which returns the project's
 * service instance, so all callers for one project read and change the same object.
 */
package com.selvotec.plugin.toolwindow.logViewer.settings

import com.intellij.openapi.project.Project

/** The log viewer's per-project settings. */
class LogViewerSettings {
    val state = State()

    class State {
        val logFiles = LogFilesConfiguration()
    }

    /** The Log Files provider's configuration; [logsDirectory] is relative to the project root. */
    class LogFilesConfiguration {
        var logsDirectory = DEFAULT_LOGS_DIRECTORY
        var maxFilesToParse = DEFAULT_MAX_FILES_TO_PARSE
        var configured = false

        /**
         * Restores the values a new instance starts with, including configured = false.
         */
        fun clear() {
            logsDirectory = DEFAULT_LOGS_DIRECTORY
            maxFilesToParse = DEFAULT_MAX_FILES_TO_PARSE
            configured = false
        }
    }

    companion object {
        const val DEFAULT_LOGS_DIRECTORY = "storage/logs"
        const val DEFAULT_MAX_FILES_TO_PARSE = 5

        fun getInstance(project: Project): LogViewerSettings = project.getService(LogViewerSettings::class.java)
    }
}
