/*
 * Routes WebView client callbacks by mType: type 1 sends page start, page finish and URL overrides
 * through a PageLoader built on the host, while type 0 changes only resource interception. Other
 * types defer to BaseWebClient.
 */
package app.adcolony

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import loader.PageLoader
import strings.StringUtils
import java.io.ByteArrayInputStream

open class MraidScriptClient(@JvmField val mHost: WebHost, @JvmField val mType: Int) : BaseWebClient(mHost, 0) {

    override fun onPageFinished(view: WebView?, url: String?) {
        when (mType) {
            1 -> {
                super.onPageFinished(view, url)
                // Base handling runs first. Casting the host to MraidWebHost throws
                // ClassCastException if mHost is another kind of WebHost.
                PageLoader(mHost as MraidWebHost, 20).finish()
            }
            else -> super.onPageFinished(view, url)
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        when (mType) {
            // Type 1 skips the base onPageStarted and only clears mPageFinished on the loader's
            // host.
            1 -> (PageLoader(mHost as MraidWebHost, 20).host as MraidWebHost).mPageFinished = false
            else -> super.onPageStarted(view, url, favicon)
        }
    }

    final override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        return when (mType) {
            // Returning null lets the WebView load the resource normally for this string-URL
            // overload.
            0 -> null
            else -> super.shouldInterceptRequest(view, url)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return when (mType) {
            // The loader's handleUrl result decides whether the WebView skips loading the URL.
            1 -> PageLoader(mHost as MraidWebHost, 20).handleUrl(url)
            else -> super.shouldOverrideUrlLoading(view, url)
        }
    }

    // Serves the host's own MRAID script whenever the page requests mraid.js
    final override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        return when (mType) {
            0 -> {
                // A null request or URL makes isJs null, which the == true check treats as no
                // match.
                val isJs = request?.url?.toString()?.let { StringUtils.endsWith(it, "mraid.js") }
                if (isJs == true) {
                    mHost.mrAid.let {
                        // The same charset both encodes the bytes and labels the response, so the
                        // WebView decodes the script as it was encoded.
                        WebResourceResponse("text/javascript",
                                Encodings.DEFAULT_CHARSET.name(),
                            ByteArrayInputStream(it.toByteArray(Encodings.DEFAULT_CHARSET)))
                    }
                } else {
                    null
                }
            }
            else -> super.shouldInterceptRequest(view, request)
        }
    }

}
