/*
 * Lists collector remarks in a vertical RecyclerView headed by the current address's presentation
 * string. It offers Close, which clears the back stack back to the main screen, and Continue,
 * which moves on to fraction selection. The remark list is handed in through newInstance and kept
 * in a plain field, not in the argument bundle. A fragment re-created through the empty
 * constructor therefore starts with that field null.
 */
package dk.telrevel.affaldsportal2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragments.FragmentSelectFraction;
import dk.telrevel.affaldsportal2.renoweb.pojos.CollectorRemark;
import dk.telrevel.affaldsportal2.renoweb.utils.adapters.CollectorRemarkRecyclerAdapter;

import java.util.List;

public class CollectorRemarkFragment extends Fragment {

    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRemarkRecyclerView;
    private CollectorRemarkRecyclerAdapter mCollectorRemarkRecyclerAdapter;
    private List<CollectorRemark> mListRemarks;
    private View mFragment;

    public CollectorRemarkFragment() {
    }
    /**
     * Stores the caller's list reference directly; the adapter is built from it in onCreateView.
     */
    public static CollectorRemarkFragment newInstance(List<CollectorRemark> listRemarks)
    {
        CollectorRemarkFragment fragment = new CollectorRemarkFragment();
        fragment.mListRemarks = listRemarks;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFragment = inflater.inflate(R.layout.fragment_collector_remark, container, false);
        mLinearLayoutManager = new LinearLayoutManager(mFragment.getContext());
        mRemarkRecyclerView = mFragment.findViewById(R.id.remarkRecyclerView);
        mRemarkRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter is built from the list passed to newInstance, so that list must be set
        // before the view is created.
        mCollectorRemarkRecyclerAdapter = new CollectorRemarkRecyclerAdapter(mListRemarks);
        mRemarkRecyclerView.setAdapter(mCollectorRemarkRecyclerAdapter);

        TextView textViewAddress = mFragment.findViewById(R.id.textViewAddress);
        // Requires App to have a current address; the header shows that address's presentation
        // string.
        textViewAddress.setText(App.get_current_address().getPresentationString());

        Button btnClose = mFragment.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close the fragmentreport and go together back to the mainscreen.
                ((MainActivity) getActivity()).cleanBackstackAndNavigateToMain();
            }
        });

        Button btnContinue = mFragment.findViewById(R.id.btnConineu);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the container with a new FragmentSelectFraction and pushes the
                // transaction under that name, so Back returns to these remarks.
                getFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        new FragmentSelectFraction()).addToBackStack("FragmentSelectFraction").commit();
            }
        });

        return mFragment;
    }
}
