/*
 * Login screen state: a loading flag and optional error text.
 */
package org.renlebex.app

data class LoginUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
