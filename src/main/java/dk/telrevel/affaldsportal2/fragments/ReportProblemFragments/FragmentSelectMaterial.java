/*
 * Lists the containers of the chosen fraction for multi-selection and passes the picked equipment
 * on to the complaint screen. It reads the filtered container list from the activity-wide
 * SharedViewModel and builds the list when the fraction id is delivered, placing shared equipment
 * from other addresses under its own header. Next checks that at least one item is ticked and that
 * all ticked items share one address id. It then writes the ids to App.report_to_send as a comma
 * list, stores the names in the view model and pushes FragmentSelectComplaint.
 */
package dk.telrevel.affaldsportal2.fragments.ReportProblemFragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.renoweb.pojos.Containers;
import dk.telrevel.affaldsportal2.renoweb.utils.adapters.MaterialsAdapter;
import dk.telrevel.affaldsportal2.viewmodel.SharedViewModel;

import java.util.ArrayList;
import java.util.List;

public class FragmentSelectMaterial extends Fragment {

    private ArrayList<Containers.List> _toUseMaterials ;
    /**
     * Starts empty so the logs in onResume and the click handler have a list before any click;
     * each click replaces it with the adapter's result.
     */
    private ArrayList<Integer> mSelectedEquipmentsIds = new ArrayList<>();
    private ArrayList<String> mSelectedEquipmentsNames = new ArrayList<>();
    private ListView _selectMaterialListView;
    private Button nextButton;
    private SharedViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_b,container,false);

        _selectMaterialListView = view.findViewById(R.id.selectMaterialListView);

        nextButton = view.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(onClickNext);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);

        // The list was set by FragmentSelectFraction.onFractionSelected.
        _toUseMaterials = viewModel.getMatList().getValue();

        // LiveData delivers the current fraction id once the view is started, which builds the
        // list; each later change rebuilds it from the list read above.
        viewModel.getFractionId().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                getMateriel();
            }
        });

    }

    /**
     * Splits the containers into those on this address and shared ones that belong to another
     * address, comparing against the address id stored on the report. With the report on address
     * 100, shared equipment of address 200 goes to the second group. Shared equipment of address
     * 100 and any unshared item stay in the first.
     */
    private void getMateriel(){

        ArrayList<Containers.List> fromOtherAddress = new ArrayList<>();
        ArrayList<Containers.List> materialsOnAddress = new ArrayList<>();

        // A new adapter is built each time, so earlier ticks are dropped when the list is rebuilt.
        MaterialsAdapter materialsAdapter = new MaterialsAdapter(getActivity());

        for(int i = 0; i< _toUseMaterials.size(); i++){
            if(_toUseMaterials.get(i).isSharedEquipment()
                    && _toUseMaterials.get(i).getSharedEquipmentAddressId() != App.report_to_send.get_addressId() ) {
                fromOtherAddress.add(_toUseMaterials.get(i));
            } else if (!_toUseMaterials.get(i).isSharedEquipment()
                    && _toUseMaterials.get(i).getSharedEquipmentAddressId() == App.report_to_send.get_addressId()) {

                materialsOnAddress.add(_toUseMaterials.get(i));

            } else materialsOnAddress.add(_toUseMaterials.get(i));
        }

        // Shared equipment from other addresses is listed under its own header
        if(fromOtherAddress.size() > 0){

            // Own equipment is added first, so it appears above the header.
            for (Containers.List container : materialsOnAddress) {
                materialsAdapter.addItem(container);
            }
            materialsAdapter.addHeaderItem(getString(R.string.text_shared_equipments));
            for (Containers.List container:  fromOtherAddress) {
                materialsAdapter.addItem(container);
            }

        } else {
            for (Containers.List container: materialsOnAddress) {
                materialsAdapter.addItem(container);
            }
        }

        _selectMaterialListView.setAdapter(materialsAdapter);

        _selectMaterialListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    private View.OnClickListener onClickNext = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Log.d(App.TAG, "onClick: next button clicked " + String.valueOf(mSelectedEquipmentsIds));

            MaterialsAdapter adapter = (MaterialsAdapter) _selectMaterialListView .getAdapter();

            // Relies on getMateriel having set the adapter, which happens once the fraction id has
            // been delivered.
            mSelectedEquipmentsIds = adapter.getAllCheckedEquipments();
            mSelectedEquipmentsNames = adapter.getAllCheckedEquipmentsNames();

            if (mSelectedEquipmentsIds.size() == 0) {
                Toast.makeText(getActivity().getApplicationContext(), "Du skal vælge mindst et materiel.", Toast.LENGTH_LONG).show();
            } else {

                // All selected equipment must belong to the same address
                int checkSharedFromAdress = -1;

                // -1 means no address has been taken yet; the first item found sets it, and every
                // later item must match. Ticking 11 on address 100 and 21 on address 200 shows the
                // toast, and the screen stays here.
                for(int i = 0; i < mSelectedEquipmentsIds.size(); i++ ){

                        Containers.List equipment = adapter.getItemById(mSelectedEquipmentsIds.get(i));

                        // Ids the adapter cannot resolve are skipped, not rejected.
                        if (equipment != null) {

                            if(checkSharedFromAdress == -1){
                                checkSharedFromAdress = equipment.getSharedEquipmentAddressId();
                            } else if (checkSharedFromAdress != equipment.getSharedEquipmentAddressId()) {

                                Toast.makeText(getActivity().getApplicationContext(), "Du kan kun vælge materiel som enten står på din adresse eller fra en fællesordning.", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                }

                // Ids [11, 12] become "11,12" on the report.
                App.report_to_send.set_materielids(joinList(mSelectedEquipmentsIds, ","));
                Log.d(App.TAG, "button click with selected id: " + mSelectedEquipmentsIds.toString());

                viewModel.setArraySelectedContainerNames(mSelectedEquipmentsNames);

                FragmentSelectComplaint fragmentC = new FragmentSelectComplaint();
                replaceFragmentWithAnimation(fragmentC);
                Log.d(App.TAG, "onBtnClick: Moing to fragment C");
            }

        }
    };

    /**
     * The back stack entry named after this class lets Back return to the material list.
     */
    private void replaceFragmentWithAnimation(Fragment fragment){

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack("FragmentSelectMaterial");
        fragmentTransaction.commit();

    }

    // Turns "[1, 2, 3]" into "1<delim>2<delim>3"
    public static String joinList(List<?> list, String delim) {
        // Strips the same way as FragmentSelectComplaint.joinList: after the comma swap, every
        // '[', ']', '.', '+' and whitespace is removed, also from delim.
        String sb = list.toString()
                            .replaceAll(",", delim)
                            .replaceAll("[\\[.\\].\\s+]", "");
        return sb;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(App.TAG, "onResume: Called");
        Log.d(App.TAG, "onResume: " + mSelectedEquipmentsIds.size());
    }
}
