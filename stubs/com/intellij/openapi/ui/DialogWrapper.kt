// Stand-in for the IntelliJ Platform IDE: a modal Swing dialog with OK and Cancel.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.Frame
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel

abstract class DialogWrapper(protected val project: Project?) {
    var title: String = ""
    private var centerPanel: JComponent? = null
    private var window: JDialog? = null
    private var closedWithOk = false

    /**
     * This stub's init only builds the center panel; the platform's init also builds the dialog's
     * contents and button row, which this stub adds only in showAndGet.
     */
    protected fun init() {
        centerPanel = createCenterPanel()
    }

    protected abstract fun createCenterPanel(): JComponent?

    open fun doOKAction() {
        closedWithOk = true
        window?.dispose()
    }

    /** Blocks until the dialog is closed; true when closed with OK. */
    fun showAndGet(): Boolean {
        closedWithOk = false
        val ok = JButton("OK").apply { addActionListener { doOKAction() } }
        val cancel = JButton("Cancel").apply { addActionListener { window?.dispose() } }
        window = JDialog(null as Frame?, title, true).apply {
            defaultCloseOperation = JDialog.DISPOSE_ON_CLOSE
            centerPanel?.let { add(it, BorderLayout.CENTER) }
            add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(ok); add(cancel) }, BorderLayout.SOUTH)
            rootPane.defaultButton = ok
            pack()
            setLocationRelativeTo(null)
        }
        window?.isVisible = true
        return closedWithOk
    }
}
