/*
 * Hosts a single content container and a navigation drawer. At start it picks between a welcome
 * screen, a municipality selector and the main screen, and it swaps fragments when drawer modules
 * are picked. Each resume re-registers for EventBus events, asks the server for app version status
 * and fetches collector remarks for the current address. The version reply can show a blocking
 * dialog, clear address data or reload municipality configuration. The stored remarks later decide
 * what the report-problem drawer item shows, while webviewFragment and reportFragment steer back
 * handling, so navigation branches set or reset them. A Google Play services security provider
 * update runs asynchronously and is retried after the user returns from its error dialog.
 */
package dk.telrevel.affaldsportal2.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import de.greenrobot.event.EventBus;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.BuildConfig;
import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.controller.privacypolicy.PrivacyPolicyController;
import dk.telrevel.affaldsportal2.events.MunicipalityChangedEvent;
import dk.telrevel.affaldsportal2.fragments.AddressFragment;
import dk.telrevel.affaldsportal2.fragments.CollectorRemarkFragment;
import dk.telrevel.affaldsportal2.fragments.ContactInfoFragment;
import dk.telrevel.affaldsportal2.fragments.InternalWebviewFragment;
import dk.telrevel.affaldsportal2.fragments.MainFragment;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragment;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragments.FragmentSelectFraction;
import dk.telrevel.affaldsportal2.fragments.SelectMuniFragment;
import dk.telrevel.affaldsportal2.fragments.Welcomescreen;
import dk.telrevel.affaldsportal2.fragments.utils.Utils;
import dk.telrevel.affaldsportal2.navigation.NavigationDrawerCallbacks;
import dk.telrevel.affaldsportal2.navigation.NavigationDrawerFragment;
import dk.telrevel.affaldsportal2.renoweb.model.privacymodels.pojo.SimplePrivacyModel;
import dk.telrevel.affaldsportal2.renoweb.pojos.Addresses;
import dk.telrevel.affaldsportal2.renoweb.pojos.AppVersionInfo;
import dk.telrevel.affaldsportal2.renoweb.pojos.CollectorRemarks;
import dk.telrevel.affaldsportal2.renoweb.pojos.Moduleconfig;
import dk.telrevel.affaldsportal2.renoweb.privacyservice.CallbackInterface;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This is the class dealing <B>the main navigation and flow of the application</B>
 * <p>(Drawer, screen navigation etc.)</p>
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerCallbacks, ProviderInstaller.ProviderInstallListener {

    private static final String TAG_START_SELECT_MUNI = "start_select_muni";

    /**
     * Looked up through the framework fragment manager, while every content screen goes through
     * the support fragment manager; the two managers are separate, so back stack pops below do not
     * pop the drawer fragment.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Toolbar mToolbar;
    public Bitmap logoBitmap;
    /**
     * Checked by onBackPressed; when non-null, back presses go to the report's own step handling
     * instead of the back stack. The home item resets it to null.
     */
    private ReportProblemFragment reportFragment;
    /**
     * Set when an internal webview screen is shown and cleared by the branches that show other
     * fragments, so a later back press is not offered to a webview that those screens replaced.
     */
    private InternalWebviewFragment webviewFragment;
    /**
     * Request code given to the Play services error dialog and matched in onActivityResult to
     * recognize its return.
     */
    private static final int ERROR_DIALOG_REQUEST_CODE = 2;
    /**
     * Set in onActivityResult and consumed in onResume; Android delivers the activity result
     * before onResume, so the retry happens on the resume right after the error dialog.
     */
    private boolean retryProviderInstall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //first time users get the welcome screen layout


        if(App.IsFirstRun()){
            // Both layouts must provide toolbar_actionbar, fragment_drawer, drawer and
            // fragment_container, because the lookups below run whichever layout was chosen.
            setContentView(R.layout.activity_main_welcomescreen_firsttime);
        }
        else
            setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        // Must run before any code below locks or unlocks the drawer through getDrawerLayout and
        // getActionBarDrawerToggle.
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);

        //update the security provider through google play services
        ProviderInstaller.installIfNeededAsync(this, this);

        // The first-run check is repeated because the drawer must be set up before it can be
        // locked. On first run the toolbar is hidden and the drawer is locked closed with no
        // indicator, so the drawer cannot be opened while the welcome screen shows.
        if(App.IsFirstRun()){
            //show welcomscreen first!
            mToolbar.setVisibility(View.GONE);

            Welcomescreen welcomescreen = Welcomescreen.newInstance();
            FragmentTransaction transaction =getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, welcomescreen);
            transaction.commit();
            // DISABLE DRAWER Swipe
            mNavigationDrawerFragment.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // DISABLE Open/Close slide navigation indicator on toolbar
            mNavigationDrawerFragment.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        }
        else{
            /*if app not first time goto main fragment if a muni is selected or select muni fragment if not
            * */
            if (App.get_current_municipality() == null) {
                noCurrentMunicipalitySoGotoMunipalicitySelector();
            } else {
                cleanBackstackAndNavigateToMain();
            }
        }


        Log.v(App.TAG,":::::::::::::::::::SDK " + Build.VERSION.SDK_INT);


        //reset the first run flag when the welcome screen should be shown again
        if(App.showAgain()){
            // Runs after the layout branch, so it changes the first-run flag only for later
            // checks, not for the screen already chosen in this launch.
            App.SetIsFirstTime(true);
        }


    }

    // Application version check
    public void getAppVersion() {

        // -1 is sent for both values when no municipality is selected yet, so the version request
        // still goes out before any municipality is chosen.
        int muniCode = -1;
        int configChange = -1;

        if (App.get_current_municipality() != null) {
            muniCode = App.get_current_municipality().getMunicipalitycode();
            configChange = App.get_current_municipality().getLastconfigchange();
        }

        // The reply arrives through a Retrofit callback, and both outcomes call
        // takeCareOfAppVersion. On failure App.mAppVersion keeps whatever an earlier call stored,
        // so a previous server answer is acted on again.
        App.get_rwService().getAppVersion("APP_ID_PLACEHOLDER", muniCode, "android", Build.VERSION.RELEASE, BuildConfig.VERSION_NAME, configChange, new Callback<AppVersionInfo>() {
            @Override
            public void success(AppVersionInfo appVersionInfo, Response response) {
                App.mAppVersion = appVersionInfo;
                takeCareOfAppVersion();
            }

            @Override
            public void failure(RetrofitError error) {
                takeCareOfAppVersion();
            }
        });
    }

    private void takeCareOfAppVersion() {

        // Acts only on a stored reply whose outer status id is 0. The inner status then picks the
        // action, and a status outside the three cases does nothing.
        if (App.mAppVersion != null && App.mAppVersion.getStatus().getId() == 0) {

            int status = App.mAppVersion.getD().getStatus();
            switch (status)  {
                case App.VERSION_APP_OUTDATED: //Alert popup - you should update your app. When user click ok.. go to Apples or Google store
                    showAlertDialog(this,App.mAppVersion.getD().getMessage(),App.VERSION_APP_OUTDATED);
                    break;
                case App.VERSION_MUNICIPALITY_NOT_ALLOWED: //Functionality disabled - user address and data should be deleted and show return reset application

                    // Address data is cleared before the dialog is shown, so the OK action later
                    // reads the cleared state when it checks for a current address.
                    App.clearUsersCurrentAddressAndDataBecauseAddressIsInNowInactiveMunicipality();
                    showAlertDialog(this,App.mAppVersion.getD().getMessage(),App.VERSION_MUNICIPALITY_NOT_ALLOWED);
                    break;
                case App.VERSION_MUNICIPALITY_CONFIG_OUTDATED: // refresh muncipilaty configuration from server;
                    // Requests fresh configuration for the current municipality code with no
                    // dialog.
                    App.getMunicipality(App.get_current_municipality().getMunicipalitycode());
                    break;

            }
        }
    }

    /**
     * Opens the address list for the last module in the drawer's current list when there is at
     * least one module and a current address. Otherwise it falls back to the municipality
     * selector, which also locks the drawer.
     */
    private void ifAddressAndModulesGoToAdressListElseGotoAddressPicker(){
        List<Moduleconfig> mc=mNavigationDrawerFragment.get_currentModules();
        Addresses.List addr= App.get_current_address();

        if(mc.size()>0&&addr!=null)
            gotoAddressList(mc.get(mc.size()-1));
        else
            noCurrentMunicipalitySoGotoMunipalicitySelector();
    }
    // Keep in mind this method show a Dialog for ALL different types of messages. Please take attention while applying changes
    public void showAlertDialog(Context context, String message, final int type) {

        // type must be final because the anonymous listener captures it. VERSION_APP_OUTDATED
        // opens the store link, VERSION_MUNICIPALITY_NOT_ALLOWED navigates and DISMISS_DIALOG
        // dismisses explicitly; any other type only gets the dialog's own close on OK.
        DialogInterface.OnClickListener dialogAction = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(type == App.VERSION_APP_OUTDATED){
                    Uri uri = Uri.parse(getString(R.string.app_url_google_play));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                else if(type == App.VERSION_MUNICIPALITY_NOT_ALLOWED){
                    ifAddressAndModulesGoToAdressListElseGotoAddressPicker();
                }
                else if(type == App.DISMISS_DIALOG){

                    dialog.dismiss();
                 }
            }
        };

        // setCancelable(false) stops back presses and outside taps from closing it, so the dialog
        // stays until OK is tapped, and tapping OK runs the listener.
        AlertDialog alertDialog = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setCancelable(false).setMessage(message).setTitle("Information").setPositiveButton("OK",dialogAction).create();
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so municipality change events reach
        // onEventMainThread only while the activity is in the foreground, and the activity is
        // registered once per resume.
        EventBus.getDefault().register(this);

        // Both server calls are made on every resume, so version status and remarks are refreshed
        // each time the activity returns to the foreground.
        getAppVersion();
        getRemarksForAddress();

        if (retryProviderInstall) {
            // Retry provider installation.
            ProviderInstaller.installIfNeededAsync(this, this);
        }
        // Cleared after the check so that one return from the error dialog triggers one retry.
        retryProviderInstall = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
            // Returning from the Google Play services error dialog:
            // set a flag so the provider installation is retried in onResume.
            retryProviderInstall = true;
        }
    }

    /**
     * Called when the security provider is up to date.
     */
    @Override
    public void onProviderInstalled() {
        Log.d("GoogleApiAvailability", "No update needed.");
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // A user-resolvable error gets a Play services dialog whose result comes back through
        // onActivityResult with ERROR_DIALOG_REQUEST_CODE. Cancelling it, or an unresolvable
        // error, ends in onProviderInstallerNotAvailable, which only logs.
        if (availability.isUserResolvableError(errorCode)) {
            // Recoverable error. Show a dialog prompting the user to install/update/enable Google Play services.
            availability.showErrorDialogFragment(this, errorCode, ERROR_DIALOG_REQUEST_CODE, new DialogInterface.OnCancelListener() {
                // The user chose not to take the recovery action
                @Override
                public void onCancel(DialogInterface dialog) {
                    MainActivity.this.onProviderInstallerNotAvailable();
                }
            });
        }
        else {
            onProviderInstallerNotAvailable();
        }
    }
    /**
     * This method is only called if the provider is unable to be updated
     */
    private void onProviderInstallerNotAvailable() {
        Log.d("GoogleApiAvailability", "onProviderInstallerNotAvailable.");
    }

        /**
         * Fetches collector remarks for the current address and stores them in
         * App.remarksForCurrentAddress, which the report-problem drawer item reads. Nothing is
         * requested unless both a municipality and an address are set.
         */
        public void getRemarksForAddress(){

        if(App.get_current_municipality() != null && App.get_current_address() != null){
            App.get_current_muni_service().getCollectorRemarkForAddress(App.get_current_municipality().getMunicipalitycode(),
                    App.get_current_municipality().getWebserviceapikey(),
                    App.get_current_address().getId(), new Callback<CollectorRemarks>() {
                        @Override
                        public void success (CollectorRemarks collectorRemarks, Response response){

                            // A null response or null remark list leaves the previously stored
                            // list unchanged, so remarks from an earlier request stay until a new
                            // non-null list replaces them.
                            if(collectorRemarks != null && collectorRemarks.getRemarks() != null){
                                App.remarksForCurrentAddress = collectorRemarks.getRemarks();
                                Log.d("CollectorRemark", "Got remarks size: "+collectorRemarks.getRemarks().size());
                            }
                            else {
                                Log.d("CollectorRemark", "No collector remarks on address.");
                            }
                        }

                        @Override
                        public void failure (RetrofitError error){
                            Log.d("CollectorRemark", "Error getting collector remarks!", error);
                        }
                    });
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Replaces the content with the municipality selector without adding a back stack entry, and
     * locks the drawer closed with no indicator.
     */
    private void noCurrentMunicipalitySoGotoMunipalicitySelector(){

        SelectMuniFragment selectMuniFragment = SelectMuniFragment.newInstance(false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, selectMuniFragment);
        transaction.commit();

        // DISABLE DRAWER Swipe
        mNavigationDrawerFragment.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // DISABLE Open/Close slide navigation indicator on toolbar
        mNavigationDrawerFragment.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
    }



    /**
     * greenrobot EventBus delivers this on the main thread because of the onEventMainThread name.
     * It repeats the drawer lookup and setup from onCreate so the drawer is set up again after a
     * municipality change.
     */
    public void onEventMainThread(MunicipalityChangedEvent event) {
        Log.i(App.TAG,"municipality change event received in main activity");
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

        //check on type of item
        Moduleconfig m = mNavigationDrawerFragment.get_currentModules().get(position);

        /* Module functions:
        1	Renovationsinformationer
        2	Nyheder
        3	Links
        4	Webside
        5	Åben webside i ekstern browser
        100	Forside
        200	AffaldsPortal
        300	Kontaktoplysninger
        400 Privatlivspolitik

        */
        int type = m.getFunktion();
        // The position indexes the drawer's current module list, and the module's funktion value
        // picks the branch; a value that matches no case does nothing.
        switch (type){

            case App.MODULE_FUNCTION_REPORT_PROBLEM: //renovation alerts
                webviewFragment = null;
                // With stored remarks the remark list is shown under a fixed title; otherwise the
                // fraction picker is shown under the module's name. Both go on the back stack
                // under the name FragmentSelectFraction.
                if(App.remarksForCurrentAddress != null && App.remarksForCurrentAddress.size() > 0){
                    //goto fragment with list of remarks
                    CollectorRemarkFragment collectorRemarkFragment = CollectorRemarkFragment.newInstance(App.remarksForCurrentAddress);
                    final FragmentManager supportFragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, collectorRemarkFragment);
                    transaction.addToBackStack("FragmentSelectFraction");
                    transaction.commit();
                    mToolbar.setTitle("Manglende afhentning");

                }
                else {
                    //goto missing pickup report
                    final FragmentManager supportFragmentManager = getSupportFragmentManager();
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, new FragmentSelectFraction())
                            .addToBackStack("FragmentSelectFraction").commit();

                    mToolbar.setTitle(m.getNavn());
                }
                break;
            case App.MODULE_FUNCTION_INTERNAL_WEBVIEW: //PDF or internal webview

                // A URL containing .pdf anywhere, for example one ending in /guide.pdf?v=2, goes
                // to an external viewer instead of the internal webview. If no app can view it,
                // the ActivityNotFoundException becomes a short toast.
                if(m.getUrl().contains(".pdf")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m.getUrl()));
                    try {
                        startActivity(intent);
                    }catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "Kunne ikke åbne PDF fil", Toast.LENGTH_SHORT).show();
                        Log.e(App.TAG, "ActivityNotFoundException", e);
                    } catch (Exception e) {
                        Toast.makeText(this, "Ukendt fejl", Toast.LENGTH_SHORT).show();
                        Log.e(App.TAG, "ActivityNotFoundException", e);
                    }
                }else {
                    // Kept in webviewFragment so onBackPressed can offer the back press to the
                    // page first.
                    webviewFragment = InternalWebviewFragment.newInstance(m.getUrl());
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, webviewFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                    mToolbar.setTitle(m.getNavn());
                }
                break;
            case App.MODULE_FUNCTION_EXTERNAL_WEBVIEW: //go to url
                String url;
                // PDF links are opened unchanged, and other URLs go through the Utils formatting
                // before the browser intent starts.
                if(m.getUrl().contains(".pdf")){
                    url = m.getUrl();
                }
                else{
                    //format url for applicaitons
                    url = Utils.formatUrlStringWithMuniCodeMyAddressAndContactName(m.getUrl());
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                break;

            case App.MODULE_FUNCTION_MY_TRASH: //internal webview

                // Same as the internal webview branch but without the .pdf check, so every URL
                // here opens inside the app.
                webviewFragment = InternalWebviewFragment.newInstance(m.getUrl());
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container,webviewFragment);
                transaction.addToBackStack(null);
                transaction.commit();

                mToolbar.setTitle(m.getNavn());
                break;

            case App.MODULE_FUNCTION_EXTERNAL_WEBVIEW_NO_USER_INFO: //open url in external browser
                Uri uri = Uri.parse(m.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            // cleanBackstackAndNavigateToMain blanks the toolbar title, so the app name is set
            // after it. The report and webview references are dropped so back presses on the main
            // screen skip their handling.
            case App.MODULE_FUNCTION_HOME: //MainFragment - will pop the stack and goto MainFragment
                cleanBackstackAndNavigateToMain();
                reportFragment = null;
                webviewFragment = null;
                mToolbar.setTitle(getBaseContext().getString(R.string.app_name));
                break;

            case App.MODULE_FUNCTION_ADDRESSES: //Address list
                gotoAddressList(m);
                break;

            case App.MODULE_FUNCTION_CONTACT: //show contact fragment
                webviewFragment = null;
                // Uses add rather than replace, so the contact form is layered over the current
                // screen, which stays in the container underneath until back pops it.
                ContactInfoFragment contactInfofragment = ContactInfoFragment.newInstance(ContactInfoFragment.CONTACT_FUNCTION_UPDATE_CURRENT);
                FragmentManager frgManager = getSupportFragmentManager();
                FragmentTransaction transactionFrg = frgManager.beginTransaction();

                transactionFrg.add(R.id.fragment_container, contactInfofragment);
                transactionFrg.addToBackStack(null);
                transactionFrg.commit();

                mToolbar.setTitle(m.getNavn());
                break;
            case App.MODULE_PRIVACY_POLICY:
                // Fetched asynchronously. Only a non-null result opens PrivacyPolicyActivity,
                // passed under the extra key policy, and errors are ignored.
                PrivacyPolicyController.getPrivacypolicy(
                        String.valueOf(App.get_current_municipality().getMunicipalitycode()),
                        new CallbackInterface() {
                    @Override
                    public void onSuccess(SimplePrivacyModel result) {
                        if (result!=null){
                            Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                            intent.putExtra("policy",result);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(RetrofitError cause) {

                    }
                });
                break;
        }
    }

    /**
     * Replaces the content with the address list and titles the toolbar with the given module's
     * name. It clears webviewFragment so a later back press is not sent to a replaced webview.
     */
    private void gotoAddressList(Moduleconfig m) {

        webviewFragment = null;

        AddressFragment addressFragment = AddressFragment.newInstance();
        //add address fragment to view

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, addressFragment);
        transaction.addToBackStack(App.ADDRESS_FRAGMENT_NAME); //then app goes back to this when back is pressed

        transaction.commit();

        mToolbar.setTitle(m.getNavn());
    }

    public void cleanBackstackAndNavigateToMain() {
        // The whole back stack is popped and main replaces the screen under it, so main is the
        // root: back from home leaves the app.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        MainFragment mainFragment = MainFragment.newInstance();

        //add main fragment to view
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // popBackStack is asynchronous, and this commit is queued after it, so the main screen
        // replaces the content only after the stack is emptied.
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, mainFragment);
        transaction.commit();

        // ENABLE DRAWER Swipe
        mNavigationDrawerFragment.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // ENABLE Open/Close slide navigation indicator on toolbar
        mNavigationDrawerFragment.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);

        // The main screen gets an empty title; callers that want a title set it after this call.
        mToolbar.setTitle("");
    }

    @Override
    public void onBackPressed() {
        // A held internal webview gets the first chance. If its onBackPressed returns true, the
        // press was consumed and nothing else runs.
        if(webviewFragment != null && webviewFragment.onBackPressed()){
            return;
        }


        // While a report is active, every back press ends in this block and never reaches the
        // drawer or general back stack handling below.
        if(reportFragment != null){

            Log.v(App.TAG,"BACK PRESSED in report "+ reportFragment.currentFlipperIndex);

            // At the fraction step the report is left entirely. At other steps the report steps
            // back itself.
            if(reportFragment.currentFlipperIndex == ReportProblemFragment.VIEW_SELECT_FRACTION){
                getSupportFragmentManager().popBackStack();
                if(App.get_current_municipality() != null) {
                    mToolbar.setTitle("");
                }
            }
            else {
                reportFragment.onBackPressed();
            }

            return;
        }

        // Otherwise, in order: close an open drawer; or pop one back stack entry and blank the
        // title when a municipality is set; or fall through to the default behavior, which leaves
        // the activity.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        }
        else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();

            if(App.get_current_municipality() != null) {
                mToolbar.setTitle("");
            }
        }
        else{
            super.onBackPressed();
        }
    }
}
