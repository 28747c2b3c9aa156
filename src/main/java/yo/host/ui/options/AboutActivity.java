/*
 * Shows the About page. An HTML asset is read, its placeholders are filled with the app version
 * and locale-dependent text, and the result is shown in a WebView while a progress dialog tracks
 * loading. A JavaScript bridge registered as "javaApi" lets the page toggle debug mode through
 * DebugSettings and close the activity.
 */
package yo.host.ui.options;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;

import rs.lib.RsSystem;
import rs.lib.ui.UiUtil;
import rs.lib.util.IoUtil;

import yo.app.R;
import yo.host.Host;
import yo.host.debugsettings.DebugSettings;
import yo.lib.android.BaseActivity;
import rs.lib.locale.RsLocale;

@SuppressLint("SetJavaScriptEnabled")
public class AboutActivity extends BaseActivity {
    private boolean destroyed;
    private ProgressDialog progressDialog;

    public AboutActivity() {
        super(Host.geti().app);
    }

    @Override
    protected void doCreate(Bundle savedInstance) {
        Tracker tracker = Host.geti().getTracker();
        tracker.setScreenName("About");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // If inflating the layout throws UnsatisfiedLinkError, the activity finishes before the
        // progress dialog is created, which is why doDestroy checks the dialog for null.
        try {
            setContentView(R.layout.about_activity);
        }
        catch (UnsatisfiedLinkError e) {
            finish();
            return;
        }

        UiUtil.initLayout(this, findViewById(R.id.about_layout));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(RsLocale.get("About"));


        WebView view = (WebView) findViewById(R.id.web_content);
        InputStream stream = null;
        try {
            stream = getAssets().open("about/about.html");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        String html = IoUtil.readText(stream);

        // The versionName replaces the build-number placeholder; if the package lookup fails, the
        // placeholder is left in the page.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            html = html.replace("<?=buildNumber?>" , versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String madeInRussiaText = rs.lib.locale.RsLocale.isRussian() ? "Сделано в России, с любовью." : "Made in Russia with Love.";
        html = html.replace("<?=madeInRussia?>", madeInRussiaText);

        // The support text is inserted only for the Russian locale. Other locales get an empty
        // string, so the placeholder disappears from the page.
        String _4pdaText = rs.lib.locale.RsLocale.isRussian() ? "Задайте нам вопрос или сообщите о проблеме.\n<a href=\"http://4pda.ru/forum/index.php?showtopic=566120\" target=\"_blank\">Погода YoWindow на 4PDA</a><br/>\n<br/>\n" : "";
        html = html.replace("<?=4pda?>", _4pdaText);

        WebChromeClient client = new ProgressChromeClient();
        view.setWebChromeClient(client);


        JavascriptBridge bridge = new JavascriptBridge(getApplicationContext());
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(bridge, "javaApi");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(RsLocale.get("Please wait..."));
        progressDialog.setProgress(0);
        progressDialog.show();

        // Passing the asset's own path as base URL lets relative links and resources in the page
        // resolve against the about asset folder.
        view.loadDataWithBaseURL("file:///android_asset/about/about.html", html, "text/html", "utf-8", null);
    }

    @Override
    protected void doDestroy() {
        destroyed = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        WebView view = (WebView) findViewById(R.id.web_content);
        if (view != null) {
            view.destroy();
        }
    }

    private final class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The dialog mirrors the load progress and is dismissed once loading reports 100
            // percent.
            progressDialog.setProgress(newProgress);
            if (newProgress == 100) {
                progressDialog.dismiss();
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private final class JavascriptBridge {
        public JavascriptBridge(Context context) {
        }

        /**
         * Page JavaScript calls this on a WebView thread, so the toggle is posted to the main
         * thread. finish() runs at once, before the posted toggle. Each call flips the current
         * "on" value.
         */
        @JavascriptInterface
        public void enableDebug() {
            RsSystem.geti().mainThread.post(new Runnable() {
                @Override
                public void run() {
                    DebugSettings.setDebugOn(!DebugSettings.isDebugOn());
                }
            });
            AboutActivity.this.finish();
        }
    }
}
