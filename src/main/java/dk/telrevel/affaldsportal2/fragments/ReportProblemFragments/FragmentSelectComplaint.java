/*
 * Shows the complaint types for the fraction chosen earlier in the report flow and lets the user
 * tick one or more before going on to the comment and photo step. It listens to the activity-wide
 * SharedViewModel: each module id it receives triggers a request to the municipality service, and
 * the sorted result becomes a fresh adapter for the multi-choice list. The Next handler reads the
 * ticks back from that adapter and writes the ids into the shared App.report_to_send as a comma
 * list. It then stores the ids, names and full list in the view model and pushes
 * FragmentCommetPhoto onto the back stack.
 */
package dk.telrevel.affaldsportal2.fragments.ReportProblemFragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.renoweb.pojos.ComplaintTypes;
import dk.telrevel.affaldsportal2.renoweb.utils.adapters.ComplaintsAdapter;
import dk.telrevel.affaldsportal2.viewmodel.SharedViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentSelectComplaint extends Fragment{

    private ListView _selectComplaintTypeList;
    /**
     * Sorted array from the latest successful response, replaced on each load.
     */
    private ComplaintTypes.List[] _receivedComplaintTypes ;
    /**
     * Copy of that sorted list, given to the adapter and later to the view model; it is null only
     * before the first load, and Next cannot pass the adapter check until then.
     */
    private ArrayList<ComplaintTypes.List> _toUseComplaintsTypes;
    private SharedViewModel viewModel;
    private ProgressBar progressBar;
    private TextView tvHeader;

    /**
     * Read each time the view is created, from the current municipality, and sent with every
     * complaint request.
     */
    private int muni_code;
    private String muni_api_key;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_c,container,false);

            muni_code = App.get_current_municipality().getMunicipalitycode();
            muni_api_key = App.get_current_municipality().getWebserviceapikey();

        Button nextBtn = view.findViewById(R.id.btnNext);
        progressBar = view.findViewById(R.id.RepportProgressBarA);

        nextBtn.setOnClickListener(onClickNext);
        tvHeader = view.findViewById(R.id.tvTitle);
        _selectComplaintTypeList= view.findViewById(R.id.selectComplainTypesList);
        // Multi-choice lets several complaint types be ticked; the adapter reports them when Next
        // is pressed.
        _selectComplaintTypeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so this is the same instance the fraction and material screens
        // write to.
        viewModel = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);

        Log.d(App.TAG, "onCreateView: modul id is = " + String.valueOf(viewModel.getModulId().getValue()));
        Log.d(App.TAG, "onCreateView: posision id is = " + String.valueOf(viewModel.getPosId().getValue()));

        // The list follows the chosen fraction: it loads when modulId, set after posId, has a
        // value, at once when the fraction was chosen before this fragment, and again whenever
        // another is chosen beside it (ReportDeviation).
        viewModel.getModulId().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer modulId) {
                // posId is unboxed to an int, so it must hold a value whenever modulId changes;
                // FragmentSelectFraction sets it just before modulId.
                getComplaintsTypes(viewModel.getPosId().getValue(), modulId);
            }
        });

        // This observer only logs.
        viewModel.getPosId().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                Log.d(App.TAG, "onChanged: " + integer);
            }
        });
    }

    private View.OnClickListener onClickNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ComplaintsAdapter adapter = (ComplaintsAdapter) _selectComplaintTypeList.getAdapter();
            // Before the list has come there is nothing to choose.
            if (adapter == null) {
                return;
            }
            ArrayList<Integer> selectedItemsIdList = adapter.getAllCheckedComplaintItems();
            ArrayList<String> selectedItemsNameList = adapter.getAllCheckedComplaintItemsName();


            if (selectedItemsIdList.size() == 0) {
                Toast.makeText(getActivity().getApplicationContext(), "Du skal vælge mindst et klagepunkt.", Toast.LENGTH_LONG).show();
            } else {

                // For ticked ids 3 and 7 the adapter gives [3, 7], which is stored as "3,7".
                App.report_to_send.setProblemtypeids(joinList(selectedItemsIdList, ","));
                Log.d(App.TAG, "onClick: " + selectedItemsNameList.toString());

                viewModel.setArraySelectedComplaintIds(selectedItemsIdList);
                // The whole loaded list, not only the ticked entries, is handed on.
                viewModel.setComplainList(_toUseComplaintsTypes);

                viewModel.setArraySelectedComplaintNames(selectedItemsNameList);

                FragmentCommetPhoto fragmentD = new FragmentCommetPhoto();
                // The step goes on the back stack, so Back returns here; the view is then created
                // again, the modulId observer reloads the list, and earlier ticks are gone.
                replaceFragmentWithAnimation(fragmentD);
                Log.d(App.TAG, "onBtnClick: Moing to fragment D");
            }
        }
    };



    /**
     * Stores the module id on the shared report, then asks the service for the complaint types of
     * this fraction and module; the result replaces whatever list is shown.
     */
    private void getComplaintsTypes(int selectedFractionId, int selectedfractionModuleId) {

        Log.v(App.TAG, "SELECTED  FRACTION " + selectedFractionId);
        App.report_to_send.set_moduleid(selectedfractionModuleId);

        App.get_current_muni_service().getComplaints(muni_code,
                muni_api_key,
                selectedFractionId,
                selectedfractionModuleId,
                2,
                new Callback<ComplaintTypes>() {
                    @Override
                    public void success(ComplaintTypes complaintTypes, Response response) {

                        // The header is shown only once data has come; after a failure it keeps
                        // its current visibility.
                        progressBar.setVisibility(View.GONE);
                        tvHeader.setVisibility(View.VISIBLE);

                        _toUseComplaintsTypes = new ArrayList<>();

                        _receivedComplaintTypes = complaintTypes.getList();
                        // Sorts in place by the element type's natural order, so
                        // ComplaintTypes.List must be Comparable or this throws
                        // ClassCastException.
                        Arrays.sort(_receivedComplaintTypes);

                        for (ComplaintTypes.List complaintType : _receivedComplaintTypes) {
                            Log.v(App.TAG, "SUCCESS RECEIVED COMPLAIN TYPES j " + complaintType.getName());
                            _toUseComplaintsTypes.add(complaintType);
                        }

                        // A new adapter is built on each load, so ticks from a previous fraction
                        // are not carried over.
                        ComplaintsAdapter complaintsAdapter = new ComplaintsAdapter(getActivity());

                        for (ComplaintTypes.List complaintType : _toUseComplaintsTypes){
                            complaintsAdapter.addItem(complaintType);
                        }

                        _selectComplaintTypeList.setAdapter(complaintsAdapter);

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Only the spinner changes here; any adapter set by an earlier load stays
                        // in the list.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(progressBar.getContext(), "Der opstod desværre en fejl. Prøv venligst igen.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    // Turns "[1, 2, 3]" into "1<delim>2<delim>3"
    public static String joinList(List<?> list, String delim) {
        // toString gives "[3, 7]" and the comma swap leaves it unchanged for delim ","; the
        // character class then removes every '[', ']', '.', '+' and whitespace, which yields
        // "3,7". Those characters are stripped from delim and from the elements as well.
        String sb = list.toString()
                .replaceAll(",", delim)
                .replaceAll("[\\[.\\].\\s+]", "");
        return sb;
    }
    /**
     * Replaces the fragment in fragment_container, with slide animations both forward and on Back,
     * and records the step on the back stack under this class's name.
     */
    private void replaceFragmentWithAnimation(Fragment fragment){

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack("FragmentSelectComplaint");
        fragmentTransaction.commit();

    }
}
