/*
 * Lists the house addresses on the road chosen in the previous step and, on a tap, records the
 * chosen address in shared App state and moves on. When the view is created it asks the
 * municipality service for the addresses of App.setup_chosen_road, stamps each with the chosen
 * municipality's code and fills the list from them. A tap either continues initial setup with the
 * contact info screen or, when the fragment was made for an extra address, adds the address to the
 * user's addresses and returns to the address screen. Either way, a statistics request is then
 * sent and its result is ignored.
 */
package dk.telrevel.affaldsportal2.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.renoweb.pojos.Addresses;
import dk.telrevel.affaldsportal2.renoweb.pojos.Municipalities;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectHouseFragment extends Fragment {
    /**
     * The municipality and road fragments use the same key string, so the flag travels unchanged
     * down the whole setup chain.
     */
    private static final String ARG_EXTRA_ADDRESS = "new address";
    private ArrayList<String> _addressNames;
    private ArrayAdapter<String> _addressAdapter;
	/**
	 * Only set when the address request succeeds. List positions index into it because the names
	 * are added from it in the same order.
	 */
	private Addresses.List[]   _receivedAddresses;
    private boolean _extraAddressSetup;

    private ProgressBar _progressIndicator;
    /**
     * The flag goes into the arguments rather than a field so that onCreate can read it back after
     * the fragment is re-created.
     */
    public static SelectHouseFragment newInstance(boolean _extraAddressSetup) {
    	SelectHouseFragment fragment = new SelectHouseFragment();
        Bundle args = new Bundle();
        args.putBoolean(SelectHouseFragment.ARG_EXTRA_ADDRESS, _extraAddressSetup);
        fragment.setArguments(args);

        return fragment;
    }

    public SelectHouseFragment() {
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
	    View v = inflater.inflate(R.layout.fragment_select_housenumber, container, false);
	    _addressNames = new ArrayList<String>();
	    ListView lv = (ListView)v.findViewById(R.id.addresslistView);
		// The adapter wraps _addressNames itself, so adding names and then calling
		// notifyDataSetChanged updates the list.
		_addressAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_simple_list_item, _addressNames);
		lv.setAdapter(_addressAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap position maps straight to _receivedAddresses. Before the response arrives
				// the list is empty, so there is nothing to tap.
				App.setup_chosen_address = _receivedAddresses[position];
                Addresses.List addr = _receivedAddresses[position];
				Log.i(App.TAG, "chose road: "+App.setup_chosen_road.getName()+
						" add id: "+App.setup_chosen_address.getMunicipalityId());

				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                if (!_extraAddressSetup) {
					Log.v(App.TAG, "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% ");
					// Looks for the municipality whose code equals the address's municipality id,
					// which the success callback below stamped from the chosen municipality. If
					// nothing matches, the current municipality and service are left as they were.
					for (int i = 0; i < App.receivedMuniList.length; i++) {
						Municipalities.List m = App.receivedMuniList[i];
						if (m.getMunicipalitycode() == App.setup_chosen_address.getMunicipalityId()) {
							App.set_current_municipality(m);
							App.set_current_muni_service(App.createMunicipalityService(m));

							break;
						}
					}
					ContactInfoFragment cif = ContactInfoFragment.newInstance(ContactInfoFragment.CONTACT_FUNCTION_INITIAL_SETUP);
					// The back stack entry is named so that the extra-address branch can later pop
					// back to it by name.
					fragmentTransaction.addToBackStack(App.ADDRESS_FRAGMENT_NAME);
					fragmentTransaction.replace(R.id.fragment_container, cif);
					fragmentTransaction.commit();

				} else {
	                FragmentManager fm = getFragmentManager();
	                fragmentTransaction = fm.beginTransaction();
					App.addAdressToUserAddresses(App.setup_chosen_address);

					AddressFragment af = AddressFragment.newInstance();
					// Pops every entry up to and including the one named ADDRESS_FRAGMENT_NAME,
					// then pushes the address screen under that same name. This keeps repeated
					// address additions from piling up screens.
					fm.popBackStack(App.ADDRESS_FRAGMENT_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					fragmentTransaction.addToBackStack(App.ADDRESS_FRAGMENT_NAME);
					fragmentTransaction.replace(R.id.fragment_container, af);
					fragmentTransaction.commit();
				}
				// The SDK level and release name build the device description; for example,
				// release 10 with API 29 gives "Android 10. API 29".
				int androidOS = Build.VERSION.SDK_INT;
				String androidRelease = Build.VERSION.RELEASE;

				// Sends the tapped address id as text together with the fixed value 1. Both
				// callbacks are empty, so the user never sees whether the send succeeded.
				App.setup_muni_service.sendAddressStuffToBackendForStatistics(
						App.setup_chosen_municipality.getMunicipalitycode(),					App.setup_chosen_municipality.getWebserviceapikey(),
						""+addr.getId(),
						"Android "+androidRelease+". API "+androidOS,
						1, new Callback<Addresses>() {
							@Override
							public void success(Addresses addresses, Response response) {

							}

							@Override
							public void failure(RetrofitError error) {

							}
						});
			}
		});
	    _progressIndicator = (ProgressBar)v.findViewById(R.id.progressBarAddress);
	    _progressIndicator.setVisibility(View.VISIBLE);

		App.setup_muni_service.getAddresses(
	    		App.setup_chosen_municipality.getMunicipalitycode(),
	    		App.setup_chosen_municipality.getWebserviceapikey(),
	    		App.setup_chosen_road.getId(),
				App.setup_chosen_municipality.getHandleaddresseswithmateriel(),
		new Callback<Addresses>() {
            @Override
            public void success(Addresses addresses, Response response) {
				// The municipality id is stamped on each address here because the tap handler
				// later matches it against App.receivedMuniList.
				_receivedAddresses	= addresses.getList();

				for (int i=0;i<addresses.getList().length;i++) {
		    		addresses.getList()[i].setMunicipalityId(App.setup_chosen_municipality.getMunicipalitycode());
					_addressNames.add(addresses.getList()[i].getPresentationString());
		    	}
				_progressIndicator.setVisibility(View.GONE);
	    		_addressAdapter.notifyDataSetChanged();
            }
            @Override
            public void failure(RetrofitError retrofitError) {
				// On failure the list stays empty and only a toast is shown; nothing retries the
				// request.
				_progressIndicator.setVisibility(View.GONE);
				Toast.makeText(v.getContext(), "Der opstod desværre en fejl. Prøv venligst igen.", Toast.LENGTH_LONG).show();
            }
        });

	    return v;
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
