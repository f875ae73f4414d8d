/*
 * Mutable holder whose three fields all start null: a Bedrift, a bynavn string and a section flag.
 */
package no.callenex.activity.fordeler.model

class ByBedriftItem{
    var bedrift: Bedrift? = null
    var bynavn: String? = null
    var section: Boolean? = null
}
