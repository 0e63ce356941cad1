/*
 * Builds a read-only list of the default shared preferences, with one two-line row per key showing
 * the key and its value as text. Entries are copied into a TreeMap first, so the rows come out
 * sorted by key. Any key containing PASSWORD or TOKEN is skipped.
 */
package fenmetor.apps.mapcel.screens;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import fenmetor.apps.mapcel.R;

/**
 * Read-only list of the stored preferences, ordered by key. Editing is left to ConfigActivity.
 * Passwords and tokens are not shown, since this screen has no password gate.
 */
public class PreferencesActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(" Preferencias");
        getSupportActionBar().setLogo(R.mipmap.gear_big);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ArrayList<Map<String, String>> rows = new ArrayList<>();
        // The TreeMap uses natural String order, which is case-sensitive, so uppercase keys sort
        // before lowercase ones.
        for (Map.Entry<String, ?> pref : new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(this).getAll()).entrySet()) {
            // The check matches these exact uppercase substrings anywhere in the key.
            if (pref.getKey().contains("PASSWORD") || pref.getKey().contains("TOKEN"))
                continue;

            Map<String, String> row = new HashMap<>();
            row.put("name", pref.getKey());
            // String.valueOf renders ints, booleans and string sets through their toString.
            row.put("value", String.valueOf(pref.getValue()));
            rows.add(row);
        }

        ListView list = new ListView(this);
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] { "name", "value" }, new int[] { android.R.id.text1, android.R.id.text2 }));
        setContentView(list);
    }
}
