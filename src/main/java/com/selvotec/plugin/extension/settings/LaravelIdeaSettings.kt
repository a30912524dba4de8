package com.selvotec.plugin.extension.settings

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VirtualFile

/** The Laravel project's files and config values. */
class LaravelIdeaSettings(val project: Project) {
    val config = LaravelConfig(this)

    fun getProjectFile(relativePath: String): VirtualFile? =
        project.guessProjectDir()?.findFileByRelativePath(relativePath)
}

class ConfigValue(val value: String)

/** Reads "file.entry" keys from config/<file>.php, resolving env() calls through the project's .env. */
class LaravelConfig(private val settings: LaravelIdeaSettings) {
    fun getConfigValue(key: String): ConfigValue? {
        val fileName = key.substringBefore('.')
        // Everything after the first dot is one literal key, so "app.timezone" looks for
        // 'timezone' in config/app.php, and nested arrays are not walked.
        val entry = Regex.escape(key.substringAfter('.'))
        val match = Regex("""['"]$entry['"]\s*=>\s*(?:env\(\s*['"](\w+)['"]\s*(?:,\s*['"]([^'"]*)['"]\s*)?\)|['"]([^'"]*)['"])""")
            .find(readText("config/$fileName.php") ?: return null) ?: return null
        val (envName, envDefault, literal) = match.destructured
        // A name missing from .env falls back to the default only when env() gives one: env('X',
        // '') yields "", while env('X') yields null.
        val value = if (envName.isEmpty()) literal else envValue(envName) ?: envDefault.takeIf { match.groups[2] != null }
        return value?.let(::ConfigValue)
    }

    private fun envValue(name: String): String? = readText(".env")?.lines()
        ?.firstOrNull { it.substringBefore('=').trim() == name }
        ?.substringAfter('=')?.trim()?.trim('"', '\'')

    private fun readText(relativePath: String): String? =
        settings.getProjectFile(relativePath)?.inputStream?.use { it.readBytes().decodeToString() }
}
