/*
 * Immutable holder of a dated, titled entry with an id and file name.
 */
package no.callenex.activity.booglev.model

data class BoOgLev(
    val dato: String?,
    val filename: String?,
    val id: String?,
    val tittel: String?
)
