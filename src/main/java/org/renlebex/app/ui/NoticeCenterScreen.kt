/*
 * Shows the notices in the shared ListScreen frame, with a header holding the unread count, Mark
 * all read, an optional New notice button and the last action message. The create dialog is open
 * while creating is true. Its fields are discarded when it closes. A LaunchedEffect closes it once
 * the screen state has moved past the state the create was sent from and publishing has finished.
 * NewNoticePopup is a separate alert that the caller shows for one notice.
 */
package org.renlebex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import org.renlebex.app.NoticeUiState
import org.renlebex.app.data.model.CreateNoticeRequest
import org.renlebex.app.data.model.NoticeDto
import org.renlebex.app.ui.theme.DnvmGold
import org.renlebex.app.ui.theme.DnvmMaroon

@Composable
fun NoticeCenterScreen(
    state: NoticeUiState,
    onBack: () -> Unit,
    onSearch: (String) -> Unit,
    onRefresh: () -> Unit,
    onOpenNotice: (Long) -> Unit,
    onMarkAllRead: () -> Unit,
    onCreateNotice: (CreateNoticeRequest) -> Unit,
    onClearMessage: () -> Unit
) {
    // Opening only flips this flag. The dialog is drawn after ListScreen, on top of it.
    var creating by remember { mutableStateOf(false) }
    // The state a create was sent from; the dialog closes once the state has moved on from it and
    // nothing is being published.
    var sentFrom by remember { mutableStateOf<NoticeUiState?>(null) }
    // Runs whenever a state unequal to the last one arrives. For example, sending from S0 and then
    // getting S1 with publishing on keeps the dialog open, and a following S2 with publishing off
    // closes it. This happens whether the create succeeded or was refused.
    LaunchedEffect(state) {
        if (sentFrom != null && state != sentFrom && !state.isPublishing) {
            creating = false
            sentFrom = null
        }
    }

    ListScreen(
        title = "Notice Center",
        searchLabel = "Search notices",
        isLoading = state.isLoading,
        errorMessage = state.errorMessage,
        emptyText = if (state.notices.isEmpty()) "No notices found." else null,
        onBack = onBack,
        onSearch = onSearch,
        onRefresh = onRefresh,
        header = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The count comes from state, not from counting the cards, so a search that hides
                // notices does not change it.
                Text("${state.unreadCount} unread", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                TextButton(onClick = onMarkAllRead) { Text("Mark all read") }
                // Only roles the state marks as able to publish see the button. Others can still
                // search and mark notices read.
                if (state.canPublish) Button(onClick = { creating = true }) { Text("New notice") }
            }
            state.actionMessage?.let { message ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(message, Modifier.weight(1f), color = MaterialTheme.colorScheme.primary)
                    TextButton(onClick = onClearMessage) { Text("OK") }
                }
            }
        }
    ) {
        // A tap only reports the id. Marking the notice read is left to the caller.
        items(state.notices, key = { it.id }) { notice -> NoticeCard(notice) { onOpenNotice(notice.id) } }
    }

    // Because these remember calls sit inside the if, closing the dialog drops them and the next
    // opening starts from the defaults.
    if (creating) {
        // Fresh fields each time the dialog opens.
        val title = remember { mutableStateOf("") }
        val body = remember { mutableStateOf("") }
        val link = remember { mutableStateOf("") }
        val type = remember { mutableStateOf("Notice") }
        val priority = remember { mutableStateOf("Normal") }
        val showPopup = remember { mutableStateOf(true) }
        val publishNow = remember { mutableStateOf(true) }
        // A tap outside or Back is ignored while publishing is in progress.
        Dialog(onDismissRequest = { if (!state.isPublishing) creating = false }) {
            Card {
                Column {
                    CreateNoticeDialogContent(
                        title, body, link, type, priority, showPopup, publishNow,
                        isSaving = state.isPublishing,
                        onDismiss = { creating = false },
                        onCreate = { request ->
                            sentFrom = state
                            onCreateNotice(request)
                        }
                    )
                }
            }
        }
    }
}

@Composable
private fun NoticeCard(notice: NoticeDto, onOpen: () -> Unit) {
    // The whole card is the tap target for opening the notice.
    Card(onClick = onOpen, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Unread notices get a marker before the title. Read ones show only the title.
                if (!notice.is_read) Text("★ NEW", color = DnvmGold, fontWeight = FontWeight.Bold)
                Text(notice.title, color = DnvmMaroon, fontWeight = FontWeight.Bold)
            }
            Text(notice.body)
            Text("${notice.type} • ${notice.priority} • ${notice.status}", style = MaterialTheme.typography.labelMedium)
            // Falls back to College office when no author name is given, and to created_at when
            // there is no publish_from.
            Text(
                "${notice.created_by_name ?: "College office"} • ${notice.publish_from ?: notice.created_at}",
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Both buttons only call back. Whether dismissing marks the notice read is decided by the caller.
 */
@Composable
fun NewNoticePopup(notice: NoticeDto, onOpenNotices: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("New: ${notice.title}") },
        text = { Text(notice.body) },
        confirmButton = { Button(onClick = onOpenNotices) { Text("Open notices") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Dismiss") } }
    )
}
