/*
 * Shows one web page in a WebView and links the page's own navigation to two native buttons.
 * newInstance stores the URL in the arguments, onCreate reads it back, and onCreateView passes it
 * through Utils.formatUrlStringWithMuniCodeMyAddressAndContactName and loads it after
 * setUpWebViewDefaults has installed the clients. When a page finishes, the page's
 * MobilePages.getPageConfig() result sets which of the back button, forward button and bottom bar
 * are shown, and taps on those buttons call MobilePages.back() or next() in the page. Links to
 * hosts outside the allowed suffix leave the WebView for another app. A ten-second timer,
 * cancelled in onPause, warns about a missing connection or a slow load.
 */
package dk.telrevel.affaldsportal2.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.AppUtils;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.fragments.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class InternalWebviewFragment extends Fragment {
    /**
     * Bundle key that newInstance writes the URL under and onCreate reads it from.
     */
    private static final String ARG_URL = "webpage url";
    private RelativeLayout _buttomNav;
    public ImageButton _btnForward;
    public Button _btnBack;
    /**
     * Last button flags parsed from the page config, written by both loadJavascript and
     * MyWebChromeClient.onJsAlert; null until the first config arrives.
     */
    private Boolean back, next;
    /**
     * Stays null if the fragment was created without arguments.
     */
    private String _webpageUrl;
    public WebView _webView;
    /**
     * Main-looper handler that holds only the delayed connection check; onPause clears it.
     */
    private Handler mHandler;
    private ProgressBar _progressBar;
    private View fragmentView;

    /**
     * The URL goes into the arguments bundle so it is restored when the system recreates the
     * fragment through the empty constructor.
     */
    public static InternalWebviewFragment newInstance(String pageUrl) {
        InternalWebviewFragment fragment = new InternalWebviewFragment();

        Bundle args = new Bundle();
        args.putString(ARG_URL, pageUrl);
        Log.v(App.TAG, "pageurl: " + pageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this constructor and restores their arguments, so
     * state belongs in newInstance's bundle, not in constructor parameters.
     */
    public InternalWebviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments _webpageUrl stays null, and that null is what gets formatted and
        // loaded.
        if (getArguments() != null) {
            _webpageUrl = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_internal_webview, container, false);
        _webView = fragmentView.findViewById(R.id.webViewInternal);
        _progressBar = fragmentView.findViewById(R.id.progressBarInternalWebView);
        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Stays visible until onPageFinished, or a link handed to another app, hides it.
        _progressBar.setVisibility(View.VISIBLE);
        _buttomNav = fragmentView.findViewById(R.id.relativeLayout1);
        _btnBack = fragmentView.findViewById(R.id.btnWebBack);
        _btnForward = fragmentView.findViewById(R.id.btnWebForward);
        // Both buttons start hidden; only a parsed page config makes them visible.
        _btnBack.setVisibility(View.GONE);
        _btnForward.setVisibility(View.GONE);

        _btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(App.TAG, "BACK PRESSED");
                // Navigation goes through the page's own script, not WebView history;
                // callJavascript discards the result.
                callJavascript("MobilePages.back();");
            }
        });
        _btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(App.TAG, "FORWARD PRESSED");
                callJavascript("MobilePages.next();");
            }
        });

        // Must run after inflation, because it reads fragmentView and _webView, and before
        // loadUrl, so the first page's callbacks reach the new clients.
        setUpWebViewDefaults();
        _webView.loadUrl(Utils.formatUrlStringWithMuniCodeMyAddressAndContactName(_webpageUrl));
        // Created on the main looper so the delayed Runnable can show dialogs.
        mHandler = new Handler(Looper.getMainLooper());
        // Warn the user if there is no connection or the page is still loading after 10 seconds
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 10000 ms there are three outcomes: no network shows the no-internet
                // dialog; network with getProgress() at 10 or below, out of 100, shows the
                // please-wait dialog; otherwise nothing is shown. For example, progress 10 shows
                // the dialog and progress 11 does not.
                if (!AppUtils.INSTANCE.haveNetworkConnection(fragmentView.getContext())) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(fragmentView.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

                    builder.setTitle("Har du Internet?")
                            .setMessage("Affaldsportal kr\u00e6ver internetadgang for at virke.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // The button only closes the dialog.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    if (_webView.getProgress() < 11) {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(fragmentView.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

                        builder.setTitle("Vent venligst...")
                                .setMessage("Det tager lidt l\u00e6ngere tid end normalt at hente siden, vent venligst.")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .show();
                    }


                }
            }
        }, 10000);

        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending check so no dialog opens after the user has left; it is posted again
        // only when onCreateView runs again.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Applies the shared settings, then branches on API 19. From KitKat on, a WebViewClient reads
     * the page config through evaluateJavascript (loadJavascript) and routes links by host. Below
     * it, MobilePages is bound as a JavaScript interface and the config comes back as an alert
     * message caught by MyWebChromeClient.
     */
    private void setUpWebViewDefaults() {
        WebSettings settings = _webView.getSettings();

        // Enable Javascript
        settings.setJavaScriptEnabled(true);

        // Use WideViewport and Zoom out if there is no viewport defined
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Enable pinch to zoom without the zoom buttons
        settings.setBuiltInZoomControls(true);

        // evaluateJavascript, which loadJavascript relies on, needs API 19, the same bound as this
        // branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hide the zoom controls
            settings.setDisplayZoomControls(false);

            // Enable remote debugging via chrome://inspect, in debuggable builds only
            WebView.setWebContentsDebuggingEnabled((fragmentView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

            _webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs after every finished page, so the buttons follow each page's own
                    // config; loadJavascript parses the reply.
                    loadJavascript("MobilePages.getPageConfig();");
                    _progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // No call to super here: it hands the URL to the String overload below, which
                    // would open the same link a second time.
                    // Hosts ending in .renoweb.dk stay in the WebView and any other host opens in
                    // an external app. Mail links, which have no host, go to a mail app; any other
                    // URL without a host falls through to false, so the WebView handles it.
                    String host = request.getUrl().getHost();
                    if (host != null && !isRenowebHost(host) && !request.getUrl().toString().contains("mailto:")) {
                        String url = request.getUrl().toString();
                        // This link is not loaded in the WebView, so onPageFinished will not hide
                        // the progress bar; it is hidden here instead.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _progressBar.setVisibility(View.GONE);
                            }
                        });
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);

                        _webView.reload();
                        return true;
                    }else if(request.getUrl().toString().contains("mailto:")){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _progressBar.setVisibility(View.GONE);
                            }
                        });
                        String url = request.getUrl().toString();
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        startActivity(intent);
                        _webView.reload();
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The super result is ignored; the return below decides.
                    super.shouldOverrideUrlLoading(view, url);
                    if (!isRenowebHost(Uri.parse(url).getHost())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _progressBar.setVisibility(View.GONE);
                            }
                        });
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        _webView.reload();
                        return true;
                    }
                    return false;
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                }
            });
        } else {
            _webView.addJavascriptInterface(new IJavascriptHandler(this.fragmentView.getContext()), "MobilePages");
            _webView.setWebChromeClient(new InternalWebviewFragment.MyWebChromeClient());
            _webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Passes the config as an alert message, which MyWebChromeClient.onJsAlert
                    // parses.
                    _webView.loadUrl("javascript:alert(MobilePages.getPageConfig())");
                    _progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                }

            });
        }


    }

    /**
     * Case-insensitive suffix check done with Locale.ROOT, so the device language's case rules
     * cannot change the result; a null host gives false. Because the suffix begins with a dot, a
     * host equal to the bare domain without a subdomain also gives false.
     */
    private static boolean isRenowebHost(String host) {
        return host != null && host.toLowerCase(Locale.ROOT).endsWith(".renoweb.dk");
    }

    /**
     * Runs a script for its side effects only. From KitKat it uses evaluateJavascript with an
     * empty callback; below that it loads a javascript: URL.
     */
    public void callJavascript(String functionName) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            _webView.evaluateJavascript(functionName, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        } else {
            _webView.loadUrl("javascript:" + functionName);
        }
    }

    /**
     * Evaluates the script and applies the returned config to the buttons. Below KitKat it does
     * nothing, because that branch gets the config through onJsAlert instead.
     */
    public void loadJavascript(String functionName) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            _webView.evaluateJavascript(functionName, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    try {
                        // Strip the surrounding quotes and escapes of the returned JSON string
                        s = s.trim();
                        // evaluateJavascript hands back a JSON-encoded value, so a returned string
                        // arrives wrapped in quotes with its inner quotes escaped. Stripping the
                        // outer quotes and then every backslash turns
                        // "{\"showNextButton\":true,\"showBackButton\":false}" into a plain JSON
                        // object. A null result arrives as the text null, becomes "ul", and fails
                        // in the parser.
                        s = s.substring(1, s.length() - 1);
                        s = s.replace("\\", "");
                        Log.v(App.TAG, "________________ s: " + s);
                        JSONObject json = new JSONObject(s);
                        // getBoolean throws if a key is missing or not boolean; next is assigned
                        // first, so a bad showBackButton leaves next updated but no visibility
                        // changed.
                        next = json.getBoolean("showNextButton");
                        back = json.getBoolean("showBackButton");

                        if (next) {
                            _btnForward.setVisibility(View.VISIBLE);
                        } else {
                            _btnForward.setVisibility(View.GONE);
                        }

                        // The bar shows when either button does. For example, next=false and
                        // back=true shows the bar and the back button and hides the forward
                        // button.
                        if (next || back) {
                            _buttomNav.setVisibility(View.VISIBLE);
                        } else {
                            _buttomNav.setVisibility(View.GONE);
                        }

                        if (back) {
                            _btnBack.setVisibility(View.VISIBLE);
                        } else {
                            _btnBack.setVisibility(View.GONE);
                        }
                        Log.v(App.TAG, "back: " + String.valueOf(back) + " - next:" + String.valueOf(next));
                    } catch (JSONException e) {
                        // A parse error is only logged; the buttons keep their earlier visibility.
                        Log.e(App.TAG, "MainActivity: IOException", e);
                    }

                }
            });
        }
    }

    private final class IJavascriptHandler {
        private Context context;

        IJavascriptHandler(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getPageConfig() {

        }

    }

    /**
     * Below KitKat, receives the config alert sent from onPageFinished and applies it the same way
     * loadJavascript does.
     */
    private final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d(App.TAG, message);
            try {
                // The raw alert text is parsed as-is, with no unquoting; any alert that is not
                // such JSON is logged and still confirmed below.
                JSONObject json = new JSONObject(message);
                next = json.getBoolean("showNextButton");
                back = json.getBoolean("showBackButton");
                Log.v(App.TAG, "back: " + String.valueOf(back) + " - next:" + String.valueOf(next));
                if (next) {
                    _btnForward.setVisibility(View.VISIBLE);
                } else {
                    _btnForward.setVisibility(View.GONE);
                }
                _buttomNav.setVisibility(next || back ? View.VISIBLE : View.GONE);
                _btnBack.setVisibility(back ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // confirm() lets the page's alert call return, and returning true stops WebView from
            // showing its own dialog.
            result.confirm();
            return true;
        }


        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
        }

    }

    /**
     * Returns whether there was WebView history to go back in, so a caller can handle back itself
     * on false. It only enables the forward button; its visibility still comes from the page
     * config.
     */
    public boolean onBackPressed() {

        // When native backbutton is pressed navigate to previous page if possible
        boolean canGoBack = _webView.canGoBack();
        if (canGoBack) {
            _webView.goBack();
        }
        if (_webView.canGoForward()) {
            _btnForward.setEnabled(true);
        }
        return canGoBack;
    }

}
