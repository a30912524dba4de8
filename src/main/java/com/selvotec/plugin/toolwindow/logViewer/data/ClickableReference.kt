package com.selvotec.plugin.toolwindow.logViewer.data

/** A place the log viewer can navigate to. */
sealed class ClickableReference {
    /** [line] is 1-based. */
    data class FileLineRef(val path: String, val line: Int) : ClickableReference()
}
