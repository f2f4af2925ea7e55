/*
 * Shows a web page for a search. It reads the "query" and "url" extras from the launching intent,
 * uses the query as the title, builds a WebView in code, places it in a container from the layout
 * and loads the URL. A progress bar tracks loading. Back first walks the WebView's history. The
 * WebView follows the activity's pause, resume and destroy callbacks.
 */
package cos.mos.youtubeplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class WebViewSearchActivity extends AppCompatActivity {
    public static final String QUERY_STRING_KEY = "query";
    public static final String URL_STRING_KEY = "url";
    private Toolbar toolbar;
    private WebView webView;
    private ProgressBar progressBar;
    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view_search);

        // Must run before setSupportActionBar and setUpWebView, which use the toolbar, container
        // and progress bar found here.
        initViews();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String query = intent.getExtras().getString(QUERY_STRING_KEY);
        String url = intent.getExtras().getString(URL_STRING_KEY);

        setTitle(query);

        setUpWebView(url);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped if the WebView was never created; the same check guards onResume.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    private void setUpWebView(String url) {

        webView = new WebView(this);
        // Returning false from both overloads keeps each link inside this WebView instead of
        // handing it to another app; the request-based one serves newer platforms and the string
        // one older ones.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                progressBar.setProgress(newProgress);
                // The bar stays visible while loading and hides at exactly 100, so a page that
                // reaches 100 and then reloads shows it again.
                progressBar.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);

            }
        });


        webView.getSettings().setJavaScriptEnabled(true);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                );
        // Added filling the container in both directions.
        container.addView(webView, params);

        // load
        webView.loadUrl(url);
    }

    private void initViews() {
        toolbar = findViewById(R.id.activity_web_view_search_toolbar);
        progressBar = findViewById(R.id.activity_web_view_search_progress);
        container = findViewById(R.id.activity_web_view_search_container);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached from the container before destroy is called.
        container.removeView(webView);
        webView.destroy();
    }

    @Override
    public void onBackPressed() {

        // Back steps through pages visited inside the WebView and leaves the activity only when no
        // earlier page is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }

    }


}
