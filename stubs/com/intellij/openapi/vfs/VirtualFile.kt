// Stand-in for the IntelliJ Platform IDE: a virtual file over a local java.io.File.
package com.intellij.openapi.vfs

import java.io.File
import java.io.InputStream

class VirtualFile(private val file: File) {
    val path: String get() = file.invariantSeparatorsPath
    val isDirectory: Boolean get() = file.isDirectory
    val children: Array<VirtualFile> get() = file.listFiles().orEmpty().map(::VirtualFile).toTypedArray()
    val extension: String? get() = file.extension.ifEmpty { null }
    val timeStamp: Long get() = file.lastModified()
    val length: Long get() = file.length()

    val inputStream: InputStream get() = file.inputStream()

    /**
     * This stub checks the disk on each call, whereas the platform looks in its cached file tree,
     * which can lag behind the disk.
     */
    fun findFileByRelativePath(relPath: String): VirtualFile? =
        File(file, relPath).takeIf { it.exists() }?.let(::VirtualFile)
}
