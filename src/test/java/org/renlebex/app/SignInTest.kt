/*
 * Drives sign-in, the role dashboards and sign-out through the Compose UI, under Robolectric.
 * createEmptyComposeRule starts no activity, so each test launches one itself and then waits for
 * on-screen text. Persistence is checked by reading SessionStore directly.
 */
package org.renlebex.app

import android.Manifest
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.renlebex.app.data.SessionStore
import org.renlebex.app.notifications.NOTICE_CHANNEL_ID
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * Order 0 makes this rule the outer one, so whatever ApiRule sets up is already in place
     * before the compose rule starts and stays in place until after it ends.
     */
    @get:Rule(order = 0)
    val api = ApiRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun newInstallStartsOnTheLoginScreen() {
        // On a fresh launch the activity must request exactly one permission, POST_NOTIFICATIONS.
        launch().onActivity { activity ->
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        }
        compose.waitFor("Sign In")
        assertNotNull(context.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(NOTICE_CHANNEL_ID))
        // The "DNVM-Push" log tag must contain a message with "not configured", so startup carries
        // on when push is not configured.
        assertTrue(ShadowLog.getLogsForTag("DNVM-Push").any { "not configured" in it.msg })
    }

    @Test
    fun signInNeedsBothFieldsAndShowsTheServersRefusal() {
        launch()
        compose.waitFor("Sign In")
        compose.onNodeWithText("Sign In").performClick()
        compose.waitFor("Please enter Login ID and Password.")
        // A wrong password must bring back the server's refusal as on-screen text.
        compose.signIn("teacher", password = "wrong")
        compose.waitFor("Invalid login ID, password or role.")
        // Typing a single character into Password must clear the refusal, so the error lasts only
        // until the fields are edited.
        compose.onNodeWithText("Password").performTextInput("!")
        compose.onNodeWithText("Invalid login ID, password or role.").assertDoesNotExist()
    }

    @Test
    fun eachRoleSeesItsOwnDashboard() {
        val dashboards = mapOf(
            "student" to listOf("Asha Verma", "Library", "Results"),
            "teacher" to listOf("Rakesh Sharma", "My Classes", "Marks"),
            "staff" to listOf("Meena Joshi", "Student Data", "Website"),
            "admin" to listOf("Vikram Singh", "Human Resources", "Finance"),
        )
        // Each role gets its own activity launch. Clearing SessionStore and closing the scenario
        // at the end of the loop body means the next role starts signed out.
        for ((role, texts) in dashboards) {
            val scenario = launch()
            compose.signIn(role)
            compose.waitFor(texts[0])
            compose.onNodeWithText("Welcome,").assertExists()
            // The role name gets a capital first letter, so "student" must show "Student
            // Dashboard".
            compose.onNodeWithText("${role.replaceFirstChar { it.uppercase() }} Dashboard").assertExists()
            texts.drop(1).forEach { compose.openTile(it, open = false) }
            runBlocking { SessionStore(context).clear() }
            scenario.close()
        }
    }

    @Test
    fun sessionSurvivesARestartUntilSignOut() {
        val first = launch()
        compose.signIn("admin")
        compose.waitFor("Vikram Singh")
        // Closing the first scenario and launching again must still show the admin's name, so the
        // session has to come back from SessionStore rather than from memory.
        first.close()
        launch()
        compose.waitFor("Vikram Singh")
        compose.onNodeWithContentDescription("Logout").performClick()
        compose.waitFor("Sign In")
        // After Logout the stored token must be the empty string.
        assertEquals("", runBlocking { SessionStore(context).session.first().token })
    }
}
