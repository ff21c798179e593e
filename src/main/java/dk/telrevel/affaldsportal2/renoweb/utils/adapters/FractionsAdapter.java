/*
 * An ArrayAdapter over the given fractions that changes only the row text: the base class inflates
 * or reuses the row, then getView puts the fraction's name in it.
 */
package dk.telrevel.affaldsportal2.renoweb.utils.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.renoweb.pojos.FractionsTypes;

import java.util.ArrayList;

/**
 * One row per fraction, showing its name.
 */
public class FractionsAdapter extends ArrayAdapter<FractionsTypes.List> {

    public FractionsAdapter(Context context, ArrayList<FractionsTypes.List> fractions) {
        super(context, R.layout.custom_simple_list_item, fractions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No text view id is passed to super, so this cast holds only while the root of
        // custom_simple_list_item is a TextView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
