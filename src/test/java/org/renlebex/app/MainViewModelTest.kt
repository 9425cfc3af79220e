/*
 * Drives MainViewModel directly against the stub, without any UI. Each call returns a Job, and the
 * await helper runs the paused Robolectric main looper until that job finishes or 10 seconds pass.
 * The tests cover when the new-notice popup appears and how refused requests turn into state
 * messages.
 */
package org.renlebex.app

import android.app.Application
import android.os.Looper
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.renlebex.app.data.model.CreateNoticeRequest
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    @get:Rule
    val api = ApiRule()

    /**
     * The main looper does not advance on its own, so it is idled in a loop with short sleeps
     * until the job completes.
     */
    private fun Job.await() {
        val end = System.currentTimeMillis() + 10_000
        while (!isCompleted) {
            check(System.currentTimeMillis() < end) { "still running" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun popupComesFromBackgroundLoadsOnceAndDismissingCanLeaveItUnread() {
        signIn("student")
        val vm = MainViewModel(context as Application)
        // A load with silent = false raises no popup, even with unread notices.
        vm.loadNotices(silent = false).await()
        assertNull(vm.pendingNotice.value)
        // The default load sets pendingNotice, here to notice 3.
        vm.loadNotices().await()
        assertEquals(3L, vm.pendingNotice.value?.id)
        // Dismissing without marking it read leaves notice 3 unread.
        vm.dismissNoticePopup(markRead = false)
        // A later background load does not raise the popup again for a notice already shown, and
        // all three notices stay unread.
        vm.loadNotices().await()
        assertNull(vm.pendingNotice.value)
        assertEquals(3, vm.noticeState.value.unreadCount)
    }

    @Test
    fun refusalsBecomeMessagesAndKeepTheScreen() {
        signIn("student")
        val vm = MainViewModel(context as Application)
        // A title of only a space is refused with a message instead of being sent on as a notice.
        vm.createNotice(CreateNoticeRequest(title = " ", body = "")).await()
        assertEquals("Notice title is required.", vm.noticeState.value.actionMessage)
        vm.createNotice(CreateNoticeRequest(title = "Trip", body = "")).await()
        assertEquals("Only staff and admins can publish notices.", vm.noticeState.value.actionMessage)
        // After the refusal, publishing is no longer flagged, so the dialog would close.
        assertFalse(vm.noticeState.value.isPublishing)
        vm.markNoticeRead(999).await()
        assertEquals("Notice not found.", vm.noticeState.value.actionMessage)
        // An unknown module key ends in an error while the requested title stays on the screen.
        vm.loadModule("timetable", "Timetable").await()
        assertEquals("Unknown module: timetable" to "Timetable", vm.moduleState.value.errorMessage to vm.moduleState.value.title)
        vm.loadStudents().await()
        assertEquals("Students cannot view the student list.", vm.studentState.value.errorMessage)
    }
}
