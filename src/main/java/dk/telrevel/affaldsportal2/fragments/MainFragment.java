/*
 * Builds the home screen: the chosen address, the municipality logo, the next pickup day for the
 * address's containers, and a list of service messages. onCreateView loads the logo, then either
 * requests containers for the current address or, with no address, swaps in SelectMuniFragment. It
 * also runs PrivacyPolicyController.GetPolicyFromRoomAsync and opens PrivacyPolicyActivity when
 * that returns a policy. The container callback keeps the entries with a parsable next-pickup
 * date, showDatesAndFractions shows the earliest date and every container sharing it, and
 * getDriftInfo then fills the message list. getFractions sets muniCode and wsKey, and getDriftInfo
 * reuses them.
 */
package dk.telrevel.affaldsportal2.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.activities.PrivacyPolicyActivity;
import dk.telrevel.affaldsportal2.controller.privacypolicy.PrivacyPolicyController;
import dk.telrevel.affaldsportal2.controller.privacypolicy.persistencestorage.PolicyMunicipalityDatabase;
import dk.telrevel.affaldsportal2.renoweb.model.ContainerComperator;
import dk.telrevel.affaldsportal2.renoweb.model.privacymodels.pojo.SimplePrivacyModel;
import dk.telrevel.affaldsportal2.renoweb.pojos.Containers;
import dk.telrevel.affaldsportal2.renoweb.pojos.Moduleconfig;
import dk.telrevel.affaldsportal2.renoweb.pojos.ServiceMessages;
import dk.telrevel.affaldsportal2.renoweb.privacyservice.CallbackInterface;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainFragment extends Fragment {
    private ImageView _imageView;
    private TextView _tf_fractions;
    private TextView _tf_BigDay;
    private TextView _tf_BigDayNumber;
    private TextView _tf_Dato;
    /**
     * Comma-joined fraction names of the containers with the earliest date; it keeps its value
     * until onPause resets it.
     */
    String mName_marquee;
    private TextView _tf_address;
    private ListView _infoList;
    public ImageView logoView;
    /**
     * Raw arrays from the last responses; containersArrList keeps only containers whose pickup
     * date parsed.
     */
    public ServiceMessages.List[] receivedServiceMessagesList;
    public Containers.List[] receivedContainerList;
    public ArrayList<Containers.List> containersArrList = new ArrayList<>();
    private Context context;
    public View fragmentView;
    /**
     * Set by getFractions and reused by getDriftInfo; they stay 0 and null if getFractions never
     * ran.
     */
    private int muniCode;
    private String wsKey;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    public MainFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lifts every StrictMode check on the calling thread, the main thread here, so disk or
        // network work done on it is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(App.TAG, "oncreate mainfragment");
        fragmentView = inflater.inflate(R.layout.fragment_main, container, false);

        logoView = fragmentView.findViewById(R.id.logoView);
        getLogo();
        _tf_address = fragmentView.findViewById(R.id.tfAddress);
        // With no address chosen, the label says so and createNewAddress runs instead of
        // getFractions.
        String presentString = App.get_current_address() == null ? "Ingen adresse valgt" : App.get_current_address().getPresentationString();
        _tf_address.setText(presentString);
        if(App.get_current_address() != null){
            getFractions(App.get_current_address().getId());
        }else{
            createNewAddress();
        }
        PolicyMunicipalityDatabase db = PolicyMunicipalityDatabase.Companion.getInstance(App.getInstance().getApplicationContext());
        // App.get_current_municipality() must be non-null here; its code, as a string, is the
        // task's only parameter. onError does nothing, so a failed lookup just shows no policy.
        new PrivacyPolicyController.GetPolicyFromRoomAsync(db.policyMunicipalityDAO(), new CallbackInterface() {
            @Override
            public void onSuccess(SimplePrivacyModel simplePrivacyModel) {
                // A screen already left shows nothing; the policy stays unseen and shows next time.
                if(simplePrivacyModel != null && isAdded()){
                    Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                    intent.putExtra("policy", simplePrivacyModel);
                    startActivity(intent);
                }
            }
            @Override
            public void onError(RetrofitError error) {

            }
        },false, false).execute(String.valueOf( App.get_current_municipality().getMunicipalitycode()));
        return fragmentView;
    }

    /**
     * Puts SelectMuniFragment.newInstance(true) in fragment_container in place of this fragment
     * and adds the change to the back stack, so back returns here.
     */
    protected void createNewAddress() {
        SelectMuniFragment selectMuni = SelectMuniFragment.newInstance(true);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, selectMuni);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Starts the container request and returns at once; the results are handled in the callback.
     */
    protected void getFractions(int addressId) {
        muniCode = App.get_current_municipality().getMunicipalitycode();
        wsKey = App.get_current_municipality().getWebserviceapikey();
        App.get_current_muni_service().getContainers(muniCode, wsKey, addressId, 1, 1, new Callback<Containers>() {
            @Override
            public void success(Containers containers, Response response) {
                receivedContainerList = containers.getList();
                // The fragment outlives its view on the back stack; start from an empty list.
                containersArrList.clear();
                int containerListLength = receivedContainerList.length;
                for(int i = 0; i < containerListLength; i++){
                    // Entries with a null or empty date are skipped, and entries that fail to
                    // parse are logged and skipped, so every entry in containersArrList has a
                    // converted date.
                    String nextPickupDateString = receivedContainerList[i].getNextpickupdate();
                    if(nextPickupDateString != null && !nextPickupDateString.isEmpty()){
                        // The ten characters must read as a two-digit day, two-digit month and
                        // four-digit year separated by dashes; the resulting Date is midnight of
                        // that day in the default time zone.
                        SimpleDateFormat returnDateFormat = new SimpleDateFormat("dd-MM-yyyy");

                        Date returnDate = new Date();

                        try{
                            // The date is the last 10 characters of the string
                            String date = nextPickupDateString.substring(nextPickupDateString.length() -10, nextPickupDateString.length());
                            returnDate = returnDateFormat.parse(date);
                            receivedContainerList[i].setConvertedDate(returnDate);
                            containersArrList.add(receivedContainerList[i]);
                        } catch (ParseException e) {
                            Log.v(App.TAG,"ERROR IN CONVERTING DATE FOR CONTAINERS NEXT PICKUP DATE: " + e.toString());
                        }
                    }
                }
                // Called even when no entry was kept; showDatesAndFractions handles the empty
                // list.
                showDatesAndFractions();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(App.TAG, error.toString());
                // The messages are still fetched when the container request fails.
                getDriftInfo();
            }
        });

        // Set after the request is queued; the Retrofit callback runs later on the main thread, so
        // this view is in place before the callback uses it.
        _tf_fractions = fragmentView.findViewById(R.id.tf_fractions);
        _tf_fractions.setText("...");
    }


    /**
     * Sorts containersArrList with ContainerComperator and takes the first entry's date. It
     * gathers every other entry with a different id and a date exactly equal to that one, to the
     * millisecond, and writes the same views once per gathered container, so the day labels come
     * from the last one and the fraction names build up. It then wires the date tap and fetches
     * messages.
     */
    private void showDatesAndFractions() {
        // Check if there are no dates
        if(containersArrList.size() == 0){
            _tf_fractions.setText("Ingen fundne");
            getDriftInfo();
            return;
        }
        // Dates found sort containers by date
        Collections.sort(containersArrList, new ContainerComperator());
        // The first element in array is the closets date
        Date closetDate = containersArrList.get(0).getConvertedDate();

        // Check if this date is nil
        if(closetDate == null){
            getDriftInfo();
            return;
        }

        // Closest date not nil start looking for other containers with same date
        ArrayList<Containers.List> datesArrList = new ArrayList<>();

        datesArrList.add(containersArrList.get(0));
        for (Containers.List obj : containersArrList){
            // Skips the first entry, already added, and any other entry sharing its id.
            if(obj.getId() != containersArrList.get(0).getId()){
                int comparison = -1;
                // A null date leaves comparison at -1, so that container is never grouped.
                if(obj.getConvertedDate() != null){
                    comparison = obj.getConvertedDate().compareTo(closetDate);
                }

                if(comparison == 0){
                    datesArrList.add(obj);
                }
            }
        }


        for (Containers.List obj : datesArrList){
            // Now we have all (or only one) closest containers
            // Containers in the arrayList are compatible with closestDate
            Calendar calendar = Calendar.getInstance();
            Long millisecondsBetweenDates = obj.getConvertedDate().getTime() - calendar.getTimeInMillis();
            float daysBetween = (millisecondsBetweenDates / (1000f * 60 * 60 * 24));
            DecimalFormat df = new DecimalFormat();
            df.setDecimalSeparatorAlwaysShown(false);
            // Adding 0.0 turns the -0 that ceil gives for today into 0, which formats as "0".
            double daysBetweenDoubleForRounding = Math.ceil(daysBetween) + 0.0;
            String daysBetweenString = String.format("%.0f", daysBetweenDoubleForRounding);


            _tf_BigDay = fragmentView.findViewById(R.id.tf_bigDay);
            _tf_Dato = fragmentView.findViewById(R.id.tf_dato);
            _tf_BigDayNumber = fragmentView.findViewById(R.id.bigDageNumber);

            String dato = obj.getConvertedDateToString();
            // The text must contain a comma. What comes before the first comma becomes the weekday
            // word with only its first letter upper-case; what comes after it, with every space
            // removed, follows "den ". Parts after a second comma are dropped.
            String[] splitedDatoArray = dato.split(",");
            String dateNumber = splitedDatoArray[1];
            dateNumber = dateNumber.replace(" ", "");
            String firstWord = splitedDatoArray[0].substring(0, 1).toUpperCase() + splitedDatoArray[0].substring(1).toLowerCase(); // this will capitalize the first letter

            // if containers pickup day is today or tomorrow show relevant text
            if(daysBetweenString.contentEquals("0")){
                _tf_BigDay.setText("I dag");
            }else if(daysBetweenString.contentEquals("1")){
                _tf_BigDay.setText("I morgen");
            }else{
                _tf_BigDay.setText(firstWord);
            }
            // Set text of the pickup date
            _tf_Dato.setText("den " + dateNumber);
            // Set text for the pickup days
            _tf_BigDayNumber.setText(df.format(Math.ceil((daysBetweenDoubleForRounding == 0 ? 0 : daysBetween))));

            // Collect the fraction names of the closest containers
            if(mName_marquee == null){
                mName_marquee = obj.getModule().getFractionname();
            }else{
                mName_marquee += ", " + obj.getModule().getFractionname();
            }

            _tf_fractions.setText(mName_marquee);

            _tf_fractions.setSelected(true);

            _imageView = fragmentView.findViewById(R.id.imageViewPhotoHolder);
            // The singular circle image is used only when the count is exactly 1; 0 and larger
            // counts use the other.
            if(daysBetweenString.contentEquals("1")){
                _imageView.setImageResource(R.drawable.cirkel_dag);
            }else{
                _imageView.setImageResource(R.drawable.cirkel_dage);
            }
        }


        // Tapping the date area opens, in an InternalWebviewFragment on the back stack, the URL of
        // the first module config whose funktion equals MODULE_FUNCTION_MY_TRASH. If none matches,
        // a freshly made Moduleconfig supplies the URL.
        LinearLayout layout = fragmentView.findViewById(R.id.datoContainer);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Moduleconfig calendarConfig = new Moduleconfig();
                for (Moduleconfig config : App.get_current_municipality().getModuleconfig()) {
                    if (config.getFunktion() == App.MODULE_FUNCTION_MY_TRASH) {
                        calendarConfig = config;
                        break;
                    }
                }

                InternalWebviewFragment calendarFrag = InternalWebviewFragment.newInstance(calendarConfig.getUrl());

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, calendarFrag);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        getDriftInfo();
    }

    /**
     * Fetches service messages with the muniCode and wsKey from getFractions; a failure is only
     * logged, and the list stays as it was.
     */
    private void getDriftInfo() {
        App.get_current_muni_service().getInfoMessages(muniCode, wsKey, new Callback<ServiceMessages>() {
            @Override
            public void success(ServiceMessages serviceMessages, Response response) {
                showMessagesData(serviceMessages.getList());
            }

            @Override
            public void failure(RetrofitError error) {
                Log.v(App.TAG,"ERROR IN CONVERTING DATE FOR CONTAINERS NEXT PICKUP DATE: " + error.toString());
            }
        });
    }

    /**
     * An empty logo path is replaced by a fixed fallback image; Picasso loads it asynchronously
     * into logoView.
     */
    protected void getLogo() {
        String path = App.get_current_municipality().getMunicipalitylogopath();
        Log.v(App.TAG, " LOGO PATH " + path);
        if (path.isEmpty()){
            path = "https://mobilepages2.renoweb.dk/Content/Images/gm_logo.png";
        }
        Picasso
                .with(fragmentView.getContext())
                .load(path)
                .into(logoView);
    }

    /**
     * list is captured by the click handler, and the clicked position indexes it directly, so the
     * adapter must show the entries in array order.
     */
    protected void showMessagesData(final ServiceMessages.List[] list) {
        _infoList = fragmentView.findViewById(R.id.infoList);
        MessageAdapter infoList_adapter = new MessageAdapter(fragmentView.getContext(), list);
        _infoList.setAdapter(infoList_adapter);

        _infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                ServiceMessageFragment serviceFragment = ServiceMessageFragment.newInstance(list[position].getTitle(), list[position].getMessage());

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // add, not replace, stacks the message fragment on top of this one, which stays in
                // the container; back pops only the message.
                transaction.add(R.id.fragment_container, serviceFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Cleared so the names are collected afresh when the view is made again.
        mName_marquee = null;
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
