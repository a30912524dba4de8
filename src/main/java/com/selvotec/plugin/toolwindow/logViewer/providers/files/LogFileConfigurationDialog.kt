/*
 * Shows the logs directory and the file limit of a LogFilesConfiguration in a two-row form; OK
 * copies both back, sets configured and then closes through DialogWrapper, while Cancel leaves the
 * configuration untouched.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.selvotec.plugin.toolwindow.logViewer.data.LogEventsProvider
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerSettings.LogFilesConfiguration
import java.awt.GridLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.JTextField
import javax.swing.SpinnerNumberModel

/** Edits the Log Files configuration; OK writes it back and marks it configured. */
class LogFileConfigurationDialog(
    project: Project,
    provider: LogEventsProvider,
    private val configuration: LogFilesConfiguration
) : DialogWrapper(project) {
    internal val logsDirectoryField = JTextField(configuration.logsDirectory, 30)
    /**
     * SpinnerNumberModel throws IllegalArgumentException when the stored limit is below 1, so the
     * configuration must hold at least 1 before the dialog is built.
     */
    internal val maxFilesField = JSpinner(SpinnerNumberModel(configuration.maxFilesToParse, 1, Int.MAX_VALUE, 1))

    init {
        title = provider.name
        // This must run after the field initialisers above, because it builds the center panel
        // from those fields.
        init()
    }

    override fun createCenterPanel(): JComponent = JPanel(GridLayout(2, 2, 8, 8)).apply {
        add(JLabel("Logs directory:"))
        add(logsDirectoryField)
        add(JLabel("Maximum files to parse:"))
        add(maxFilesField)
    }

    override fun doOKAction() {
        configuration.logsDirectory = logsDirectoryField.text.trim()
        configuration.maxFilesToParse = maxFilesField.value as Int
        configuration.configured = true
        super.doOKAction()
    }
}
