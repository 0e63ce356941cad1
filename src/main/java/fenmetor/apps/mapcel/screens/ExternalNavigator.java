/*
 * Hosts a web page that lets the user pick values, and returns what the page's JavaScript reports.
 * The intent supplies "FIELD" for the title, plus "URL" and "INIT"; every "[INITIAL]" in the URL
 * is replaced by INIT before loading. The page calls Android.selectModel with a JSON array of
 * {field, value} objects, which become String entries of a Bundle returned as "VALUES" with
 * RESULT_OK. Android.cancel instead finishes with RESULT_CANCELED.
 */
package fenmetor.apps.mapcel.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExternalNavigator extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_external_navigator);

        Intent intent = getIntent();

        String fieldName = intent.getStringExtra("FIELD");
        String url = intent.getStringExtra("URL");
        String initWord = intent.getStringExtra("INIT");

        setTitle(" " + fieldName);
        getSupportActionBar().setLogo(R.mipmap.form_big);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        WebView webView = (WebView)findViewById(R.id.webview);

        // Passing true also clears the disk cache, so each visit loads the page afresh.
        webView.clearCache(true);

        webView.setClickable(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClientClass());
        webView.setWebChromeClient(new WebChromeClient());
        // Exposes JsInterface to the page as the global "Android"; only its methods marked
        // @JavascriptInterface can be called from script.
        webView.addJavascriptInterface(new JsInterface(this), "Android");
        Log.d("TEST", initWord);
        Log.d("TEST", url.replace("[INITIAL]",initWord));
        // "URL" and "INIT" must be present, since String.replace throws NullPointerException on a
        // null target string or replacement.
        webView.loadUrl(url.replace("[INITIAL]",initWord));
    }

    /**
     * Setting a WebViewClient keeps navigation inside this WebView rather than handing links to a
     * browser; both overrides only call super.
     */
    public class WebClientClass extends WebViewClient {

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

    }

    public class JsInterface {
        private Context _context;

        public JsInterface(Context c) {
            _context = c;
        }

        /**
         * Maps each array element to one Bundle entry, e.g. [{"field":"a","value":"1"}] gives a =
         * "1"; a repeated field keeps its last value. If parsing fails partway, the entries
         * already added are kept, the error is logged, and the activity still finishes with
         * RESULT_OK.
         */
        @JavascriptInterface
        public void selectModel(String choosen) {

            Log.d("NAVIGATOR", choosen);
            Bundle values = new Bundle();

            try
            {
                JSONArray arrayValues = new JSONArray(choosen);

                for(int i = 0; i < arrayValues.length(); i++){

                    JSONObject jo = arrayValues.getJSONObject(i);

                    values.putString(jo.getString("field"), jo.getString("value"));
                }
            }
            catch (Exception e){
                Logger.e("NAVIGATOR", "No se puede parsear JSON de respuesta. Error: " + e.getMessage() + " Raw: " + choosen);
            }

            // JsInterface is an inner class, so getIntent, setResult and finish act on the
            // enclosing activity.
            Intent intent = getIntent();

            intent.putExtra("VALUES", values);
            setResult(RESULT_OK, intent);

            finish();
        }

        /**
         * Lets the page close the screen without returning values.
         */
        @JavascriptInterface
        public void cancel() {

            Log.d("NAVIGATOR", "Cancelado desde web.");

            Intent intent = getIntent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

}
