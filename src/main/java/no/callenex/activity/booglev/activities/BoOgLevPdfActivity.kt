/*
 * Shows a PDF fetched from the URL in the launching intent's "url" extra, with the "title" extra
 * as the toolbar title. onCreate binds the views, sets up the toolbar and calls downloadPdf.
 * downloadPdf has Fuel write the response to a fixed file in the cache directory, reads that file
 * back into memory and hands the bytes to the PDFView. The loading indicator is shown before the
 * request and hidden after either a failure or a load.
 */
package no.callenex.activity.booglev.activities

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.ButterKnife
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result
import com.google.android.material.snackbar.Snackbar
import com.wang.avi.AVLoadingIndicatorView
import no.callenex.activity.R
import java.io.File

class BoOgLevPdfActivity : AppCompatActivity(), OnPageChangeListener, OnLoadCompleteListener{

    val TAG = "BoOgLevPdfActivity"

    @BindView(R.id.pdfView) lateinit var pdfView: PDFView
    @BindView(R.id.indicator) lateinit var indicator: AVLoadingIndicatorView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bo_og_lev_pdf)
        // Binding must come after setContentView so the @BindView fields resolve against the
        // inflated layout, and before downloadPdf, which uses indicator and pdfView.
        ButterKnife.bind(this)

        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = title

        // The url extra is asserted non-null, so a launch without it throws here.
        downloadPdf(url!!)
    }

    private fun downloadPdf(url: String) {
        indicator.show()
        Log.d(TAG, url)
        // Every download writes to the same cache file "temp.pdf", so the file read below is the
        // one this request just wrote.
        Fuel.download(url)
                .destination { response, url -> File(cacheDir, "temp.pdf") }
                .response { request, response, result ->
                    if (result is Result.Failure) {
                        indicator.hide()
                        // On failure nothing is loaded, so the PDF view stays empty and only the
                        // snackbar, anchored to pdfView, reports the error.
                        Snackbar.make(pdfView, "Forespørsel feilet.", Snackbar.LENGTH_SHORT).show()
                        return@response
                    }
                    val tmpFile = File(cacheDir, "temp.pdf")
                    // The whole file is read into a byte array rather than passed as a file, and
                    // page 0 is the first page.
                    pdfView.fromBytes(tmpFile.readBytes())
                            .defaultPage(0)
                            .onPageChange(this)
                            .enableAnnotationRendering(true)
                            .onLoad(this)
                            .scrollHandle(DefaultScrollHandle(this))
                            .load()
                    indicator.hide()
                }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }

        // Returns true for every menu item, not only for home.
        return true
    }

    override fun onPageChanged(page: Int, pageCount: Int) {

    }

    override fun loadComplete(nbPages: Int) {

    }

}
