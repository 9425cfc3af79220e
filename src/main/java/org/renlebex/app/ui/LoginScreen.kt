/*
 * Draws the sign-in form: login ID, password and a role chip row, all kept in local Compose state
 * until Sign In hands them to onLogin. The loading flag and the error text come from LoginUiState,
 * so the caller owns the request and its result. Editing any input calls onClearError once an
 * error is showing.
 */
package org.renlebex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import org.renlebex.app.LoginUiState
import org.renlebex.app.ui.theme.DnvmMaroon

/**
 * The roles the dashboard knows; the chosen one is sent as its lowercase key.
 */
private val roles = listOf("student", "teacher", "staff", "admin")

/**
 * Stateless toward the caller: it only reads state and reports through the two callbacks.
 */
@Composable
fun LoginScreen(
    state: LoginUiState,
    onLogin: (loginId: String, password: String, role: String) -> Unit,
    onClearError: () -> Unit
) {
    // Each field lives in remember, so it survives recomposition but starts empty again when the
    // composable leaves the tree.
    var loginId by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // The first role, student, is preselected, so a login never goes out without a role.
    var role by remember { mutableStateOf(roles.first()) }
    // Any edit after an error clears the message.
    val edited = { if (state.errorMessage != null) onClearError() }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("College Portal", color = DnvmMaroon, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        Text("Sign in to continue", color = MaterialTheme.colorScheme.onSurfaceVariant)
        OutlinedTextField(
            value = loginId,
            onValueChange = { loginId = it; edited() },
            label = { Text("Login ID") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it; edited() },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        // Chip labels are the keys with the first letter capitalised, for example student shows as
        // Student. Tests find the chips by that text.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            roles.forEach { value ->
                FilterChip(
                    selected = role == value,
                    onClick = { role = value; edited() },
                    label = { Text(value.replaceFirstChar { it.uppercase() }) }
                )
            }
        }
        // The message is whatever the caller put in state, shown as it is until an edit or
        // onClearError clears it.
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The values go out exactly as typed, untrimmed and possibly empty. Disabling the button
        // while loading keeps a second tap from sending a second login.
        Button(
            onClick = { onLogin(loginId, password, role) },
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The spinner takes the label's place, so the button keeps its size while a request is
            // running.
            if (state.isLoading) {
                CircularProgressIndicator(Modifier.size(20.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
            } else {
                Text("Sign In")
            }
        }
    }
}
