/*
 * Binds each CollectorRemark to a row with two texts. The title joins the date with the module
 * name. The body lists the names of the complaint points, then the names of the equipment, one per
 * line. A null module or a null list is skipped instead of shown, and a null remarks list counts
 * as zero rows.
 */
package dk.telrevel.affaldsportal2.renoweb.utils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.renoweb.pojos.CollectorRemark;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per collector remark: its date and module, then the complaint points and the
 * equipment it concerns.
 */
public class CollectorRemarkRecyclerAdapter extends RecyclerView.Adapter<CollectorRemarkRecyclerAdapter.RemarkHolder> {

    private final List<CollectorRemark> remarks;

    public CollectorRemarkRecyclerAdapter(List<CollectorRemark> remarks) {
        this.remarks = remarks;
    }

    @Override
    public RemarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RemarkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.collector_remark_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RemarkHolder holder, int position) {
        CollectorRemark remark = remarks.get(position);
        // With a module the title reads date, " - ", module name; without a module only the date
        // shows.
        String module = remark.getModul() != null ? " - " + remark.getModul().getName() : "";
        holder.title.setText(remark.getDato() + module);

        // Two complaint points and one piece of equipment give three lines, with the complaints
        // first.
        ArrayList<String> lines = new ArrayList<>();
        if (remark.getKlagepunkterlist() != null) {
            for (CollectorRemark.ComplainType complaint : remark.getKlagepunkterlist()) {
                lines.add(complaint.getName());
            }
        }
        if (remark.getMateriel() != null) {
            for (CollectorRemark.Equipment equipment : remark.getMateriel()) {
                lines.add(equipment.getNavn());
            }
        }
        // When both lists are absent the join gives an empty string, which also clears text left
        // over from a recycled row.
        holder.text.setText(android.text.TextUtils.join("\n", lines));
    }

    @Override
    public int getItemCount() {
        return remarks == null ? 0 : remarks.size();
    }

    static class RemarkHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;

        RemarkHolder(View row) {
            super(row);
            title = row.findViewById(R.id.remarkTitle);
            text = row.findViewById(R.id.remarkText);
        }
    }
}
