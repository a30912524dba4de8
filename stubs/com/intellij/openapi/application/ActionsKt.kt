// Stand-in for the IntelliJ Platform IDE: there is no model lock here, so the block simply runs.
package com.intellij.openapi.application

fun <T> runReadAction(runnable: () -> T): T = runnable()
