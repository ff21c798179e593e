/*
 * Feeds a RecyclerView with one text row per module name. Each holder gets one click listener when
 * it is created, and that listener passes the row's current adapter position to the callbacks.
 * selectPosition records which row is drawn as selected and rebinds all rows. The module list is
 * kept by reference, so changes made to it elsewhere appear only after a notify call.
 */
package dk.telrevel.affaldsportal2.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.renoweb.pojos.Moduleconfig;

import java.util.List;

/**
 * Drawer rows, one per module name. A tap reports the row's position to the callbacks; the
 * selected row is highlighted.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.RowHolder> {

    private final List<Moduleconfig> modules;
    private NavigationDrawerCallbacks callbacks;
    /**
     * -1 matches no position, so no row is highlighted until selectPosition is called.
     */
    private int selectedPosition = -1;

    public NavigationDrawerAdapter(List<Moduleconfig> modules) {
        this.modules = modules;
    }

    public void setNavigationDrawerCallbacks(NavigationDrawerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void selectPosition(int position) {
        selectedPosition = position;
        // Rebinds every row, so the old selection loses its highlight and the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RowHolder holder = new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    // The position is read at click time, not when the holder is created, because
                    // a recycled holder is rebound to other positions.
                    callbacks.onNavigationDrawerItemSelected(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.name.setText(modules.get(position).getNavn());
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;

        RowHolder(View row) {
            super(row);
            // The root view of the row layout is the TextView itself, and this cast depends on
            // that.
            name = (TextView) row;
        }
    }
}
