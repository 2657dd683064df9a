/*
 * Shows the language names from R.array.array_language as a list and, on a tap, saves the choice
 * to PrefStore and closes. The saved text, the saved position and a flag saying a choice was made
 * are left for other screens to read. Nothing here applies the language.
 */
package wave.unlock.screenunlock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zig.A;

import wave.unlock.screenunlock.prefs.PrefStore;

public class ActivityLanguage extends Activity {

    ListView languageList;
    Context context;
    PrefStore preferences;
    int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A.f(this);
        setContentView(R.layout.dialog_language);

        preferences = new PrefStore(this);
        context = this;

        languageList = (ListView) findViewById(R.id.lv_language);

        String[] items = getResources().getStringArray(R.array.array_language);

        // Rows use the platform one-line dropdown layout, whose text view has the id
        // android.R.id.text1 that getView looks up to restyle each row.
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getApplicationContext(), android.R.layout.simple_dropdown_item_1line, items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row, whether new or recycled, gets dark text at 17 sp (the default unit of
                // setTextSize) in italic sans-serif-medium.
                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView) view.findViewById(android.R.id.text1);

                tv.setTextColor(getResources().getColor(R.color.dark));
                tv.setTextSize(17);
                Typeface typeface = Typeface.create("sans-serif-medium", Typeface.ITALIC);
                tv.setTypeface(typeface);

                return view;
            }
        };

        languageList.setAdapter(adapter);

        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the row's display text as well as its index, which follows the string
                // array order; for example, tapping the third entry stores 2.
                String getValue = languageList.getItemAtPosition(position).toString();
                preferences.putString("languageDetail", getValue);
                preferences.putInt("languagePosition", position);
                preferences.putBoolean("iSelectLang", true);
                finish();
            }
        });

    }


}
