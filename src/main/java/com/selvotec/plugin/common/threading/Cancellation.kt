package com.selvotec.plugin.common.threading

import com.intellij.openapi.progress.ProgressManager

/** Throws when the running process has been cancelled, so long loads stop. */
fun checkProcessCancelled() = ProgressManager.checkCanceled()
