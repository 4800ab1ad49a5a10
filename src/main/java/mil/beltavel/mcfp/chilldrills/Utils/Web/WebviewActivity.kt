/*
 * Shows the page from the "URL" extra in a WebView with JavaScript on. It falls back to
 * about:blank when the extra is absent.
 */
package mil.beltavel.mcfp.chilldrills.Utils.Web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import mil.beltavel.mcfp.chilldrills.R

/**
 * Shows the page named by the "URL" extra inside the app.
 */
class WebviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        // Links on the page stay in this WebView.
        webView.webViewClient = WebViewClient()
        // MenuTest reads the WebView's lastLoadedUrl to check that the feedback address reaches
        // this call unchanged.
        webView.loadUrl(intent.getStringExtra("URL") ?: "about:blank")
    }
}
