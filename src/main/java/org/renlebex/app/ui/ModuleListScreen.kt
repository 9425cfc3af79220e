/*
 * Shows a generic module list through ListScreen, a shared frame that the notice center also uses.
 * ListScreen keeps the search text itself and only passes it up when Go is pressed. It picks one
 * body from the loading, error and empty inputs, in that priority, before falling back to the
 * caller's lazy list content. Refresh and Try Again both go to the same onRefresh.
 */
package org.renlebex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.renlebex.app.ModuleUiState
import org.renlebex.app.ui.theme.DnvmMaroon

/**
 * Every value comes from ModuleUiState. The title shown is state.title even while loading or after
 * an error.
 */
@Composable
fun ModuleListScreen(
    state: ModuleUiState,
    onBack: () -> Unit,
    onSearch: (String) -> Unit,
    onRefresh: () -> Unit
) {
    ListScreen(
        title = state.title,
        searchLabel = "Search",
        isLoading = state.isLoading,
        errorMessage = state.errorMessage,
        emptyText = if (state.items.isEmpty()) "No items found." else null,
        onBack = onBack,
        onSearch = onSearch,
        onRefresh = onRefresh
    ) {
        // Keying by id keeps each row's composition tied to its item when results change.
        // LazyColumn throws if two items share a key, so ids must be unique in the list.
        items(state.items, key = { it.id }) { item ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    Text(item.title, color = DnvmMaroon, fontWeight = FontWeight.Bold)
                    Text(item.subtitle)
                    Text(item.detail, style = MaterialTheme.typography.bodySmall)
                    Text("Status: ${item.status}", style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    }
}

/**
 * The frame the list screens share: a top bar with Back and Refresh, a search that runs on Go,
 * then progress, the error with Try Again, the empty text or the list, in that order.
 */
@Composable
internal fun ListScreen(
    title: String,
    searchLabel: String,
    isLoading: Boolean,
    errorMessage: String?,
    emptyText: String?,
    onBack: () -> Unit,
    onSearch: (String) -> Unit,
    onRefresh: () -> Unit,
    header: @Composable () -> Unit = {},
    content: LazyListScope.() -> Unit
) {
    // The query is local and survives refreshes. It only reaches the caller through Go, never on
    // each keystroke.
    var query by remember { mutableStateOf("") }
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(title, fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Text("Back") } },
                actions = { IconButton(onClick = onRefresh) { Text("Refresh") } }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.weight(1f),
                    label = { Text(searchLabel) },
                    singleLine = true
                )
                // The query is passed on untrimmed. An empty box still triggers a search, which
                // the students screen treats as showing everything.
                Button(onClick = { onSearch(query) }) { Text("Go") }
            }
            // The header is drawn above every body state, including while loading or showing an
            // error.
            header()
            // Order matters: isLoading true together with an error message shows only the spinner,
            // and an error hides the empty text.
            when {
                isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                errorMessage != null -> Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(errorMessage, color = MaterialTheme.colorScheme.error)
                    // Try Again reuses onRefresh, so it repeats the last load rather than the last
                    // search text.
                    Button(onClick = onRefresh) { Text("Try Again") }
                }
                emptyText != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(emptyText)
                }
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
            }
        }
    }
}
