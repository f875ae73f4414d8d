/*
 * Shows one company's details and lets the user contact it or mark it as a favourite. onCreate
 * reads a Bedrift from a JSON intent extra, shows its name in a custom-font toolbar title, loads
 * its logo with Glide and lists its offers through FordelRecyclerViewAdapter. The menu's heart
 * icon mirrors and toggles the company's state in FavoritterService, and each new icon is tinted
 * white. Three buttons open the web page, an email composer or the dialer, or show a Snackbar when
 * that field is empty. bedrift is assigned in onCreate, and the menu and button handlers all read
 * it afterwards.
 */
package no.callenex.activity.fordeler

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import no.callenex.activity.R
import no.callenex.activity.fordeler.adapters.FordelRecyclerViewAdapter
import no.callenex.activity.fordeler.model.Bedrift
import no.callenex.activity.service.FavoritterService

class BedriftActivity : AppCompatActivity() {

    // Butterknife
    @BindView(R.id.recyclerview)
    lateinit var recyclerView: RecyclerView
    @BindView(R.id.coordinatorLayout)
    lateinit var coordinatorLayout: CoordinatorLayout
    @BindView(R.id.icon)
    lateinit var iconImgView: ImageView
    @BindView(R.id.toolbar_title)
    lateinit var toolbarTitle: TextView

    // Menu Items
    lateinit var heartMenuItem: MenuItem

    /**
     * Assigned only in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var bedrift: Bedrift

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bedrift)

        // Must follow setContentView, or the annotated lateinit views stay unassigned.
        ButterKnife.bind(this)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)

        // The non-null assertion relies on setSupportActionBar having just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false) // title in the center TextView

        // TODO: ------------ APP SPECIFIC: Henter ut bedriften fra intent ----------------
        val gson = Gson()
        // Whatever starts this activity must put the company as JSON under the "bedrift" key, with
        // field names Gson can map onto Bedrift.
        this.bedrift = gson.fromJson(intent.getStringExtra("bedrift"), Bedrift::class.java)

        val typeFace = Typeface.createFromAsset(assets, "fonts/Roboto-Light.ttf")
        toolbarTitle.typeface = typeFace

        toolbarTitle.text = bedrift.navn

        val imgUrl = "http://mobil.example/app/crudBedrift.php?action=showLogo&id=${bedrift.id}"
        val theURLWidth = 500
        val theURLHeight = 700
        // Makes Glide decode the logo at 500 by 700 pixels instead of sizing it to the ImageView.
        val options = RequestOptions().override(theURLWidth,theURLHeight)
        Glide.with(this)
            .load(imgUrl)
            .apply(options)
            .into(iconImgView)

        val bedriftTilbud = bedrift.tilbud

        val context: Context = this
        // The adapter receives the company's tilbud list as it stands.
        val adapter = FordelRecyclerViewAdapter(context, bedriftTilbud)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.bedrift_menu, menu)

        // Kept in a field so onOptionsItemSelected can swap the icon later.
        heartMenuItem = menu.findItem(R.id.heart)
        val context: Context = this

        // TODO: ------------ APP SPECIFIC: Endrer icon for heart depeding on if it's a favoritt or not ----------------
        if(FavoritterService.isFavoritt(this.bedrift, context)){
            heartMenuItem.icon = ContextCompat.getDrawable(context, R.mipmap.ic_heart_filled_png)
        }
        else{
            heartMenuItem.icon = ContextCompat.getDrawable(context, R.mipmap.ic_heart_unfilled_png)
        }

        var drawableHeart = menu.findItem(R.id.heart).icon
        // Wrapping lets DrawableCompat apply the tint across API levels. The freshly loaded
        // drawable is untinted, so this runs after every icon swap.
        drawableHeart = DrawableCompat.wrap(drawableHeart!!)
        DrawableCompat.setTint(drawableHeart, ContextCompat.getColor(context, R.color.white))
        menu.findItem(R.id.heart).icon = drawableHeart

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        val context: Context = this

        // The up arrow closes this screen and returns to the previous one.
        return if (id == android.R.id.home) {
            finish()
            true
        }
        else if(id == R.id.heart){

            // TODO: ------------ APP SPECIFIC: Steg etter klikking på favoritthjerte ----------------
            if(FavoritterService.isFavoritt(this.bedrift, context)){
                FavoritterService.removeFavoritt(this.bedrift, context)
                this.heartMenuItem.icon = ContextCompat.getDrawable(context, R.mipmap.ic_heart_unfilled_png)
            }
            else{
                FavoritterService.saveFavoritt(this.bedrift, context)
                this.heartMenuItem.icon = ContextCompat.getDrawable(context, R.mipmap.ic_heart_filled_png)
            }

            // item is the heart here, so item.icon reads the drawable just assigned, which still
            // needs the white tint.
            var drawableHeartFavoritt = item.icon
            drawableHeartFavoritt = DrawableCompat.wrap(drawableHeartFavoritt!!)
            DrawableCompat.setTint(drawableHeartFavoritt, ContextCompat.getColor(context, R.color.white))
            item.icon = drawableHeartFavoritt
            // Returning true consumes the click. Any other id goes to the default handling.
            true
        } else super.onOptionsItemSelected(item)

    }

    //----------------------------- BUTTON PRESSED ---------------------------------------//

    // When the webpage button is pressed
    @OnClick(R.id.webpageButton)
    fun webPageBtnPressed() {
        // Only an empty string counts as missing here.
        if(bedrift.webside != ""){
            var finalURL = bedrift.webside!!
            if(!finalURL.contains("http://") && !finalURL.contains("https://")){
                finalURL = "http://" + finalURL
            }

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(finalURL)
            startActivity(intent)
        }
        else{
            // Show popup message that webpage is not set.
            Snackbar.make(
                coordinatorLayout,
                "Bedriften har ikke oppgitt webside.",
                Snackbar.LENGTH_SHORT
            ).show()

        }
    }

    // When the mail button is pressed
    @OnClick(R.id.mailButton)
    fun mailBtnPressed(){
        if(bedrift.epost != ""){
            val intent = Intent(Intent.ACTION_SEND)
            // EXTRA_EMAIL must be an array of addresses. The chooser lets the user pick a mail app
            // on every tap.
            intent.type = "text/html"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(bedrift.epost))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Epost sendt fra Eksempel app (Android)")

            startActivity(Intent.createChooser(intent, "Send Email"))
        }
        else{
            // Show popup message that email address is not set.
            Snackbar.make(
                coordinatorLayout,
                "Bedriften har ikke oppgitt e-postadresse.",
                Snackbar.LENGTH_SHORT
            ).show()
        }

    }

    // When the phone button is pressed
    @OnClick(R.id.phoneButton)
    fun phoneBtnPressed(){
        Log.d("Yo", "TELEFON")
        if(bedrift.tlf != ""){
            // ACTION_DIAL only fills in the dialer, for example "tel:12345678", and does not place
            // the call itself.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + bedrift.tlf)
            startActivity(intent)
        }
        else{
            // Show popup message that phone number is not set.
            Snackbar.make(
                coordinatorLayout,
                "Bedriften har ikke oppgitt telefonnummer.",
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }
}
