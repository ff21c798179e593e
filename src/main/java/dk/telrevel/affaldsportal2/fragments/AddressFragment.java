/*
 * Shows the user's saved addresses from App's shared address list in a list view. A tap makes the
 * tapped address current if its municipality is still in App's municipality list. In that case it
 * sets the current address, municipality and service, then returns to the main screen. Otherwise
 * it deletes the address and either falls back to the first remaining address or opens
 * municipality selection. A long press asks before deleting. The names list behind the adapter
 * mirrors App.get_user_addresses() row for row, and both the tap handler and deletion depend on
 * the positions matching. Half a second after the view is built, a delayed task checks the current
 * address's row.
 */
package dk.telrevel.affaldsportal2.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.renoweb.pojos.Addresses;
import dk.telrevel.affaldsportal2.renoweb.pojos.Municipalities;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AddressFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; every dialog builder takes its context from it, so
     * dialogs can only be shown after onCreateView has run.
     */
    private View fragmentView;
    private ArrayAdapter<String> _addressAdapter;
    /**
     * Presentation strings in the same order as App.get_user_addresses(); the ArrayAdapter keeps
     * this list as its backing data, so removing from it and notifying the adapter updates the
     * rows.
     */
    private ArrayList<String> _addressNames;
    /**
     * Starts at 0, so the first row is checked when no saved address has the current address's id.
     */
    private int selectedPosition = 0;
    /**
     * Row index written by the tap or long-press handler before deleteAddress or showDeleteAlert
     * reads it; both index _addressNames with it.
     */
    private int selectedForDeletePosition;
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();
    private ListView listView;

    public AddressFragment() {
    }

    public static AddressFragment newInstance() {
        return new AddressFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        App.getAllMunicipalities();

        Log.i(App.TAG, "oncreateview addressfragment");

        fragmentView = inflater.inflate(R.layout.fragment_addresses, container, false);

        Button button = fragmentView.findViewById(R.id.new_address_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewAddress();
            }
        });
        // Must run before the adapter is created below, because the adapter wraps the list this
        // call builds.
        addressNamesFromUserAddresses();
        // The long-press hint is only shown when there is at least one address to remove.
        if (_addressNames.size() > 0) {
            Toast.makeText(getActivity().getApplicationContext(), "Du kan fjerne en adresse ved at holde adressen nede.", Toast.LENGTH_LONG).show();
        }

        listView = fragmentView.findViewById(R.id.saved_addresses_list);

        _addressAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_simple_list_item, _addressNames);
        listView.setAdapter(_addressAdapter);

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row position indexes App's address list directly, which is only
                        // correct while _addressNames keeps the same order.
                        Addresses.List clickedAddress = App.get_user_addresses().get(position);
                        boolean addressAvailable = App.isWantedAddressInMunicipalityList(clickedAddress);
                        Municipalities.List[] all_municipalities = App.receivedMuniList;
                        if(addressAvailable){
                            App.set_current_address(clickedAddress);
                            setNewMunicipality(clickedAddress, all_municipalities);

                        }
                        else{
                            // Unavailable address: its municipality is no longer in the list, so
                            // it is removed and another address is chosen in its place.
                            ArrayList<Addresses.List> adresses = App.get_user_addresses();
                            if(adresses.size() > 0){
                                //Delete the unavailable address
                                selectedForDeletePosition = position;
                                deleteAddress();

                                //set first address as active address
                                if(adresses.size() > 0){
                                    //User has more addresses
                                    Addresses.List firstAddress = adresses.get(0);
                                    App.set_current_address(firstAddress);
                                    setNewMunicipality(firstAddress, all_municipalities);

                                    String message = "Bemærk kommune udgået." + "\n"
                                            +"Ny adresse valgt. Første i din liste.";
                                    showDialog(message);

                                }
                                else{
                                    //user doesn't have any more addresses
                                    createNewAddress();
                                }
                            }
                            else{
                                //user doesn't have any other addresses
                                createNewAddress();
                            }

                        }
                    }

                    // Scans the municipalities linearly for one whose code equals the address's
                    // municipality id. The first match becomes current, gets a freshly built
                    // service and triggers a return to main; with no match nothing changes and no
                    // navigation happens.
                    private void setNewMunicipality(Addresses.List address, Municipalities.List[] all_municipalities) {
                        for(Municipalities.List m : all_municipalities){
                            if(m.getMunicipalitycode() == address.getMunicipalityId()){
                                App.set_current_municipality(m);
                                App.set_current_muni_service(App.createMunicipalityService(m));
                                ((MainActivity)getActivity()).cleanBackstackAndNavigateToMain();
                                break;
                            }
                        }
                    }
                }
        );

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Recorded so that the confirmation dialog and a later deleteAddress both refer to
                // the pressed row.
                selectedForDeletePosition = position;

                showDeleteAlert();
                // Returning true consumes the press, so the item click listener does not also fire
                // and switch addresses.
                return true;
            }
        });

        delayedSelect();

        return fragmentView;
    }

    /**
     * Builds a new list rather than clearing the old one; with no saved addresses the result is
     * empty and the list view shows no rows.
     */
    private void addressNamesFromUserAddresses() {
        _addressNames = new ArrayList<>();
        ArrayList<Addresses.List> addresses = App.get_user_addresses();
        for (Addresses.List address : addresses) {
            _addressNames.add(address.getPresentationString());
        }
    }

    /**
     * Rebuilds the names, then empties and refills the adapter so its rows match App's current
     * address list.
     */
    private void updateListUserSee(){
        addressNamesFromUserAddresses();
        _addressAdapter.clear();
        _addressAdapter.addAll(_addressNames);
        _addressAdapter.notifyDataSetChanged();
    }




    /**
     * Posts to the main looper with a 500 ms delay so the list has rows before one is checked. It
     * finds the first saved address whose id equals the current address's id. If there is no
     * current address or no match, it keeps the previous selectedPosition.
     */
    private void delayedSelect() {
        //Mark the current address in the list once the list has been laid out
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (App.get_current_address() != null) {
                    int amountOfAdressesAvailable = App.get_user_addresses().size();
                    for (int i = 0; i < amountOfAdressesAvailable; i++) {
                        if (App.get_user_addresses().get(i).getId() == App.get_current_address().getId()) {
                            selectedPosition = i;
                            break;
                        }
                    }
                }

                // Single choice mode is needed for setItemChecked to mark exactly one row.
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.requestFocusFromTouch();
                listView.setItemChecked(selectedPosition, true);
                listView.setSelection(selectedPosition);
                Log.v(App.TAG, "SELECTED ADDRESS " + listView.getSelectedItemId());
            }
        }, 500);
        Log.v(App.TAG, "DELAYED SELECTED ADDRESS ");

    }

    private void showDeleteAlert() {
        // With one or zero addresses, deletion is refused with an information dialog, so at least
        // one address always remains.
        if (App.get_user_addresses().size() <= 1) {
             AlertDialog.Builder builder = new AlertDialog.Builder(fragmentView.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setMessage("Du skal tilføje en adresse for at kunne slette den valgte.").setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragmentView.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                // The dialog names the row by its presentation string; confirming with "Ja" runs
                // deleteAddress for selectedForDeletePosition.
                builder.setMessage("Vil du slette " + _addressNames.get(selectedForDeletePosition) + "?").setCancelable(false)
                        .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                deleteAddress();
                            }
                        }) .setNegativeButton("Nej", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        })
                ;


                AlertDialog alert = builder.create();
                alert.show();


        }
    }

    /**
     * Shows a non-cancelable message that can only be closed with its OK button.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentView.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(message).setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Finds the first saved address whose presentation string equals the selected row's name. If
     * it is the current address, it shows a message and returns without changing anything.
     * Otherwise it removes that entry, stores the list back in App and drops the row.
     */
    private void deleteAddress() {
        ArrayList<Addresses.List> adressesUserCanSee = App.get_user_addresses();
        for (Addresses.List a : adressesUserCanSee) {

        if(Objects.equals(a.getPresentationString(), _addressNames.get(selectedForDeletePosition))){
            // Reads the current address's id, so a current address must be set before a delete is
            // attempted.
            if(App.get_current_address().getId() == a.getId()){

                String message = "Du kan ikke slette den adresse du har valgt. Tilføj en ny først.";
                showDialog(message);
                return;
            }

            adressesUserCanSee.remove(a);
            // Leaving the for-each right after remove() is required; continuing the iteration over
            // the modified ArrayList would throw ConcurrentModificationException.
            break;
            }
        }
        App.setUserAddresses(adressesUserCanSee);
        // Removing by position from the adapter's backing list, then notifying, removes the row on
        // screen.
        _addressNames.remove(selectedForDeletePosition);
        _addressAdapter.notifyDataSetChanged();

    }

    /**
     * Opens SelectMuniFragment in the shared container and adds the transaction to the back stack,
     * so Back returns to this address list.
     */
    public void createNewAddress(){
        SelectMuniFragment selectMuniFragment = SelectMuniFragment.newInstance(true);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, selectMuniFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
