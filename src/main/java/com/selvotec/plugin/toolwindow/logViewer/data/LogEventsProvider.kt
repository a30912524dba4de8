/*
 * Subclasses supply a source's name, icon, configuration state and issues; listeners added with
 * addConfigurationListener run in the order they were added each time a subclass calls
 * notifyConfigurationChanged, and no feature is supported unless supports is overridden.
 */
package com.selvotec.plugin.toolwindow.logViewer.data

import javax.swing.Icon

/** A source of log issues for the log viewer. */
abstract class LogEventsProvider {
    abstract val name: String
    abstract val icon: Icon
    abstract val tooltip: String
    abstract val isConfigured: Boolean

    private val configurationListeners = mutableListOf<() -> Unit>()

    abstract fun configure()

    abstract fun clearConfiguration()

    abstract fun getIssues(): List<LogIssue>

    open fun supports(feature: LogEventFeature): Boolean = false

    fun addConfigurationListener(listener: () -> Unit) {
        configurationListeners += listener
    }

    protected fun notifyConfigurationChanged() = configurationListeners.forEach { it() }

    enum class LogEventFeature { GO_TO_SOURCE }
}
