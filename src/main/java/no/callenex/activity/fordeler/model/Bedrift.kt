/*
 * Holds one business as an immutable value: nullable strings for contact, location and logo size,
 * its list of Tilbud, and an optional Float distance.
 */
package no.callenex.activity.fordeler.model

/**
 * Only tilbud has a default, an empty list; every other argument must be passed, even when null.
 */
data class Bedrift(val adresse: String?,
                        val epost: String?,
                        val id: String?,
                        val lat: String?,
                        val lng: String?,
                        val logoheight: String?,
                        val logowidth: String?,
                        val navn: String?,
                        val postnr: String?,
                        val poststed: String?,
                        val tilbud: List<Tilbud> = mutableListOf(),
                        val tlf: String?,
                        val webside: String?,
                        val distance: Float?)
