/*
 * Opens a JavaScript-enabled WebView on the server's test page for the test_id extra.
 */
package com.melderio.example.student.view.activity.test;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.melderio.example.config.Config;

/** Shows the test page of the test named by the extra test_id. */
public class TestV2WebStudentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps pages that the test navigates to inside this WebView rather
        // than handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Config.getServerUrl() is read on each start, so a server.url property set earlier
        // changes the host.
        webView.loadUrl(Config.getServerUrl() + "test/" + getIntent().getStringExtra("test_id"));
    }
}
