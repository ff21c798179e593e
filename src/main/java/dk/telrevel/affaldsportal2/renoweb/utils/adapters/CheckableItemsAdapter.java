/*
 * Generic base for ListView adapters whose items have a name and an integer id. Subclasses supply
 * idOf and nameOf and may choose a layout per row. Items are only ever added, through addItem. The
 * ticks live in the ListView, so checkedIds and checkedNames go through the positions and collect
 * each item whose position is ticked and enabled. Both return empty lists until getView has run at
 * least once, because that call is what records the ListView.
 */
package dk.telrevel.affaldsportal2.renoweb.utils.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dk.telrevel.affaldsportal2.R;

import java.util.ArrayList;

/**
 * Rows for a multiple-choice ListView. The ticks live in that ListView, which hands itself in as
 * getView's parent; the checked getters read them from there.
 */
abstract class CheckableItemsAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<T> items = new ArrayList<>();
    private ListView listView;

    CheckableItemsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    abstract int idOf(T item);

    abstract String nameOf(T item);

    int rowLayout(int position) {
        return R.layout.checked_row;
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's own id, the same value getItemById searches by.
        return idOf(items.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This cast assumes the adapter is attached only to a ListView; any other parent throws
        // ClassCastException.
        listView = (ListView) parent;
        // convertView is reused whatever its layout, so a subclass with several layouts must
        // report them through getViewTypeCount and getItemViewType, letting ListView hand back a
        // matching view.
        View row = convertView != null ? convertView : inflater.inflate(rowLayout(position), parent, false);
        ((TextView) row.findViewById(R.id.rowName)).setText(nameOf(items.get(position)));
        return row;
    }

    /**
     * The item with this id, or null when there is none.
     */
    public T getItemById(int id) {
        for (T item : items) {
            // When ids repeat, the first match wins; several header rows sharing one dummy id is
            // such a case.
            if (idOf(item) == id) {
                return item;
            }
        }
        return null;
    }

    ArrayList<Integer> checkedIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (T item : checkedItems()) {
            ids.add(idOf(item));
        }
        return ids;
    }

    ArrayList<String> checkedNames() {
        ArrayList<String> names = new ArrayList<>();
        for (T item : checkedItems()) {
            names.add(nameOf(item));
        }
        return names;
    }

    private ArrayList<T> checkedItems() {
        ArrayList<T> checked = new ArrayList<>();
        SparseBooleanArray ticks = listView == null ? null : listView.getCheckedItemPositions();
        for (int i = 0; ticks != null && i < items.size(); i++) {
            // Positions never ticked read as false. isEnabled drops rows a subclass disables even
            // if ListView marked them: ticks at 0 and 2 with row 0 disabled yield only item 2.
            if (ticks.get(i) && isEnabled(i)) {
                checked.add(items.get(i));
            }
        }
        return checked;
    }
}
