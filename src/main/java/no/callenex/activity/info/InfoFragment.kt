/*
 * Shows an info screen that inflates its layout, binds twelve text views with ButterKnife and
 * gives them all one light Roboto typeface from the app assets. Taps on the address, phone, email
 * and website rows hand off by intent to a map activity, the dialer, an email chooser or a
 * browser. The post and invoice rows get the font but no click handler here.
 */
package no.callenex.activity.info

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import no.callenex.activity.R

class InfoFragment : Fragment() {
    /**
     * Each title view pairs with a subtitle view, and ButterKnife.bind fills all twelve in
     * onCreateView, so reading them earlier throws.
     */
    @BindView(R.id.adresse) lateinit var adresseTxtView: TextView
    @BindView(R.id.adresse_subtitle) lateinit var adresseSubtitleTxtView: TextView
    @BindView(R.id.telefon) lateinit var telefonTxtView: TextView
    @BindView(R.id.telefon_subtitle) lateinit var telefonSubtitleTxtView: TextView
    @BindView(R.id.epost) lateinit var epostTxtView: TextView
    @BindView(R.id.epost_subtitle) lateinit var epostSubtitleTxtView: TextView
    @BindView(R.id.hjemmeside) lateinit var hjemmesideTxtView: TextView
    @BindView(R.id.hjemmeside_subtitle) lateinit var hjemmesideSubtitleTxtView: TextView
    @BindView(R.id.post) lateinit var postTxtView: TextView
    @BindView(R.id.post_subtitle) lateinit var postSubtitleTxtView: TextView
    @BindView(R.id.faktura) lateinit var fakturaTxtView: TextView
    @BindView(R.id.faktura_subtitle) lateinit var fakturaSubtitleTxtView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view : View = inflater.inflate(R.layout.fragment_info, container, false)
        // Binding fills the lateinit fields and wires the @OnClick methods, and setFonts needs it
        // to have run first.
        ButterKnife.bind(this, view)
        setFonts()

        return view
    }

    @OnClick(R.id.adresse) fun adressePressed() {
        startActivity(Intent(activity, MapActivity::class.java))
    }

    @OnClick(R.id.telefon) fun telefonPressed() {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        val phoneIntent = Intent(Intent.ACTION_DIAL)
        phoneIntent.data = Uri.parse("tel:12345678")
        startActivity(phoneIntent)
    }

    @OnClick(R.id.epost) fun epostPressed() {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/html"
        // EXTRA_EMAIL takes an array of recipient addresses, not a single string.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("post@bolig.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Epost sendt fra Bolig app (Android)")
        startActivity(Intent.createChooser(emailIntent, "Send Email"))
    }

    @OnClick(R.id.hjemmeside) fun hjemmesidePressed() {
        val url = "http://www.bolig.example"
        val myIntent = Intent(Intent.ACTION_VIEW)
        myIntent.data = Uri.parse(url)
        startActivity(myIntent)
    }

    fun setFonts() {
        // Here activity!! throws if the fragment is detached. This runs from onCreateView, so the
        // font file is read from assets each time the view is created.
        val typeface: Typeface = Typeface.createFromAsset(activity!!.assets, "fonts/Roboto-Light.ttf")
        adresseTxtView.typeface = typeface
        adresseSubtitleTxtView.typeface = typeface
        telefonTxtView.typeface = typeface
        telefonSubtitleTxtView.typeface = typeface
        epostTxtView.typeface = typeface
        epostSubtitleTxtView.typeface = typeface
        hjemmesideTxtView.typeface = typeface
        hjemmesideSubtitleTxtView.typeface = typeface
        postTxtView.typeface = typeface
        postSubtitleTxtView.typeface = typeface
        fakturaTxtView.typeface = typeface
        fakturaSubtitleTxtView.typeface = typeface
    }
}
