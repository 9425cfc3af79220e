/*
 * Hosts the Compose app and turns an open-notices intent action into a one-shot flag the UI
 * consumes. The flag is set from the launching intent in onCreate or from later intents in
 * onNewIntent, and cleared when DnvmApp reports it handled. On Android 13 and above it also asks
 * for notification permission if it is not yet granted.
 */
package org.renlebex.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import org.renlebex.app.ui.DnvmApp
import org.renlebex.app.ui.theme.DnvmTheme

class MainActivity : ComponentActivity() {
    /**
     * Compose state, so each change recomposes DnvmApp with the new value.
     */
    private var openNoticesRequested by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openNoticesRequested = intent?.action == ACTION_OPEN_NOTICES
        enableEdgeToEdge()
        setContent {
            DnvmTheme {
                val vm: MainViewModel = viewModel()
                DnvmApp(
                    viewModel = vm,
                    openNoticesRequested = openNoticesRequested,
                    onOpenNoticesHandled = { openNoticesRequested = false }
                )
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one.
        setIntent(intent)
        // Only a matching action sets the flag; other intents leave a pending request untouched.
        if (intent.action == ACTION_OPEN_NOTICES) {
            openNoticesRequested = true
        }
    }

    /**
     * Registered as a field initializer, before the activity starts, as the result API requires;
     * the result is ignored.
     */
    private val notificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    companion object {
        const val ACTION_OPEN_NOTICES = "org.renlebex.app.OPEN_NOTICES"
    }
}
