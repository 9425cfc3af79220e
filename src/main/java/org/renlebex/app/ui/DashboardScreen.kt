/*
 * Builds the signed-in user's home screen: a top bar with the role title and notice and logout
 * buttons, a greeting, and a grid of service tiles chosen from the session role. DashboardScreen
 * reads role, name and loginId from Session, gets its tiles from itemsFor, and passes the caller's
 * callbacks down to the bar and the cards. A tapped tile hands its DashboardItem back through
 * onOpenModule, so the caller decides where each key leads. The screen keeps no state of its own.
 * The unread count appears only for the student role, on both the bell and the tile keyed
 * "notices", and both go through UnreadBadge.
 */
package org.renlebex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Class
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Web
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.renlebex.app.data.Session
import org.renlebex.app.ui.theme.DnvmMaroon

/**
 * Stateless entry point: the caller owns the session, the unread count and all navigation, and a
 * new count passed in on recomposition refreshes both badges.
 */
@Composable
fun DashboardScreen(
    session: Session,
    unreadNoticeCount: Int,
    onLogout: () -> Unit,
    onOpenModule: (DashboardItem) -> Unit,
    onOpenNotices: () -> Unit,
) {
    // Only the first character is uppercased and the rest is kept: "teacher" gives "Teacher",
    // "ADMIN" stays "ADMIN", and an empty role leaves the title as " Dashboard".
    val roleTitle = session.role.replaceFirstChar { it.uppercase() }
    // The comparison ignores case, so "Student" also turns badges on. Any other role also gets the
    // student tiles from itemsFor's else branch, but never the unread badges.
    val showUnreadBadge = session.role.equals("student", true)
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { DashboardTitle(roleTitle) },
                navigationIcon = {
                    Icon(Icons.Filled.School, contentDescription = null, tint = DnvmMaroon)
                },
                actions = {
                    DashboardActions(onOpenNotices, onLogout, showUnreadBadge, unreadNoticeCount)
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Greeting block above the grid, padded apart from the grid's own content padding.
            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp)) {
                Text("Welcome,", style = MaterialTheme.typography.bodyLarge)
                // ifBlank falls back to loginId when the name is empty or only whitespace.
                Text(
                    text = session.name.ifBlank { session.loginId },
                    color = DnvmMaroon,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text("Choose a service to continue", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Adaptive fits as many columns of at least 150dp as the width allows. A 360dp-wide
            // screen leaves 328dp inside the 16dp padding, which holds two columns plus the 14dp
            // gap (314dp), while three would need 478dp.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(150.dp),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The list is rebuilt on every recomposition and has no keys, so tiles are
                // identified by position.
                items(itemsFor(session.role)) {
                    DashboardItemCard(it, onOpenModule, showUnreadBadge, unreadNoticeCount)
                }
            }
        }
    }
}

/**
 * The role is lowercased, so matching ignores case. The else branch serves "student", any unknown
 * role and an empty role. The key strings are what onOpenModule's receiver tells tiles apart by,
 * and the same key can appear under several roles with a different subtitle. For example,
 * "students" appears under both admin and teacher.
 */
