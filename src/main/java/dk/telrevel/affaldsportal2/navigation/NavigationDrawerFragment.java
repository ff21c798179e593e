/*
 * Builds the navigation drawer's menu and shows it in a RecyclerView through a
 * NavigationDrawerAdapter, with the fragment as the adapter's callback. A tap on a row then goes
 * through selectItem, which closes the drawer, passes the position to the host activity (which
 * onAttach requires to implement NavigationDrawerCallbacks) and marks the row as selected. setup
 * must be called after onCreateView, because it uses mDrawerList; it rebuilds the menu and wires
 * an ActionBarDrawerToggle to the DrawerLayout. The selected position is kept across recreation
 * through the saved-instance Bundle.
 */
package dk.telrevel.affaldsportal2.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.renoweb.pojos.Moduleconfig;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment implements NavigationDrawerCallbacks {

    /**
     * Bundle key written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Host activity, set in onAttach and cleared in onDetach; selectItem checks for null so a tap
     * after detach is not forwarded.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mActionBarDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private RecyclerView mDrawerList;
    /**
     * Drawer view found in setup; openDrawer, closeDrawer and isDrawerOpen pass it to DrawerLayout
     * to say which drawer to act on.
     */
    private View mFragmentContainerView;

    private int mCurrentSelectedPosition;
    private boolean mFromSavedInstanceState;
    /**
     * The list most recently built by getMenu, and the same list object the current adapter was
     * built from.
     */
    private List<Moduleconfig> _currentModules;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mDrawerList = (RecyclerView) rootView.findViewById(R.id.drawerList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDrawerList.setLayoutManager(linearLayoutManager);
        // Lets the RecyclerView skip re-measuring itself when item contents change.
        mDrawerList.setHasFixedSize(true);

        // The menu reflects the current municipality at the moment the view is created; setup
        // builds it again later.
        _currentModules=getMenu();
        NavigationDrawerAdapter navigationDrawerAdapter = new NavigationDrawerAdapter(_currentModules);
        // Row taps come back to this fragment's onNavigationDrawerItemSelected rather than going
        // straight to the activity, so selectItem can also close the drawer and mark the row.
        navigationDrawerAdapter.setNavigationDrawerCallbacks(this);
        mDrawerList.setAdapter(navigationDrawerAdapter);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Bundle is non-null only when the fragment is being recreated.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here, at attach time, with a clearer
        // message than a later cast would give.
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    public void setActionBarDrawerToggle(ActionBarDrawerToggle actionBarDrawerToggle) {
        mActionBarDrawerToggle = actionBarDrawerToggle;
    }

    /**
     * Preconditions: onCreateView has run, so mDrawerList is set, and the fragment is attached, so
     * getActivity is non-null. fragmentId is the id of the drawer's view in the activity layout.
     * Rebuilding the adapter picks up any change to the current municipality made since
     * onCreateView.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        _currentModules=getMenu();
        NavigationDrawerAdapter navigationDrawerAdapter = new NavigationDrawerAdapter(_currentModules);
        navigationDrawerAdapter.setNavigationDrawerCallbacks(this);
        mDrawerList.setAdapter(navigationDrawerAdapter);

        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is removed, when getActivity would
                // return null.
                if (!isAdded()) {
                    return;
                }
                // Makes the activity rebuild its options menu for the closed drawer.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // Hides the soft keyboard so that it does not cover the opened drawer.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
                }
                getActivity().invalidateOptionsMenu();
            }
        };
        // Posted so that syncState runs after the layout pass, when the drawer's restored open or
        // closed state is known, and the toggle icon then matches it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mActionBarDrawerToggle.syncState();
            }
        });
        // This setter holds a single listener, so it replaces any listener set earlier.
        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
    }
    /**
     * Requires setup to have run first; before that mDrawerLayout is null.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
    /**
     * Order: Home first, then the current municipality's modules except the my-trash function,
     * then privacy policy, addresses and contact. For example, modules [A, MY_TRASH, B] give
     * [Home, A, B, Privacy, Addresses, Contact] at positions 0 to 5, and no current municipality
     * gives just the four fixed entries. getString needs the fragment to be attached.
     */
    public  List<Moduleconfig> getMenu() {
        List<Moduleconfig> mModules=new ArrayList<>();
        Moduleconfig moduleconfig=new Moduleconfig();
        moduleconfig.setFunktion(App.MODULE_FUNCTION_HOME);
        moduleconfig.setIkonid(0);
        moduleconfig.setNavn(getString(R.string.home));
        mModules.add(moduleconfig);

        if (App.get_current_municipality()!=null){
            for (Moduleconfig mc:App.get_current_municipality().getModuleconfig()){
                // Leaves out the my-trash module.
                if(mc.getFunktion()!=App.MODULE_FUNCTION_MY_TRASH)
                mModules.add(mc);
            }
        }



        Moduleconfig moduleconfig2=new Moduleconfig();
        moduleconfig2.setFunktion(App.MODULE_PRIVACY_POLICY);
        moduleconfig2.setIkonid(999);
        moduleconfig2.setNavn(getString(R.string.privacy_policy));
        mModules.add(moduleconfig2);



    Moduleconfig moduleconfig3=new Moduleconfig();
        moduleconfig3.setFunktion(App.MODULE_FUNCTION_ADDRESSES);
        moduleconfig3.setIkonid(12);
        moduleconfig3.setNavn(getString(R.string.addresses));
        mModules.add(moduleconfig3);



        Moduleconfig moduleconfig4=new Moduleconfig();
        moduleconfig4.setFunktion(App.MODULE_FUNCTION_CONTACT);
        moduleconfig4.setIkonid(13);
        moduleconfig4.setNavn(getString(R.string.contact_info));
        mModules.add(moduleconfig4);

        return mModules;
    }

    /**
     * Steps in order: record the position, close the drawer, notify the host, then highlight the
     * row. The last step needs mDrawerList, which onCreateView sets.
     */
    void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
        ((NavigationDrawerAdapter) mDrawerList.getAdapter()).selectPosition(position);
    }

    /**
     * Returns false rather than failing when setup has not run yet.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Needs setup to have created the toggle; forwarding the change keeps the toggle's
        // indicator in step with the new configuration.
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position is saved; the menu list is rebuilt on the next onCreateView.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }


    /**
     * Entry point for taps coming from the adapter.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        selectItem(position);
    }



    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    /**
     * Returns the field itself, which is the list the adapter was built from.
     */
    public List<Moduleconfig> get_currentModules() {
        return _currentModules;
    }
}
