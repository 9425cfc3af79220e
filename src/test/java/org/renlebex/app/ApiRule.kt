/*
 * Test support: the rule starts a fresh college API stub for each test on the port the app is
 * built to call, and clears the stored session. The other helpers sign in, either through the
 * repository or by typing into the login screen, and then launch, wait for and navigate the UI.
 * Tests declare the rule at order 0, so the stub is running before the compose rule starts and
 * stops only after it.
 */
package org.renlebex.app

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.renlebex.app.data.ApiClient
import org.renlebex.app.data.AuthRepository
import org.renlebex.app.data.SessionStore
import org.renlebex.stubs.CollegeApiStub
import java.net.URI

/** Seeded login ID and password of each role. */
val users = mapOf(
    "student" to ("STU1001" to "student123"),
    "teacher" to ("TCH2001" to "teacher123"),
    "staff" to ("STF3001" to "staff123"),
    "admin" to ("ADM4001" to "admin123"),
)

/**
 * Read on each use, so it always reflects the current test's application.
 */
val context: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Runs the college API stand-in on the port of BuildConfig.API_BASE_URL for each test, from a
 * signed-out install.
 */
class ApiRule : ExternalResource() {
    // Taken from the app's own base URL, so app and stub always agree on the port.
    private val port = URI(BuildConfig.API_BASE_URL).port
    private lateinit var stub: CollegeApiStub

    override fun before() {
        // A new stub per test starts from its seeded data, so changes from one test never reach
        // the next.
        stub = CollegeApiStub(port).start()
        // Clearing the stored session makes every launch start at the login screen.
        runBlocking { SessionStore(context).clear() }
    }

    // Stopping here frees the port for the next test's stub.
    override fun after() = stub.stop()

    /** A new server knows none of the old sessions, as when a token has expired. */
    fun restart() {
        // The app keeps its stored token, but the new server no longer accepts it, so the next
        // request is refused.
        stub.stop()
        stub = CollegeApiStub(port).start()
    }

    /** Staff publish a notice through the API, outside the app. */
    fun publish(title: String) {
        // Logs in as staff over plain HTTP, then posts the notice with the returned token, so the
        // app only learns of it by loading notices.
        val http = OkHttpClient()
        // Parses any response body as JSON and throws if there is no body or it is not JSON.
        fun post(path: String, body: JSONObject, token: String = "") = JSONObject(
            http.newCall(
                Request.Builder().url(BuildConfig.API_BASE_URL + path).header("Authorization", "Bearer $token")
                    .post(body.toString().toRequestBody("application/json".toMediaType())).build()
            ).execute().body!!.string()
        )
        val (id, password) = users.getValue("staff")
        // The token is read from data.token of the login reply. A failed login throws here instead
        // of posting anonymously.
        val token = post("auth/login.php", JSONObject(mapOf("login_id" to id, "password" to password, "role" to "staff")))
            .getJSONObject("data").getString("token")
        post("notices/create.php", JSONObject(mapOf("title" to title, "body" to "Pushed by the office.", "type" to "Notice",
            "priority" to "High", "status" to "Active")), token)
    }
}

/** Signs in through the app's own repository, as the login screen does. */
fun signIn(role: String) = runBlocking {
    // Writes the session through the same SessionStore the app reads, so a view model built
    // afterwards is already signed in.
    val store = SessionStore(context)
    val (id, password) = users.getValue(role)
    // getOrThrow makes a failed login fail the test here instead of later.
    AuthRepository(ApiClient.create(context, store), store).login(id, password, role).getOrThrow()
}

/**
 * With no action this is a plain launch. With ACTION_OPEN_NOTICES it mimics a notification tap.
 */
fun launch(action: String? = null): ActivityScenario<MainActivity> =
    ActivityScenario.launch(Intent(context, MainActivity::class.java).setAction(action))

/**
 * Polls the semantics tree for up to 10 seconds and fails if the text never appears. With
 * substring set, part of a node's text is enough.
 */
fun ComposeTestRule.waitFor(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * The password can be overridden to try a wrong one. The role chip is found by its capitalised
 * label, as LoginScreen shows it.
 */
fun ComposeTestRule.signIn(role: String, password: String = users.getValue(role).second) {
    waitFor("Sign In")
    onNodeWithText("Login ID").performTextInput(users.getValue(role).first)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText(role.replaceFirstChar { it.uppercase() }).performClick()
    onNodeWithText("Sign In").performClick()
}

/** Scrolls the dashboard to a tile, failing when it has none of that title, and opens it. */
fun ComposeTestRule.openTile(title: String, open: Boolean = true) {
    // performScrollToNode fails when no tile matches, so open = false still checks that the tile
    // exists.
    onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
    if (open) onNodeWithText(title).performClick()
}
