/*
 * Shows a searchable list of students taken from a StudentUiState that the caller supplies and
 * owns; the screen only passes user actions out through onBack, onSearch and onRefresh. Local
 * state holds the typed query and the student picked for a details dialog. The body shows one of
 * four views in priority order: a loading spinner, an error with a retry button, an empty message,
 * or the list of StudentCard rows. Tapping a card sets the selected student, which opens a dialog
 * with the full record and optional dial and email actions.
 */
package org.renlebex.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.renlebex.app.StudentUiState
import org.renlebex.app.data.model.StudentSummaryDto
import org.renlebex.app.ui.theme.DnvmMaroon

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentListScreen(
    state: StudentUiState,
    onBack: () -> Unit,
    onSearch: (String) -> Unit,
    onRefresh: () -> Unit
) {
    val context = LocalContext.current
    // The query stays local and reaches onSearch only when Go is pressed, so typing alone never
    // triggers a search; remember keeps it across recompositions but not across configuration
    // changes.
    var query by remember { mutableStateOf("") }
    // A non-null value here is what makes the dialog below appear, and every close path sets it
    // back to null.
    var selectedStudent by remember { mutableStateOf<StudentSummaryDto?>(null) }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Student List", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Text("Back") } },
                actions = { IconButton(onClick = onRefresh) { Text("Refresh") } }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("Search by name or registration no.") },
                    singleLine = true
                )
                // The raw text is passed as typed, so an empty or blank string is sent too; the
                // caller decides how to treat it.
                Button(onClick = { onSearch(query) }) { Text("Go") }
            }

            when {
                // The branch order sets priority: loading hides everything else, even an existing
                // error or students, and an error hides any students still held in the state.
                state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                state.errorMessage != null -> Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(state.errorMessage, color = MaterialTheme.colorScheme.error)
                    // The retry calls onRefresh, not onSearch with the current query.
                    Button(onClick = onRefresh) { Text("Try Again") }
                }
                state.students.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No students found.")
                }
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Header showing how many students are listed
                    item {
                        Text("${state.students.size} students", style = MaterialTheme.typography.labelLarge)
                    }
                    // Keying by id keeps each row's identity when the list changes. Ids must be
                    // unique in the list, because LazyColumn throws on duplicate keys.
                    items(state.students, key = { it.id }) { student ->
                        StudentCard(student) { selectedStudent = student }
                    }
                }
            }
        }
    }

    // The dialog sits outside the Scaffold, so it draws over whichever view is showing. It keeps
    // showing the captured student object even if the list reloads underneath it.
    selectedStudent?.let { student ->
        AlertDialog(
            onDismissRequest = { selectedStudent = null },
            confirmButton = { Button(onClick = { selectedStudent = null }) { Text("Close") } },
            dismissButton = {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // The Call and Email buttons appear only for non-blank values, and those
                    // values are inserted unchanged into the tel: and mailto: URIs.
                    if (student.mobile.isNotBlank()) {
                        TextButton(onClick = {
                            runCatching {
                                // runCatching swallows failures such as ActivityNotFoundException
                                // when no app can handle the intent. The tap then does nothing
                                // instead of crashing the screen.
                                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${student.mobile}")))
                            }
                        }) { Text("Call") }
                    }
                    if (student.email.isNotBlank()) {
                        TextButton(onClick = {
                            runCatching {
                                context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${student.email}")))
                            }
                        }) { Text("Email") }
                    }
                }
            },
            title = { Text(student.student_name) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Both null and blank registration numbers show "Pending", so "" and "  "
                    // display alike.
                    Text("Reg No: ${student.reg_no?.takeIf { it.isNotBlank() } ?: "Pending"}")
                    Text("Father: ${student.father_name}")
                    Text("Mobile: ${student.mobile}")
                    Text("Email: ${student.email}")
                    Text("Course: ${student.course}")
                    Text("Semester: ${student.semester}")
                    Text("Session: ${student.session}")
                    Text("Status: ${student.status}")
                    // toInt() drops any fractional part, so 1234.99 is shown as ₹1234; the same
                    // applies to the paid and due amounts below.
                    Text("Total fees: ₹${student.total_fees.toInt()}")
                    Text("Paid: ₹${student.fees_paid.toInt()} • Due: ₹${student.fees_due.toInt()}")
                }
            }
        )
    }
}

/**
 * A compact, clickable summary of one student, where the whole card is the click target passed in
 * by the list.
 */
@Composable
private fun StudentCard(student: StudentSummaryDto, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Text(student.student_name, color = DnvmMaroon, fontWeight = FontWeight.Bold)
            // This uses the same null-or-blank rule as the dialog, but with a longer fallback
            // text.
            Text(student.reg_no?.takeIf { it.isNotBlank() } ?: "Registration pending")
            Text("${student.course} • Semester ${student.semester} • ${student.session}")
            Text("Mobile: ${student.mobile}")
            // Underscores become spaces and only the first character is uppercased, so "abc_def"
            // shows as "Abc def". The dialog shows the raw status instead.
            Text("Status: ${student.status.replace('_', ' ').replaceFirstChar { it.uppercase() }}")
            Text(
                "Fees: ₹${student.fees_paid.toInt()} paid • ₹${student.fees_due.toInt()} due",
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
