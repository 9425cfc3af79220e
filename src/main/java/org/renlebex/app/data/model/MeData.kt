/*
 * Wraps a single UserDto as the data of a MeResponse.
 */
package org.renlebex.app.data.model

data class MeData(
    val user: UserDto
)
