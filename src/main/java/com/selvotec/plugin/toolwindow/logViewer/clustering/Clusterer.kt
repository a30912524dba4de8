package com.selvotec.plugin.toolwindow.logViewer.clustering

import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent

/** Groups events whose messages share at least [similarityThreshold] of their word tokens (Jaccard index). */
class Clusterer(private val similarityThreshold: Double) {
    private val wordRegex = Regex("""\w+""")
    private val digitsRegex = Regex("""\d+""")

    /** Each event joins the first group whose first event it is alike with; [build] turns groups into issues. */
    fun groupIntoIssues(events: List<LogIssueEvent>, build: (List<LogIssueEvent>) -> LogIssue?): List<LogIssue> {
        val groups = mutableListOf<Pair<Set<String>, MutableList<LogIssueEvent>>>()
        for (event in events) {
            val tokens = tokens(event.message)
            groups.firstOrNull { (first, _) -> isAlike(first, tokens) }?.second?.add(event)
                ?: groups.add(tokens to mutableListOf(event))
        }
        return groups.mapNotNull { build(it.second) }
    }

    private fun tokens(message: String): Set<String> =
        wordRegex.findAll(message.lowercase()).map { it.value.replace(digitsRegex, "#") }.toSet()

    private fun isAlike(a: Set<String>, b: Set<String>): Boolean =
        a.intersect(b).size >= similarityThreshold * a.union(b).size
}
