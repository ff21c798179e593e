/*
 * Adds header rows to the checkable list by inserting Containers entries that carry the dummy id
 * and a title. Every decision about view type, layout and enabled state goes through isHeader,
 * which compares the row's id with that constant. The ticked getters therefore leave headers out.
 */
package dk.telrevel.affaldsportal2.renoweb.utils.adapters;

import android.content.Context;

import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.renoweb.ConstantValues;
import dk.telrevel.affaldsportal2.renoweb.pojos.Containers;

import java.util.ArrayList;

/**
 * Containers with a tick each, optionally split by header rows. A header is a row whose id is
 * ConstantValues.HEADER_ROW_DUMMY_ID; it cannot be ticked.
 */
public class MaterialsAdapter extends CheckableItemsAdapter<Containers.List> {

    public MaterialsAdapter(Context context) {
        super(context);
    }

    public void addHeaderItem(String title) {
        Containers.List header = new Containers.List();
        header.setId(ConstantValues.HEADER_ROW_DUMMY_ID);
        header.setName(title);
        addItem(header);
    }

    @Override
    int idOf(Containers.List item) {
        return item.getId();
    }

    @Override
    String nameOf(Containers.List item) {
        return item.getName();
    }

    private boolean isHeader(int position) {
        // A real container whose id equals the dummy id would also be treated as a header.
        return getItem(position).getId() == ConstantValues.HEADER_ROW_DUMMY_ID;
    }

    @Override
    int rowLayout(int position) {
        return isHeader(position) ? R.layout.header_row : super.rowLayout(position);
    }

    @Override
    public int getViewTypeCount() {
        // There are two types, 0 for containers and 1 for headers, so ListView recycles a header
        // view only into another header row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, so header rows ignore taps.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    public ArrayList<Integer> getAllCheckedEquipments() {
        return checkedIds();
    }

    public ArrayList<String> getAllCheckedEquipmentsNames() {
        return checkedNames();
    }
}
