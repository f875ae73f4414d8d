/*
 * Immutable value of three nullable strings: its own id, a bedrift_id and the tilbud string.
 */
package no.callenex.activity.fordeler.model

data class Tilbud (
                   val bedrift_id: String?,
                   val id: String?,
                   val tilbud: String?)
