/*
 * Shows a municipality's privacy policy passed in the launching intent and keeps the user on this
 * screen until it is accepted. onCreate reads the policy, fills the title and version labels,
 * configures the WebView and loads the policy HTML into it; without a policy the activity finishes
 * at once. The accept button records the policy version as read through PrivacyPolicyController
 * and then closes the screen, while the back key is ignored. Link taps inside the page are caught
 * by a WebViewClient that hands them to other apps instead of navigating the embedded page.
 */
package dk.telrevel.affaldsportal2.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import dk.telrevel.affaldsportal2.R
import dk.telrevel.affaldsportal2.controller.privacypolicy.PrivacyPolicyController
import dk.telrevel.affaldsportal2.renoweb.model.privacymodels.pojo.SimplePrivacyModel

class PrivacyPolicyActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy_policy)

        webView = findViewById(R.id.webViewInternalPrivacy)

        // The elvis finish() runs only when the extra named policy is absent, since also returns
        // the non-null policy.
        intent.getParcelableExtra<SimplePrivacyModel>("policy")?.also { policy ->

            findViewById<TextView>(R.id.policyTitle).text = policy.title
            findViewById<TextView>(R.id.policyVersion).text = "Version: ${policy.version}"

            setupWebView()

            // Any change notes go before the body, joined by one space: changes "<p>A</p>" and
            // text "<p>B</p>" give "<p>A</p> <p>B</p>".
            val policyText = if (policy.changes != null) {
                "${policy.changes} ${policy.text}"
            } else {
                policy.text
            }

            // A null text loads an empty page instead of failing. Given as it is, not as a data
            // URL, so %, # and letters beyond ASCII reach the page unchanged.
            webView.loadDataWithBaseURL(null, policyText ?: "", "text/html", "UTF-8", null)

            findViewById<Button>(R.id.btnAccept).setOnClickListener {
                PrivacyPolicyController.setPolicyRead(policy.muniCode, policy.version, true)
                finish()
            }
        } ?: finish()

    }

    /**
     * The empty body keeps the back key from closing the screen, so the accept button is the
     * user's way out.
     */
    override fun onBackPressed() {
        //nope
    }

    private fun setupWebView() {
        // Scripts in the policy HTML never run; wide viewport with overview mode zooms out so a
        // wide page fits the screen width, and pinch zoom stays available.
        webView.settings.javaScriptEnabled = false

        webView.settings.useWideViewPort =  true
        webView.settings.loadWithOverviewMode = true
        webView.settings.builtInZoomControls = true

        // On this level and above the WebResourceRequest overload is supplied as well; the String
        // overload, present in both branches, covers systems that call only that one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.webViewClient = object: WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?, request: WebResourceRequest?
                ): Boolean {
                    // No call to super here: it hands the URL to the String overload below, which
                    // would open the same link a second time.
                    if (request == null) {
                        return false
                    }

                    // Links with a host open externally; mail links go to a mail app
                    if (request.url?.host != null && !request.url.toString().contains("mailto:")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(request.url.toString()))
                        startActivity(intent)
                        // Returning true stops the WebView from following the link itself; the
                        // reload shows the loaded policy again.
                        webView.reload()
                        return true
                    } else if (request.url.toString().contains("mailto:")) {
                        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(request.url.toString()))
                        startActivity(intent)
                        webView.reload()
                        return true
                    }
                    // Anything else, such as a link with no host that is not mail, is loaded by
                    // the WebView itself.
                    return false;
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?, url: String?
                ): Boolean {
                    super.shouldOverrideUrlLoading(view, url)

                    if (url != null && !url.contains(".renoweb.dk")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        webView.reload()
                        return true
                    }
                    return false;
                }
            }
        } else {
            webView.webViewClient = object: WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?, url: String?
                ): Boolean {
                    super.shouldOverrideUrlLoading(view, url)

                    if (url != null && !url.contains(".renoweb.dk")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        webView.reload()
                        return true
                    }
                    return false;
                }
            }
        }
    }
}
