/*
 * UI tests for the list screens, run under Robolectric against the API stub: searching and
 * contacting students, searching a module list, and a refused request. The search helper types
 * into a box, presses Go and waits for the expected text. Intents sent from the student detail
 * screen are captured by Robolectric rather than started.
 */
package org.renlebex.app

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListsTest {
    /**
     * Rule order 0 makes this the outer rule, so the stub is up before the compose rule and still
     * running while it tears down.
     */
    @get:Rule(order = 0)
    val api = ApiRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Replacing the text rather than appending keeps each search independent of the last.
     */
    private fun search(label: String, query: String, expect: String) {
        compose.onNodeWithText(label).performTextReplacement(query)
        compose.onNodeWithText("Go").performClick()
        compose.waitFor(expect)
    }

    @Test
    fun teacherSearchesStudentsAndContactsOne() {
        launch()
        compose.signIn("teacher")
        compose.waitFor("Welcome,")
        compose.openTile("Students")
        // The count line lists every seeded student, and each later search is checked against it.
        compose.waitFor("4 students")
        val label = "Search by name or registration no."
        search(label, "rohit", "1 students")
        compose.onNodeWithText("Rohit Kumar").assertExists()
        search(label, "DNV2023017", "Imran Khan")
        search(label, "nobody", "No students found.")
        // An empty query brings back the full list.
        search(label, "", "4 students")
        compose.onNodeWithText("Asha Verma").performClick()
        compose.waitFor("Total fees: ₹24000")
        compose.onNodeWithText("Paid: ₹18000 • Due: ₹6000").assertExists()
        compose.onNodeWithText("Call").performClick()
        // Robolectric records started activities instead of running them. Each nextStartedActivity
        // call takes the oldest one, so Call and Email are checked in the order they were tapped.
        val dial = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:9876500011", dial.action to dial.dataString)
        compose.onNodeWithText("Email").performClick()
        val mail = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO to "mailto:asha.verma@college.example", mail.action to mail.dataString)
    }

    @Test
    fun studentBrowsesAndSearchesAModule() {
        launch()
        compose.signIn("student")
        // A student is shown a new-notice popup on sign-in, and it must be dismissed before the
        // dashboard can be used.
        compose.waitFor("Open notices")
        compose.onNodeWithText("Dismiss").performClick()
        compose.openTile("Library")
        compose.waitFor("Godan")
        search("Search", "wings", "Wings of Fire")
        // Godan disappearing shows that the filtered list has replaced the full one.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Godan").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Back").performClick()
        compose.waitFor("Welcome,")
    }

    @Test
    fun refusedRequestShowsTheServersMessageWithTryAgain() {
        launch()
        compose.signIn("staff")
        compose.waitFor("Student Data")
        // The restart drops the sign-in session server-side, so the next screen's first request is
        // refused.
        api.restart()
        compose.openTile("Student Data")
        compose.waitFor("Your session has ended. Please sign in again.")
        compose.onNodeWithText("Try Again").assertExists()
    }
}
