/*
 * Holds only a success flag and a message, with no data payload.
 */
package org.renlebex.app.data.model

data class SimpleResponse(
    val success: Boolean,
    val message: String,
)
