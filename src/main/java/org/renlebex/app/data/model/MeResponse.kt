/*
 * Pairs a success flag and message with MeData, which is nullable.
 */
package org.renlebex.app.data.model

data class MeResponse(
    val success: Boolean,
    val message: String,
    val data: MeData?
)
