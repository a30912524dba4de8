// Stand-in for the IntelliJ Platform IDE: an interrupted thread counts as a cancelled process.
package com.intellij.openapi.progress

import java.util.concurrent.CancellationException

object ProgressManager {
    fun checkCanceled() {
        if (Thread.currentThread().isInterrupted) throw CancellationException("Process cancelled")
    }
}
