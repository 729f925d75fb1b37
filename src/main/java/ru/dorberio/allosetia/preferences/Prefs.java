/*
 * Hosts PrefsFragment as the whole content of a settings screen, with an up button and a
 * slide-right exit on back.
 */
package ru.dorberio.allosetia.preferences;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.dorberio.allosetia.R;

/**
 * The settings screen: hosts PrefsFragment.
 */
public class Prefs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the fragment it already has. Adding one here
        // only on a fresh start keeps a second copy from stacking over it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PrefsFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
