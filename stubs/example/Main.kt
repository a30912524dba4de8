// Does the IDE's part: opens a project, shows the Log Files provider and prints its issues once configured.
package example

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.providers.files.LogFileDirectoryProvider

fun main(args: Array<String>) {
    val project = Project(args.firstOrNull() ?: System.getProperty("user.dir"))
    val provider = LogFileDirectoryProvider(LaravelIdeaSettings(project))
    println("${provider.name}: ${provider.tooltip}")
    provider.addConfigurationListener {
        for (issue in provider.getIssues()) {
            println("${issue.date}  ${issue.title}  (${issue.events.size} events)")
            for (event in issue.events) {
                val sections = event.sections.joinToString { it.title }
                println("    ${event.level} ${event.date} ${event.message}  ${event.sourceLocation}  [$sections]")
            }
        }
    }
    provider.configure()
}
