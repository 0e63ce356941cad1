/*
 * Shows the web menu in an embedded WebView with JavaScript enabled. The page is a fixed path
 * under the USER_SERVER_AUX2 base saved at login, with the session token appended as a query
 * parameter.
 */
package fenmetor.apps.mapcel.screens;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import fenmetor.apps.mapcel.Common;
import fenmetor.apps.mapcel.R;

public class NavigationActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        setTitle(" Menú Web");
        getSupportActionBar().setLogo(R.mipmap.form_big);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        WebView myWebView = (WebView) this.findViewById(R.id.webview);
        myWebView.setClickable(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new WebClientClass());
        myWebView.setWebChromeClient(new WebChromeClient());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // When no base was stored at login, the built-in default base is used instead.
        myWebView.loadUrl(sp.getString("USER_SERVER_AUX2", "https://menu.example/Nuevos") + "/MenuMapcel/Produccion/Pages/Index.aspx?tkn=" + Common.getToken(this));
    }

    /**
     * Both overrides only call the superclass. Setting any WebViewClient keeps link navigation
     * inside this view instead of opening a browser.
     */
    public class WebClientClass extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }
    }
}
