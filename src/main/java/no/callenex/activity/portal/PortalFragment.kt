/*
 * Shows a single web page in a WebView with back, forward and refresh buttons. onCreateView binds
 * the views with ButterKnife, starts loading STATIC_URL, turns on JavaScript, installs a
 * WebViewClient and dims both navigation buttons. From then on the client shows the progress bar
 * when a page starts loading. When a page finishes, it hides the bar and enables or dims each
 * navigation button from the WebView history. The click handlers pass straight through to the
 * WebView's own history and reload calls.
 */
package no.callenex.activity.portal

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import no.callenex.activity.R

class PortalFragment : Fragment() {
    private val STATIC_URL = "https://tenant-web.example"

    @BindView(R.id.webview)
    lateinit var webView: WebView
    @BindView(R.id.progressbar)
    lateinit var progressBar: ProgressBar
    @BindView(R.id.backward_btn)
    lateinit var backBtn: ImageButton
    @BindView(R.id.forward_btn)
    lateinit var forwardBtn: ImageButton
    @BindView(R.id.refresh_btn)
    lateinit var refreshBtn: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_portal, container, false)
        // ButterKnife.bind must run before any lateinit view field is read, or the first access
        // throws UninitializedPropertyAccessException.
        ButterKnife.bind(this, view)

        webView.loadUrl(STATIC_URL)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        setWebViewClient()
        // This has to come after ButterKnife.bind, because attaching a click listener makes a view
        // clickable again. Both buttons start at half opacity since no history exists yet.
        backBtn.isClickable = false
        backBtn.alpha = 0.5f
        forwardBtn.isClickable = false
        forwardBtn.alpha = 0.5f

        return view
    }

    /**
     * The anonymous client keeps the progress bar and the button states in step with each page
     * load.
     */
    private fun setWebViewClient() {
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE

                // For example, after following a link from the first page, canGoBack is true, so
                // back becomes opaque and clickable while forward stays dimmed until the user goes
                // back.
                if (webView.canGoBack()) {
                    backBtn.isClickable = true
                    backBtn.alpha = 1f
                } else {
                    backBtn.isClickable = false
                    backBtn.alpha = 0.5f
                }

                if (webView.canGoForward()) {
                    forwardBtn.isClickable = true
                    forwardBtn.alpha = 1f
                } else {
                    forwardBtn.isClickable = false
                    forwardBtn.alpha = 0.5f
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.visibility = View.VISIBLE
            }
        })
    }

    @OnClick(R.id.backward_btn)
    fun backButtonPressed() {
        webView.goBack()
    }

    @OnClick(R.id.forward_btn)
    fun forwardButtonPressed() {
        webView.goForward()
    }

    @OnClick(R.id.refresh_btn)
    fun refreshButtonPressed() {
        webView.reload()
    }

}
