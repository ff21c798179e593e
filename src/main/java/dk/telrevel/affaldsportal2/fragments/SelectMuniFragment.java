/*
 * First step of address setup. It loads all municipalities into a spinner and, when the user picks
 * one, stores that municipality and a service built for it in App, then opens the road step. The
 * spinner's first entry is a prompt string, so spinner positions run one ahead of the received
 * array. A failed load shows a dialog whose button repeats the same request. The extra-address
 * flag only changes the title here and is passed on to the road step.
 */
package dk.telrevel.affaldsportal2.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.renoweb.pojos.Municipalities;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectMuniFragment extends Fragment {
    private static final String ARG_EXTRA_ADDRESS = "new address";
    private ArrayList<String> _muniNames;
    private ArrayAdapter<String> _spinner_adapter;
	private Municipalities.List[] _receivedMuniList;
	private boolean 		_extraAddressSetup;

	private ProgressBar _progressIndicator;
    public static SelectMuniFragment newInstance(boolean _extraAddressSetup) {
    	SelectMuniFragment fragment = new SelectMuniFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_EXTRA_ADDRESS, _extraAddressSetup);
        fragment.setArguments(args);
        return fragment;
    }
    public SelectMuniFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	_extraAddressSetup = getArguments().getBoolean(ARG_EXTRA_ADDRESS);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
	    View v = inflater.inflate(R.layout.fragment_select_muni, container, false);
	    // The title is replaced only when the screen is used to add a further address.
	    if (_extraAddressSetup) {
			((TextView) v.findViewById(R.id.welcomeTitle)).setText(getResources().getString(R.string.add_address));
		}
	    _muniNames = new ArrayList<String>();
	    Spinner sp = (Spinner)v.findViewById(R.id.spinner);

	    _spinner_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, _muniNames);
	    _spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp.setAdapter(_spinner_adapter);
	    sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            // Position 0 is the prompt, so selecting it does nothing. This also covers the
	            // selection the spinner reports on its own when it is first filled, which lands on
	            // the prompt, so loading never navigates by itself.
	            if (position != 0) { // sig er vi har valgt en kommune
					// The array index is the position minus one; for example, spinner position 3
					// picks _receivedMuniList[2].
					App.setup_chosen_municipality = _receivedMuniList[position-1]; // -1 pga placeholder
					// The road and house steps read both the municipality and this service from
					// App, so both must be set before the next fragment runs.
					App.setup_muni_service = App.createMunicipalityService(App.setup_chosen_municipality);
					Log.i(App.TAG, "selected **"+App.setup_chosen_municipality.getMunicipalityname());
					SelectRoadFragment srf = SelectRoadFragment.newInstance(_extraAddressSetup);

            		FragmentTransaction ft = getFragmentManager().beginTransaction();
            		ft.replace(R.id.fragment_container, srf);
					// An unnamed back stack entry lets Back return to this spinner.
					ft.addToBackStack(null);
					ft.commit();
	            }
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {

	        }
	    });

    	_progressIndicator = (ProgressBar)v.findViewById(R.id.progressBarMunicipality);
    	_progressIndicator.setVisibility(View.VISIBLE);

		getDataFromWWW(v);

	    return v;
    }

	private void getDataFromWWW(final View v) {
		App.get_rwService().getAllMunicipalities("YOUR_MUNICIPALITIES_API_KEY", new Callback<Municipalities>() {
			@Override
			public void success(Municipalities list, Response response) {
				_receivedMuniList = list.getList();
				// Shared through App so that the house step can find a municipality by the code
				// stamped on an address.
				App.receivedMuniList = _receivedMuniList;

                // The prompt is added before any names, which is what makes spinner position minus
                // one line up with the array index.
                _muniNames.add(App.getInstance().getResources().getString(R.string.select_municipality));
                for (int i = 0; i < list.getList().length; i++) {
                        _muniNames.add(list.getList()[i].getMunicipalityname());
                    }

					_progressIndicator.setVisibility(View.GONE);
                    _spinner_adapter.notifyDataSetChanged();
			}
			@Override
			public void failure(RetrofitError error) {
                    // There is no retry limit: each press of the positive button calls
                    // getDataFromWWW again with the same view, and the progress bar stays visible
                    // in the meantime.
                    new AlertDialog.Builder(v.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("Har du Internet?")
                            .setMessage("Affaldsportal kræver internetadgang for at virke.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
									getDataFromWWW(v);
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		});
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
