/*
 * UI tests for notices: a student reading and searching them, staff publishing a notice and saving
 * a draft, the dashboard poll raising a popup for each new notice, and the open-notices launch
 * action. They rely on the seeded notices from the stub and on compose's main clock to move the
 * poll forward. The gone helper waits up to 10 seconds for a text to leave the tree.
 */
package org.renlebex.app

import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoticesTest {
    @get:Rule(order = 0)
    val api = ApiRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private fun gone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun studentReadsNoticesInTheCenter() {
        launch()
        compose.signIn("student")
        compose.waitFor("New: Fee deadline")
        compose.onNodeWithText("Dismiss").performClick()
        // Waits for the text 2 to appear on the dashboard before the notice center is opened.
        compose.waitFor("2")
        compose.onNodeWithContentDescription("Notices").performClick()
        compose.waitFor("2 unread")
        // Drafts never appear in a student's list.
        compose.onNodeWithText("Sports meet (draft)").assertDoesNotExist()
        compose.onNodeWithText("Search notices").performTextReplacement("vacation")
        compose.onNodeWithText("Go").performClick()
        compose.waitFor("Winter vacation")
        compose.onNodeWithText("Mid-term timetable").assertDoesNotExist()
        // Opening an unread notice marks it read, taking the count from 2 to 1.
        compose.onNodeWithText("Winter vacation").performClick()
        compose.waitFor("1 unread")
        // A second tap on a notice already read is expected to change nothing before Mark all
        // read.
        compose.onNodeWithText("Winter vacation").performClick()
        compose.onNodeWithText("Mark all read").performClick()
        compose.waitFor("All notices marked as read.")
        compose.onNodeWithText("0 unread").assertExists()
        compose.onNodeWithText("OK").performClick()
        gone("All notices marked as read.")
    }

    @Test
    fun staffPublishAndSaveDraftsThatOnlyPublishedReachStudents() {
        launch()
        compose.signIn("staff")
        compose.waitFor("Welcome,")
        compose.openTile("Notifications")
        compose.waitFor("New notice")
        compose.onNodeWithText("New notice").performClick()
        // Publish stays disabled until a title is entered.
        compose.onNodeWithText("Publish").assertIsNotEnabled()
        compose.onNodeWithText("Notice title").performTextInput("Library closed")
        compose.onNodeWithText("Publish").performScrollTo().performClick()
        compose.waitFor("Notice published.")
        // The dialog closes by itself once the publish has finished.
        gone("Publish a notice")
        compose.waitFor("Library closed")
        compose.onNodeWithText("New notice").performClick()
        compose.onNodeWithText("Notice title").performTextInput("Draft plan")
        // Flips the second toggle in the dialog, after which the main button reads Save draft.
        compose.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        compose.onNodeWithText("Save draft").performScrollTo().performClick()
        compose.waitFor("Notice saved as a draft.")
        compose.waitFor("Draft plan")

        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithContentDescription("Logout").performClick()
        compose.signIn("student")
        // Only the published notice raises a popup for the student. The draft does not.
        compose.waitFor("New: Library closed")
        compose.onNodeWithText("Open notices").performClick()
        compose.waitFor("3 unread")
        compose.onNodeWithText("Draft plan").assertDoesNotExist()
    }

    @Test
    fun dashboardPollRaisesThePopupForEachNewNoticeOnce() {
        launch()
        compose.signIn("student")
        compose.waitFor("New: Fee deadline")
        compose.onNodeWithText("Dismiss").performClick()
        gone("New: Fee deadline")
        // Moves the compose clock past a minute. With nothing new published, no popup may appear.
        compose.mainClock.advanceTimeBy(61_000)
        compose.waitForIdle()
        compose.onNodeWithText("Open notices").assertDoesNotExist()
        // A notice published outside the app reaches the student only through the next poll.
        api.publish("Hall change")
        compose.mainClock.advanceTimeBy(61_000)
        compose.waitFor("New: Hall change")
    }

    @Test
    fun openNoticesIntentOpensTheCenterOnceSignedIn() {
        // The action arrives before sign-in, and the center still opens once login succeeds.
        val scenario = launch(MainActivity.ACTION_OPEN_NOTICES)
        compose.signIn("admin")
        compose.waitFor("Notice Center")
        compose.onNodeWithText("Back").performClick()
        compose.waitFor("Welcome,")
        // Delivers the action to the running activity, as a notification tap with SINGLE_TOP does.
        scenario.onActivity {
            InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(it, Intent(it, MainActivity::class.java).setAction(MainActivity.ACTION_OPEN_NOTICES))
        }
        compose.waitFor("Notice Center")
    }
}
