/*
 * Puts complaint types into the shared checkable list, with each type's id as the row id and its
 * name as the row text. The two public getters return the ticked ids and names in row order.
 */
package dk.telrevel.affaldsportal2.renoweb.utils.adapters;

import android.content.Context;

import dk.telrevel.affaldsportal2.renoweb.pojos.ComplaintTypes;

import java.util.ArrayList;

/**
 * Complaint types with a tick each; the report sends the ticked ids.
 */
public class ComplaintsAdapter extends CheckableItemsAdapter<ComplaintTypes.List> {

    public ComplaintsAdapter(Context context) {
        super(context);
    }

    @Override
    int idOf(ComplaintTypes.List item) {
        return item.getId();
    }

    @Override
    String nameOf(ComplaintTypes.List item) {
        return item.getName();
    }

    public ArrayList<Integer> getAllCheckedComplaintItems() {
        return checkedIds();
    }

    public ArrayList<String> getAllCheckedComplaintItemsName() {
        return checkedNames();
    }
}
