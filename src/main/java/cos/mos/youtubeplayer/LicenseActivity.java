/*
 * Shows the bundled licenses.html asset in a WebView under a toolbar with its up arrow enabled and
 * the title "Licenses".
 */
package cos.mos.youtubeplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

public class LicenseActivity extends AppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_license);
    WebView webView = (WebView) findViewById(R.id.activity_licenses_webview);
    webView.loadUrl("file:///android_asset/licenses.html");

    Toolbar toolbar = (Toolbar) findViewById(R.id.acitivty_licenses_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    setTitle("Licenses");
  }
}
