/*
 * Opens the report flow by starting a fresh report for the current municipality and address. It
 * fetches the equipment on that address, then the municipality's fractions, and lists the
 * fractions for the user to pick. The two requests run in sequence, the second started from the
 * first's success, so the container array is in place before any fraction can be clicked. A click
 * filters those containers by fraction, writes the module id and, for a single match, the
 * equipment id into App.report_to_send, and publishes the choice through the activity-wide
 * SharedViewModel. It then goes to the complaint screen when exactly one container matches, or to
 * the material screen otherwise.
 */
package dk.telrevel.affaldsportal2.fragments.ReportProblemFragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.renoweb.model.Report;
import dk.telrevel.affaldsportal2.renoweb.pojos.Containers;
import dk.telrevel.affaldsportal2.renoweb.pojos.FractionsTypes;
import dk.telrevel.affaldsportal2.renoweb.utils.adapters.FractionsAdapter;
import dk.telrevel.affaldsportal2.viewmodel.SharedViewModel;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentSelectFraction extends Fragment {

    private ListView _fractionsListView;
    /**
     * Raw fraction array from the last response; the list below is what the screen uses.
     */
    private FractionsTypes.List[] _receivedFractions ;
    /**
     * Rebuilt on each fractions response, in the response's order.
     */
    private ArrayList<FractionsTypes.List> _toUseFractions ;
    /**
     * Containers of the chosen fraction, rebuilt on each click and shared through the view model.
     */
    private ArrayList<Containers.List> _toUseMaterials ;
    /**
     * Distinct fraction ids seen among the address's containers, filled by the containers
     * response.
     */
    private ArrayList<Integer> idsForFractionsOnAddress;
    /**
     * Every container on the address from the first request; onFractionSelected filters it by
     * fraction.
     */
    private Containers.List[] containersReceived;
    private SharedViewModel viewModel;
    private ProgressBar progressBar;
    private TextView tvHeader;
    private EditText editText;
    private String muni_api_key;
    private int muni_code;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_a,container,false);

        // This call and the one in onActivityCreated return the same activity-scoped instance.
        viewModel = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);
        _fractionsListView = view.findViewById(R.id.selectFractionListView);

            muni_code = App.get_current_municipality().getMunicipalitycode();
            progressBar = view.findViewById(R.id.RepportProgressBarA);
            muni_api_key = App.get_current_municipality().getWebserviceapikey();
            tvHeader = view.findViewById(R.id.tvTitle);

            // Each time this view is created, a new Report replaces the shared one, so coming back
            // to this screen starts the report over.
            App.report_to_send = new Report();
            App.report_to_send.set_municipalitycode(muni_code);
            App.report_to_send.set_apikey(muni_api_key);

            // Starts the request chain; the spinner stays until the fractions arrive or a request
            // fails.
            getFractionsForAddress();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);
    }

    private void getFractionsForAddress(){

        idsForFractionsOnAddress = new ArrayList<>();
        // The address id is kept on the report; the material screen compares shared equipment
        // against it.
        App.report_to_send.set_addressId(App.get_current_address().getId());

        App.get_current_muni_service().getContainers(muni_code,
                muni_api_key, App.get_current_address().getId(),
                1,
                1,
                new Callback<Containers>()
                {
                    @Override
                    public void success(Containers containers, Response response) {

                        // A screen already left does nothing more.
                        if (getActivity() == null) {
                            return;
                        }
                        containersReceived = containers.getList();
                        int lenght = containersReceived.length;

                        // With no containers there is nothing to report on, so the back stack is
                        // cleared and the user goes to the main screen; the host activity must be
                        // MainActivity for this cast.
                        if(lenght == 0)
                        {
                            Toast.makeText(getActivity().getApplicationContext(), "Der findes ikke materiel på adressen.", Toast.LENGTH_LONG).show();
                            ((MainActivity)getActivity()).cleanBackstackAndNavigateToMain();
                        }
                        else {

                            for (int i = 0; i < lenght; i++) {

                                Log.v(App.TAG, "GET FRACTIONS FOR ADDRESS: " + containersReceived[i].getModule().getName()
                                        + " med id: "
                                        +  containersReceived[i].getFractionid());

                                // contains keeps each fraction id once, so containers with
                                // fractions 5, 5, 8 give [5, 8].
                                if(!idsForFractionsOnAddress.contains(containersReceived[i].getFractionid())) {
                                    idsForFractionsOnAddress.add(containersReceived[i].getFractionid());
                                }
                            }

                            // Runs only after containersReceived is stored, and onFractionSelected
                            // relies on that order.
                            getFractionsForMinucipality();

                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showError();
                    }
                });
    }

    private void getFractionsForMinucipality(){
        App.get_current_muni_service().getFractionsForCurrentMunicipality(muni_code, muni_api_key,
                App.get_current_address().getId(),
                new Callback<FractionsTypes>() {
                    @Override
                    public void success(FractionsTypes fractionsTypes, Response response) {
                        progressBar.setVisibility(View.GONE);
                        tvHeader.setVisibility(View.VISIBLE);

                        _receivedFractions = fractionsTypes.getList();

                        _toUseFractions = new ArrayList<>();

                        for (int i = 0, l = fractionsTypes.getList().length; i < l ; i++) {
                            _toUseFractions.add(fractionsTypes.getList()[i]);
                        }

                        // The position indexes _toUseFractions, which is the same list in the same
                        // order given to the adapter below.
                        _fractionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                                // commit only schedules the navigation, so the ids below are set
                                // before the next screen starts observing them.
                                onFractionSelected(_toUseFractions.get(position).getId(), _toUseFractions.get(position).getModuleid());

                                int fractionId = _toUseFractions.get(position).getId();
                                int moduleId = _toUseFractions.get(position).getModuleid();

                                // posId goes in before modulId because FragmentSelectComplaint
                                // loads its list when modulId changes and reads posId at that
                                // moment.
                                viewModel.setPosId(_toUseFractions.get(position).getId());


                                viewModel.setModulId(_toUseFractions.get(position).getModuleid());

                                Log.d(App.TAG, "onItemClick on fragment list: " + "getID = " + fractionId + ", getModulID = " + moduleId);

                            }
                        });

                        // A response that arrives after the screen was left stops here, before an
                        // adapter is built without an activity.
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        FractionsAdapter fractionsAdapter = new FractionsAdapter(activity, _toUseFractions);

                        _fractionsListView.setAdapter(fractionsAdapter);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.v(App.TAG, "ERROR: ");
                        showError();
                    }
                });
    }

    /**
     * A request failed: the spinner stops and the user is told.
     */
    private void showError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(progressBar.getContext(), "Der opstod desværre en fejl. Prøv venligst igen.", Toast.LENGTH_LONG).show();
    }

    /**
     * Finds the containers of the chosen fraction and routes by their count, always storing the
     * module id on the report first. For example, with containers 11 and 12 in fraction 5 and 13
     * in fraction 8, choosing 8 gives one match, so materielids becomes "13" and the complaint
     * screen opens. Choosing 5 gives two matches and opens the material screen.
     */
    private void onFractionSelected(int selectedFractionId , int selectedFractionModuleId)
    {
        Log.v(App.TAG, "SELECTED  FRACTION " + selectedFractionId);

        App.report_to_send.set_moduleid(selectedFractionModuleId);
        _toUseMaterials = new ArrayList<>();

        for(Containers.List container : containersReceived) {

            if (container.getFractionid() == selectedFractionId) {
                _toUseMaterials.add(container);
                Log.v(App.TAG, "Equipment: " + container.getName() + " id: " + container.getId());
            }
            // Called on every pass with the same list object, so after the loop the view model
            // holds all matches. containersReceived is never empty here, because an empty response
            // leaves the screen before any click listener is set.
            viewModel.setMatList(_toUseMaterials);
        }

        // A single equipment needs no choice, so go straight to the complaint list
        if(_toUseMaterials.size() == 1){
            String equipmentName = _toUseMaterials.get(0).getName();
            int equipmentId = _toUseMaterials.get(0).getId();

            Log.v(App.TAG, "One equipemnt in list:  " + equipmentName +", id: " + equipmentId);

            // The single id goes straight into the report, so no selection screen is needed.
            App.report_to_send.set_materielids(String.valueOf(equipmentId));

            ArrayList<String> singleChoiceNameArrayList = new ArrayList<>();
            singleChoiceNameArrayList.add(equipmentName);

            // The name is wrapped in a list, matching what the material screen stores for several
            // picks.
            viewModel.setArraySelectedContainerNames(singleChoiceNameArrayList);

            FragmentSelectComplaint fragmentC = new FragmentSelectComplaint();

            replaceFragmentWithAnimation(fragmentC);

            Log.d(App.TAG, "onFractionSelected: Moing to fragment Select Complain");

        } else {

            // Zero matches also land here, which leaves the material screen with an empty list;
            // the material screen builds its list when it receives this fraction id.
            viewModel.setFractionId(selectedFractionId);

            Fragment fragmentB = new FragmentSelectMaterial();
            replaceFragmentWithAnimation(fragmentB);
            Log.d(App.TAG, "onFractionSelected: Moving to fragment Select Material");

        }
    }

    /**
     * Uses the same transaction as the other report screens, with the back stack entry named after
     * this class.
     */
    public void replaceFragmentWithAnimation(Fragment fragment){
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack("FragmentSelectFraction");
        fragmentTransaction.commit();
    }
}
