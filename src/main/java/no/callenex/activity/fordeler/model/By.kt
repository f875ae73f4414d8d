/*
 * Pairs an id, a name and lat/lng strings with a nullable list of Bedrift; every field may be
 * null.
 */
package no.callenex.activity.fordeler.model

data class By(
        val bedrifter: List<Bedrift>?,
        val id: String?,
        val lat: String?,
        val lng: String?,
        val navn: String?
)
