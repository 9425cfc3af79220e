/*
 * Renders the form body of a notice-composing dialog: three text fields, chip groups for type and
 * priority, two switches, and Cancel and submit buttons. The caller owns every field as a
 * MutableState and passes it in, so each edit writes straight back to the caller and survives
 * recomposition. The only state kept here is the scroll position. The submit button packs the
 * current values into a CreateNoticeRequest for onCreate, and the caller's isSaving flag disables
 * both buttons while a save runs.
 */
package org.renlebex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.renlebex.app.data.model.CreateNoticeRequest

/**
 * As a ColumnScope extension, this can be called only from inside a Column's content lambda.
 */
@Composable
internal fun ColumnScope.CreateNoticeDialogContent(
    title: MutableState<String>,
    body: MutableState<String>,
    link: MutableState<String>,
    type: MutableState<String>,
    priority: MutableState<String>,
    showPopup: MutableState<Boolean>,
    publishNow: MutableState<Boolean>,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onCreate: (CreateNoticeRequest) -> Unit
) {
    // The height is capped at 680 dp, and anything taller scrolls. rememberScrollState keeps the
    // scroll offset across recompositions.
    Column(
        modifier = Modifier
            .padding(20.dp)
            .heightIn(max = 680.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Publish a notice", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Text("Students will see a NEW star and unread counter.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        // A paste that would make the title 200 characters long leaves the old title unchanged
        // rather than cutting it to 180.
        OutlinedTextField(
            title.value,
            // Input longer than 180 characters is ignored
            { if (it.length <= 180) title.value = it },
            label = { Text("Notice title") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        OutlinedTextField(
            body.value,
            { body.value = it },
            label = { Text("Body") },
            modifier = Modifier.fillMaxWidth(),
            minLines = 4
        )
        OutlinedTextField(
            link.value,
            { link.value = it },
            label = { Text("Link / attachment") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        Text("Type", fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Selection is plain string equality. If type.value starts as a string outside this
            // list, no chip shows as selected, yet that string is still sent in the request.
            listOf("Notice", "Important", "Exam").forEach { value ->
                FilterChip(
                    selected = type.value == value,
                    onClick = { type.value = value },
                    label = { Text(value) }
                )
            }
        }
        Text("Priority", fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The chosen label string is sent unchanged as the request's priority.
            listOf("Normal", "High", "Urgent").forEach { value ->
                FilterChip(
                    selected = priority.value == value,
                    onClick = { priority.value = value },
                    label = { Text(value) }
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Show popup", fontWeight = FontWeight.Bold)
                Text("Highlight this notice for students", style = MaterialTheme.typography.bodySmall)
            }
            // This only sets show_popup in the request built below.
            Switch(showPopup.value, { showPopup.value = it })
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Publish now", fontWeight = FontWeight.Bold)
                // The subtitle follows the switch, so the user sees whether submitting publishes
                // or drafts.
                Text(
                    if (publishNow.value) "Visible immediately" else "Save as draft",
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Switch(publishNow.value, { publishNow.value = it })
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cancel is disabled during a save, so the dialog cannot be dismissed while onCreate's
            // work is still pending.
            TextButton(onDismiss, enabled = !isSaving) { Text("Cancel") }
            // Title, body and link are trimmed before sending. A link of only spaces trims to an
            // empty string and is sent as null. The Publish now switch maps to status "Active"
            // when on and "Draft" when off. The body is not checked, so an empty body is allowed.
            Button(
                onClick = {
                    onCreate(
                        CreateNoticeRequest(
                            title = title.value.trim(),
                            body = body.value.trim(),
                            type = type.value,
                            priority = priority.value,
                            link_url = link.value.trim().takeIf { it.isNotBlank() },
                            show_popup = showPopup.value,
                            status = if (publishNow.value) "Active" else "Draft"
                        )
                    )
                },
                enabled = title.value.isNotBlank() && !isSaving
            ) {
                // isSaving is checked first, so "Saving..." replaces both the Publish and Save
                // draft labels while a save is in flight.
                Text(
                    if (isSaving) "Saving..." else if (publishNow.value) "Publish" else "Save draft"
                )
            }
        }
    }
}
