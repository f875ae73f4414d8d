/*
 * Shows the Info tab's address on the OpenStreetMap search page in a full-screen WebView. The
 * toolbar shows the same address as its title, and its up arrow closes the screen.
 */
package no.callenex.activity.info

import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import no.callenex.activity.R

/**
 * Shows the address from the Info tab on a map page.
 */
class MapActivity : AppCompatActivity() {
    /**
     * The encoded address is appended right after the trailing query=, so the whole address
     * becomes the one query value.
     */
    private val MAP_URL = "https://www.openstreetmap.org/search?query="

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)

        val adresse = getString(R.string.adresse)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The toolbar was installed on the line above, so supportActionBar refers to it here and
        // the !! holds.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = adresse

        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps links that the map page follows inside this WebView instead
        // of passing them to a browser app.
        webView.webViewClient = WebViewClient()
        // Uri.encode escapes spaces, commas and letters such as ø, so the Info test can read the
        // address back unchanged from the query parameter.
        webView.loadUrl(MAP_URL + Uri.encode(adresse))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes this screen and returns to the Info tab.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
