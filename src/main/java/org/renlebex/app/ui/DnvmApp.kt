/*
 * Root composable that picks the visible screen from the view model's session and the selected
 * dashboard module, and routes each screen's callbacks to view model calls. A null session shows a
 * spinner, a session that is not logged in shows the login screen, and a logged-in session shows
 * either the dashboard or the screen for the selected module's key. Three effects drive notice
 * loading: once per session token, every minute while the dashboard is visible, and when the
 * caller asks to open notices. A new-notice popup overlays whichever screen is shown while logged
 * in.
 */
package org.renlebex.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import org.renlebex.app.MainViewModel
import org.renlebex.app.data.Session

@Composable
fun DnvmApp(
    viewModel: MainViewModel,
    openNoticesRequested: Boolean = false,
    onOpenNoticesHandled: () -> Unit = {}
) {
    val session by viewModel.session.collectAsState()
    val loginState by viewModel.loginState.collectAsState()
    val studentState by viewModel.studentState.collectAsState()
    val moduleState by viewModel.moduleState.collectAsState()
    val noticeState by viewModel.noticeState.collectAsState()
    val pendingNotice by viewModel.pendingNotice.collectAsState()
    // Keyed on the token, so logging in, logging out or changing session drops the selection and
    // lands on the dashboard.
    var selectedModule by remember(session?.token) { mutableStateOf<DashboardItem?>(null) }

    val currentSelectedModuleKey = selectedModule?.key

    // Runs once per token, so the unread count and any pending popup notice are fetched without
    // the user opening the notice center.
    LaunchedEffect(session?.token) {
        if (session?.isLoggedIn == true) {
            viewModel.loadNotices(silent = true)
        }
    }

    // Poll for new notices every minute while the dashboard is shown
    LaunchedEffect(session?.token, currentSelectedModuleKey) {
        // Because the selected key is an effect key, opening a module cancels this loop and
        // returning to the dashboard restarts it. The delay comes first, so the first poll after a
        // restart waits a full minute.
        if (session?.isLoggedIn != true || selectedModule != null) return@LaunchedEffect
        while (true) {
            delay(60_000)
            viewModel.loadNotices(silent = true)
        }
    }

    // If the request arrives before login, nothing happens and the flag stays set. When the token
    // changes, this effect relaunches and opens notices then. The handled callback lets the caller
    // clear the flag, so that a later request can fire again.
    LaunchedEffect(openNoticesRequested, session?.token) {
        if (openNoticesRequested && session?.isLoggedIn == true) {
            selectedModule = noticeModule(session)
            viewModel.loadNotices(silent = false)
            onOpenNoticesHandled()
        }
    }

    when {
        // A null session shows only a spinner, unlike a non-null session that is not logged in,
        // which falls through to the login screen.
        session == null -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        // Both keys are matched because noticeModule returns "notifications" for staff and
        // "notices" for everyone else.
        session?.isLoggedIn == true && currentSelectedModuleKey in setOf("notices", "notifications") -> {
            NoticeCenterScreen(
                state = noticeState,
                onBack = { selectedModule = null },
                onSearch = { viewModel.loadNotices(it, silent = false) },
                onRefresh = { viewModel.loadNotices(silent = false) },
                onOpenNotice = viewModel::markNoticeRead,
                onMarkAllRead = viewModel::markAllNoticesRead,
                onCreateNotice = viewModel::createNotice,
                onClearMessage = viewModel::clearNoticeMessage
            )
        }

        session?.isLoggedIn == true && currentSelectedModuleKey in setOf("student_data", "students") -> {
            StudentListScreen(
                state = studentState,
                onBack = { selectedModule = null },
                onSearch = viewModel::loadStudents,
                onRefresh = { viewModel.loadStudents() }
            )
        }

        // Any other key uses the generic list. Refresh and search reload using the stored key and
        // title, and search also passes the query.
        session?.isLoggedIn == true && selectedModule != null -> {
            ModuleListScreen(
                state = moduleState,
                onBack = { selectedModule = null },
                onSearch = { query ->
                    selectedModule?.let { viewModel.loadModule(it.key, it.title, query) }
                },
                onRefresh = {
                    selectedModule?.let { viewModel.loadModule(it.key, it.title) }
                }
            )
        }

        session?.isLoggedIn == true -> {
            DashboardScreen(
                session = session!!,
                unreadNoticeCount = noticeState.unreadCount,
                onOpenNotices = {
                    selectedModule = noticeModule(session)
                    viewModel.loadNotices(silent = false)
                },
                onOpenModule = { module ->
                    selectedModule = module
                    if (module.key in setOf("student_data", "students")) {
                        viewModel.loadStudents()
                    } else if (module.key in setOf("notices", "notifications")) {
                        viewModel.loadNotices(silent = false)
                    } else {
                        viewModel.loadModule(module.key, module.title)
                    }
                },
                onLogout = viewModel::logout
            )
        }

        else -> {
            LoginScreen(
                state = loginState,
                onLogin = viewModel::login,
                onClearError = viewModel::clearError
            )
        }
    }

    // This is drawn after the screen, so it appears on top. Opening and dismissing both mark the
    // notice read.
    if (session?.isLoggedIn == true) {
        pendingNotice?.let { notice ->
            NewNoticePopup(
                notice = notice,
                onOpenNotices = {
                    viewModel.dismissNoticePopup(markRead = true)
                    selectedModule = noticeModule(session)
                    viewModel.loadNotices(silent = false)
                },
                onDismiss = { viewModel.dismissNoticePopup(markRead = true) }
            )
        }
    }
}

/**
 * The role is matched against "staff" ignoring case, so "Staff" yields the notifications key. A
 * null session or any other role yields the notices key and student-facing subtitle.
 */
private fun noticeModule(session: Session?) = DashboardItem(
    key = if (session?.role.equals("staff", ignoreCase = true)) "notifications" else "notices",
    title = "Notice Center",
    subtitle = if (session?.role.equals("staff", ignoreCase = true)) "Publish announcements" else "College announcements",
    icon = Icons.Default.Notifications
)
