/*
 * Second setup step. The user types part of a road name, matching roads from the chosen
 * municipality's service fill a list, and a tap stores the road in App and opens the house step.
 * When the view is created it also looks up a stored privacy policy for the chosen municipality
 * and, if one is found, opens it in its own activity. The search field and the list share the soft
 * keyboard: gaining focus shows it, while scrolling and tapping a road hide it. A road response is
 * dropped unless the text it was requested for still equals the field's current query.
 */
package dk.telrevel.affaldsportal2.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.activities.PrivacyPolicyActivity;
import dk.telrevel.affaldsportal2.controller.privacypolicy.PrivacyPolicyController;
import dk.telrevel.affaldsportal2.controller.privacypolicy.persistencestorage.PolicyMunicipalityDatabase;
import dk.telrevel.affaldsportal2.renoweb.model.privacymodels.pojo.SimplePrivacyModel;
import dk.telrevel.affaldsportal2.renoweb.pojos.Roads;
import dk.telrevel.affaldsportal2.renoweb.privacyservice.CallbackInterface;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectRoadFragment extends Fragment {
	private static final String ARG_EXTRA_ADDRESS = "new address";
	private ArrayList<String> _roadNames;
	private ArrayAdapter<String> _roadAdapter;
	private Roads.List []_receivedRoads;
	private ProgressBar _progressIndicator;
	private boolean _extraAddressSetup;
	private SearchView _searchView;

	public static SelectRoadFragment newInstance(boolean _extraAddressSetup) {
		SelectRoadFragment fragment = new SelectRoadFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_EXTRA_ADDRESS, _extraAddressSetup);
		fragment.setArguments(args);
		return fragment;
	}
	public SelectRoadFragment() {
		// Required empty public constructor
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
		View v = inflater.inflate(R.layout.fragment_select_road, container, false);

		// Show the chosen municipality's stored privacy policy, if there is one
		PolicyMunicipalityDatabase pmd = PolicyMunicipalityDatabase.Companion.getInstance(App.getInstance().getApplicationContext());
		PrivacyPolicyController.GetPolicyFromRoomAsync gPRA =
					new PrivacyPolicyController.GetPolicyFromRoomAsync(pmd.policyMunicipalityDAO(),
							new CallbackInterface() {

								@Override
								public void onSuccess(SimplePrivacyModel policyModel) {
									// A screen already left shows nothing; the policy stays unseen.
									if (policyModel != null && isAdded()) {
										Intent intent = new Intent(SelectRoadFragment.this.getActivity(), PrivacyPolicyActivity.class);
										intent.putExtra("policy", policyModel);
										startActivity(intent);
									}
								}
								@Override
								public void onError(RetrofitError error) {
								}
							}, true, false);
		// The municipality code is turned into a string key for the lookup.
		// App.setup_chosen_municipality must already have been set by the municipality step.
		gPRA.execute("" + App.setup_chosen_municipality.getMunicipalitycode());


		final Button nab_button = (Button)v.findViewById(R.id.new_address_button);

		// The button stays in the layout but is disabled, emptied and gone, so it can never be
		// tapped.
		nab_button.setEnabled(false); // hide button!
		nab_button.setText("");
		nab_button.setVisibility(View.GONE);

		_searchView = (SearchView)v.findViewById(R.id.searchViewRoadName);

		this._progressIndicator = (ProgressBar)v.findViewById(R.id.progressBarRoad);
		// Hidden until the first non-empty search starts a request.
		this._progressIndicator.setVisibility(View.GONE);

		_roadNames = new ArrayList<String>();

		ListView lv = (ListView) v.findViewById(R.id.roadslistView);

		this._roadAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_simple_list_item, this._roadNames);
		lv.setAdapter(_roadAdapter);

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// hide the keyboard while scrolling
				InputMethodManager imm = (InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(_searchView.getWindowToken(), 0);
				}
			}
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, final View view, int itemNumClicked, long id) {
				_searchView.clearFocus();
				// The row index maps to _receivedRoads because each accepted response rebuilds the
				// names from that same array in the same order.
				App.setup_chosen_road = _receivedRoads[itemNumClicked];
				SelectHouseFragment shf = SelectHouseFragment.newInstance(_extraAddressSetup);

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.fragment_container, shf);
				// Back returns to this list, which still shows the last results.
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		((SearchView) v.findViewById(R.id.searchViewRoadName)).setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View searchView, boolean hasFocus) {
				Log.d("SearchView", "hasFocus: " + hasFocus);
				InputMethodManager imm;

				// Only gaining focus shows the keyboard; it is hidden elsewhere, by scrolling or
				// by clearFocus.
				if (hasFocus) {
					imm = (InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(searchView.findFocus(), 0);
					}
				}

			}
		});
		// Tilmeld SearchView
		_searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Clearing focus drops the keyboard. Returning false leaves the default submit
				// handling to the SearchView.
				_searchView.clearFocus();
				return false;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				// An empty query sends nothing and keeps the previous results on screen.
				if (newText.length() > 0) {
					_progressIndicator.setVisibility(View.VISIBLE);
					// Every non-empty change sends its own request, and the list shows the
					// response for the text that is in the field when it arrives.
					App.setup_muni_service.getRoads(
							App.setup_chosen_municipality.getMunicipalitycode(),
							App.setup_chosen_municipality.getWebserviceapikey() ,
							newText,
							new Callback<Roads>() {
								@Override
								public void success(Roads roads, Response response) {
									// Suppose "Ha" and then "Hav" are typed. If the reply for "Ha"
									// arrives while the field holds "Hav", it returns here, and
									// the progress bar stays up for the request still pending.
									if (!newText.contentEquals(_searchView.getQuery())) {
										return;
									}
									_receivedRoads = roads.getList();
									_roadNames.clear();
									for (int i = 0; i < roads.getList().length; i++) {
										_roadNames.add(roads.getList()[i].getName());
									}
									_progressIndicator.setVisibility(View.GONE);
									_roadAdapter.notifyDataSetChanged();
								}
								@Override
								public void failure(RetrofitError error) {
									// A failed request leaves the previous results in the list.
									_progressIndicator.setVisibility(View.GONE);
								}
							});
				}
				// Returning true marks every text change as handled, whether or not a request was
				// sent.
				return true;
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