private fun itemsFor(role: String): List<DashboardItem> = when (role.lowercase()) {
    "admin" -> listOf(
        DashboardItem("students", "Students", "Admissions and records", Icons.Filled.Groups),
        DashboardItem("users", "Users", "Portal access", Icons.Filled.Badge),
        DashboardItem("hr", "Human Resources", "Jobs and employees", Icons.Filled.Person),
        DashboardItem("finance", "Finance", "Revenue and expenses", Icons.Filled.AccountBalanceWallet),
        DashboardItem("marketing", "Marketing", "Leads and outreach", Icons.Filled.Campaign),
        DashboardItem("documents", "Documents", "College files", Icons.Filled.Description),
    )

    "staff" -> listOf(
        DashboardItem("student_data", "Student Data", "Applications and profiles", Icons.Filled.Groups),
        DashboardItem("fees", "Fees", "Collection and receipts", Icons.Filled.Payments),
        DashboardItem("website", "Website", "News and updates", Icons.Filled.Web),
        DashboardItem("notifications", "Notifications", "Push announcements", Icons.Filled.Notifications),
        DashboardItem("marketing", "Marketing", "Website enquiries", Icons.Filled.Campaign),
        DashboardItem("documents", "Documents", "Shared files", Icons.Filled.Description),
    )

    "teacher" -> listOf(
        DashboardItem("classes", "My Classes", "Class schedule", Icons.Filled.Class),
        DashboardItem("subjects", "Subjects", "Assigned subjects", Icons.Filled.Book),
        DashboardItem("students", "Students", "Student list", Icons.Filled.Groups),
        DashboardItem("study", "Study Material", "Notes and resources", Icons.Filled.Description),
        DashboardItem("examination", "Examination", "Tests and questions", Icons.Filled.Assignment),
        DashboardItem("marks", "Marks", "Results and analysis", Icons.Filled.School),
        DashboardItem("questions", "Student Questions", "Questions and lecture requests", Icons.Filled.Assignment),
    )

    else -> listOf(
        DashboardItem("academics", "Academics", "Course and semester", Icons.Filled.School),
        DashboardItem("subjects", "Subjects", "Your subjects", Icons.Filled.Book),
        DashboardItem("library", "Library", "Hindi and English books", Icons.Filled.Description),
        DashboardItem("fees", "Fees", "Payments and receipts", Icons.Filled.Payments),
        DashboardItem("examination", "Examination", "Exam information", Icons.Filled.Assignment),
        DashboardItem("notices", "Notices", "College announcements", Icons.Filled.Notifications),
        DashboardItem("results", "Results", "Marks and ranking", Icons.Filled.Badge),
        DashboardItem("profile", "Profile", "Personal details", Icons.Filled.Person),
        DashboardItem("questions", "Questions", "Ask and track replies", Icons.Filled.Assignment),
    )
}

@Composable
fun DashboardTitle(roleTitle: String) {
    // Appends " Dashboard" to the already capitalised role text.
    Text("$roleTitle Dashboard", fontWeight = FontWeight.Bold, color = DnvmMaroon)
}

@Composable
fun DashboardActions(onOpenNotices: () -> Unit, onLogout: () -> Unit, showUnreadBadge: Boolean, unreadNoticeCount: Int) {
    // The bell is shown to every role. It carries a count only when the role is student and the
    // count is positive.
    IconButton(onClick = onOpenNotices) {
        UnreadBadge(showUnreadBadge, unreadNoticeCount) { Icon(Icons.Filled.Notifications, contentDescription = "Notices") }
    }
    IconButton(onClick = onLogout) {
        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Logout")
    }
}

@Composable
fun DashboardItemCard(item: DashboardItem, onOpenModule: (DashboardItem) -> Unit, showUnreadBadge: Boolean, unreadNoticeCount: Int) {
    // The whole card is the touch target, and it passes its own item back unchanged.
    Card(onClick = { onOpenModule(item) }, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Only the Notices tile carries the unread count.
            UnreadBadge(showUnreadBadge && item.key == "notices", unreadNoticeCount) {
                // No content description, because the title text below already names the tile.
                Icon(item.icon, contentDescription = null, tint = DnvmMaroon)
            }
            Text(item.title, fontWeight = FontWeight.Bold)
            Text(item.subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Shows the count over content only when asked to and when something is unread.
 */
@Composable
private fun UnreadBadge(show: Boolean, count: Int, content: @Composable () -> Unit) {
    // A count of zero or less hides the badge, just as show=false does. Positive counts are
    // printed in full with no cap, so 120 renders as "120".
    if (show && count > 0) {
        BadgedBox(badge = { Badge { Text("$count") } }) { content() }
    } else {
        content()
    }
}
