/*
 * Shows a web page in a fragment whose URL, title and subtitle arrive as arguments made by create.
 * onCreateView reads them, sets the activity's title and keeps the new WebView in webView, and
 * onDestroyView clears it again.
 */
package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

/** Shows a web page with a title. */
class WebContentScreen : BaseScreenFragment() {
    /** The page's view while the screen has one. */
    var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        activity?.title = args.getString(ARG_TITLE)
        // A missing URL argument loads an empty string.
        return WebView(requireContext()).apply { loadUrl(args.getString(ARG_URL).orEmpty()) }.also { webView = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared here so that no reference to the destroyed view's page remains.
        webView = null
    }

    companion object {
        private const val ARG_URL = "WebContentScreen.url"
        private const val ARG_TITLE = "WebContentScreen.title"
        private const val ARG_SUBTITLE = "WebContentScreen.subtitle"

        @JvmStatic
        fun create(url: String, title: String, subtitle: String?): WebContentScreen = WebContentScreen().apply {
            arguments = Bundle().apply {
                putString(ARG_URL, url)
                putString(ARG_TITLE, title)
                putString(ARG_SUBTITLE, subtitle)
            }
        }
    }
}
