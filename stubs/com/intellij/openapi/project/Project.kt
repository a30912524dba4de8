// Stand-in for the IntelliJ Platform IDE: a project is its base directory and its services.
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile
import java.io.File

class Project(val basePath: String?) {
    private val services = mutableMapOf<Class<*>, Any>()

    fun <T : Any> getService(serviceClass: Class<T>): T =
        serviceClass.cast(services.getOrPut(serviceClass) { serviceClass.getDeclaredConstructor().newInstance() })
}

fun Project.guessProjectDir(): VirtualFile? = basePath?.let { VirtualFile(File(it)) }
