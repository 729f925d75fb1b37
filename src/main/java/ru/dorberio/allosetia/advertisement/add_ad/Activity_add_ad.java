/*
 * Shows a server page in a JavaScript-enabled WebView, taking the address from the URL_VALUE
 * intent extra. Its two menu actions reopen this same activity with the login URL or the
 * ad-registration URL, so each page opens as a new screen stacked on the previous one.
 */
package ru.dorberio.allosetia.advertisement.add_ad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import ru.dorberio.allosetia.R;

public class Activity_add_ad extends AppCompatActivity {
    public static final String URL_VALUE = "url_value";
    public static final String URL_REGISTRATION_AUTHENTIFICATION = "http://ob.board.example/index.php/main/login_device";
    public static final String URL_REGISTRATION_ADVERTISMENT = "http://ob.board.example/index.php/main/registration_device";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_ad);

        WebView wvBrowser = (WebView) findViewById(R.id.add_ad_new);
        wvBrowser.getSettings().setJavaScriptEnabled(true);

        Intent i = getIntent();
        // Every launch must carry extras with URL_VALUE set, since the value is used below without
        // a null check.
        String url_value = i.getExtras().getString(Activity_add_ad.URL_VALUE);

        //Проверка на то, если Url пусто то не загружаем
        if (!url_value.equals("null") && !url_value.equals("")) {
            wvBrowser.loadUrl(url_value);
            wvBrowser.requestLayout();
            // The clients are installed only when a page is loaded; for an empty or "null" URL the
            // WebView stays blank with default clients.
            wvBrowser.setWebViewClient(new MyWebViewClient(this));
            wvBrowser.setWebChromeClient(new MyWebChromeClient());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_new_advertisement, menu);
        // Both menu resources inflate into the same menu, so the add-ad and login items show
        // together.
        getMenuInflater().inflate(R.menu.authentification_user,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            // Each item starts a new instance of this activity instead of loading into the current
            // WebView, leaving the previous page on the back stack.
            case R.id.authentification_user_ad:
                Intent intent_authentification_user = new Intent(this, Activity_add_ad.class).
                        putExtra(URL_VALUE, URL_REGISTRATION_AUTHENTIFICATION);
                startActivity(intent_authentification_user);
                return true;
            case R.id.add_new_ad:
                Intent intent_add_new_ad = new Intent(this, Activity_add_ad.class)
                        .putExtra(URL_VALUE, URL_REGISTRATION_ADVERTISMENT);
                startActivity(intent_add_new_ad);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
