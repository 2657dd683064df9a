/*
 * Base of the list dialogs: a subclass passes a title and a string array, onCreate fills a
 * ListView with that array, and a tap calls the subclass's onChosen before the dialog closes.
 */
package wave.unlock.screenunlock.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import wave.unlock.screenunlock.R;
import wave.unlock.screenunlock.prefs.PrefStore;

/**
 * Lists a string array whose first item is "none". A tap hands the position and its label ("" for
 * none) to onChosen, then closes the dialog.
 */
abstract class ChoiceDialog extends Dialog {

    /**
     * Package-visible so that subclasses can write their choice into it from onChosen.
     */
    PrefStore prefs;
    private int titleId, itemsId;

    ChoiceDialog(Context context, int titleId, int itemsId) {
        super(context);
        prefs = new PrefStore(context);
        this.titleId = titleId;
        this.itemsId = itemsId;
    }

    abstract void onChosen(int position, String label);

    /**
     * The text the main screen shows for a label: the none label for "".
     */
    String shownLabel(String label) {
        return label.equals("") ? getContext().getResources().getString(R.string.tv_none) : label;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(titleId);
        setContentView(R.layout.dialog_list);

        // Final so that the click listener can map a tapped position back to its text.
        final String[] items = getContext().getResources().getStringArray(itemsId);
        ListView list = (ListView) findViewById(R.id.lv_choice);
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 always passes "" whatever the array's first text is, so none is
                // stored as empty and shownLabel turns it back into the none text.
                onChosen(position, position == 0 ? "" : items[position]);
                dismiss();
            }
        });
    }
}
