/*
 * Checks Clusterer at threshold 0.5 on five messages, naming each issue after its first event;
 * issues come out in the order in which their first events appear.
 */
package com.selvotec.plugin.toolwindow.logViewer.clustering

import com.selvotec.plugin.toolwindow.logViewer.providers.files.LogFileEvent
import com.selvotec.plugin.toolwindow.logViewer.providers.files.SemanticLogIssue
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import kotlin.time.Instant

class ClustererTest {
    @Test
    fun `groups alike messages into one issue each`() {
        // Once digits are masked, both retries give the set {retry, #, of}; unmasked, they share
        // only 2 of 6 tokens, which is below half.
        val messages = listOf(
            "Division by zero", "Cache miss for key users", "Division by zero in job 12",
            "Retry 1 of 3", "Retry 2 of 5"
        )
        val events = messages.map { LogFileEvent(it, Instant.fromEpochSeconds(0), it) }

        val issues = Clusterer(similarityThreshold = 0.5).groupIntoIssues(events) { SemanticLogIssue(it.first().message, it) }

        assertEquals(
            listOf(
                "Division by zero" to 2, // 3 of 6 tokens shared: the 0.5 edge counts as alike
                "Cache miss for key users" to 1,
                "Retry 1 of 3" to 2 // alike only with the digits masked
            ),
            issues.map { it.title to it.events.size }
        )
    }
}
