/*
 * Tracks, per municipality code, which privacy policy version the user has been shown, and decides
 * whether a policy should be passed to a caller. Writes to the local policy table run as
 * AsyncTasks on a background thread. GetPolicyFromRoomAsync first reads the stored row in the
 * background, then fetches the current policy from the privacy service. It hands the caller a
 * SimplePrivacyModel only when the row is missing, holds another version, or is not yet seen;
 * otherwise the caller gets null. getPrivacypolicy fetches without looking at storage. On both
 * fetch paths, a non-200 status or an unreadable policy becomes onSuccess(null), and Retrofit
 * failures become onError.
 */
package dk.telrevel.affaldsportal2.controller.privacypolicy;

import android.os.AsyncTask;
import android.util.Log;

import dk.telrevel.affaldsportal2.App;
import dk.telrevel.affaldsportal2.controller.privacypolicy.persistencestorage.PolicyMunicipalityDAO;
import dk.telrevel.affaldsportal2.controller.privacypolicy.persistencestorage.PolicyMunicipalityDatabase;
import dk.telrevel.affaldsportal2.renoweb.model.privacymodels.data_classes.PolicyMunicipalityRoom;
import dk.telrevel.affaldsportal2.renoweb.model.privacymodels.data_classes.PrivacyModel;
import dk.telrevel.affaldsportal2.renoweb.model.privacymodels.pojo.SimplePrivacyModel;
import dk.telrevel.affaldsportal2.renoweb.privacyservice.CallbackInterface;
import dk.telrevel.affaldsportal2.renoweb.privacyservice.PrivacyApiserviceClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PrivacyPolicyController {

    /**
     * Stores one row for the code. Because the DAO inserts with replace on the code key, a later
     * call for the same code overwrites its version and seen flag. The method returns before the
     * write happens, because the insert is only queued on an AsyncTask.
     */
    public static void setPolicyRead(String municode, String policyversion, boolean seen) {
        PolicyMunicipalityDatabase db = PolicyMunicipalityDatabase.Companion.getInstance(App.getInstance().getApplicationContext());

        PolicyMunicipalityRoom policy = new PolicyMunicipalityRoom(municode, policyversion, seen);
        new InsertAsyncTask(db.policyMunicipalityDAO()).execute(policy);
    }

    private static class InsertAsyncTask extends AsyncTask<PolicyMunicipalityRoom, Void, Void> {

        private PolicyMunicipalityDAO mAsyncTaskDao;

        InsertAsyncTask(PolicyMunicipalityDAO dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final PolicyMunicipalityRoom... params) {
            // Only the first argument is written, so execute must be given at least one policy or
            // this line throws ArrayIndexOutOfBoundsException.
            mAsyncTaskDao.insertPolicy(params[0]);
            return null;
        }
    }

    private static class DeleteAllAsyncTask extends AsyncTask<Void, Void, Void> {

        private PolicyMunicipalityDAO mAsyncTaskDao;

        DeleteAllAsyncTask(PolicyMunicipalityDAO dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            mAsyncTaskDao.deleteAll();
            return null;
        }
    }

    /**
     * Queues the removal of every stored row; callers are not told when it finishes.
     */
    public static void deleteAll(){
        PolicyMunicipalityDatabase db = PolicyMunicipalityDatabase.Companion.getInstance(App.getInstance().getApplicationContext());

        new DeleteAllAsyncTask(db.policyMunicipalityDAO()).execute();
    }

    /**
     * Start it with execute(code). The code is read in the background and kept in muniCode for the
     * network step, and AsyncTask runs onPostExecute on the main thread only after doInBackground
     * has returned.
     */
    public static class GetPolicyFromRoomAsync extends AsyncTask<String, Void, PolicyMunicipalityRoom> {
        private PolicyMunicipalityDAO mAsyncTaskDao;
        private CallbackInterface callbackInterface;
        private String muniCode;


        public GetPolicyFromRoomAsync(
                PolicyMunicipalityDAO dao,
                CallbackInterface callbackInterface,
                boolean resetClientOption,
                boolean deleteAllOption
        ) {
            this.mAsyncTaskDao = dao;
            this.callbackInterface = callbackInterface;

            if (resetClientOption) {
                //reset the API client
                PrivacyApiserviceClient.INSTANCE.resetClient();
            }
            if (deleteAllOption){//clear all stored policies
                // execute() runs tasks one at a time in the order they were queued. This delete is
                // therefore queued before this task's own lookup and runs first, so the lookup
                // finds no row and the policy is reported as unknown.
                deleteAll();
            }
        }

        @Override
        protected PolicyMunicipalityRoom doInBackground(final String... params) {
            muniCode = params[0];
            // Returns null when no row exists for the code, and onPostExecute treats that as an
            // unknown policy.
            return this.mAsyncTaskDao.getPolicyForMunicipality(params[0]);
        }

        @Override
        protected void onPostExecute(final PolicyMunicipalityRoom entity) {
            // The service is asked with the code prefixed by "r", while the row is looked up and
            // stored under the bare code.
            PrivacyApiserviceClient.INSTANCE.getClient().getPrivacyPolicy(
                    "r"+ muniCode,
                    new Callback<PrivacyModel>() {
                        @Override
                        public void success(PrivacyModel privacyModel, Response response) {
                            // Only status 200 is examined here; any other status that still
                            // reaches success gives the caller null.
                            if (response.getStatus() == 200) {
                                SimplePrivacyModel model;
                                try {
                                    //only report the policy if it is unknown, changed or not seen yet
                                    if (entity == null
                                            || !entity.getPolicyVersion().equals(privacyModel.getPrivacyFunctionPolicy().getPrivacyPolicy().getVersion())
                                            || !entity.getSeen()) {
                                        // Stored as not seen, so the policy keeps being reported
                                        // until a row with seen true is stored. It is stored
                                        // under the requested code, the one it was looked up by.
                                        setPolicyRead(muniCode, privacyModel.getPrivacyFunctionPolicy().getVersion(), false);
                                        // Uses the combined policy text from the response, where
                                        // getPrivacypolicy uses the plain text field.
                                        model = new SimplePrivacyModel(
                                                privacyModel.getPrivacyFunctionPolicy().getId(),
                                                privacyModel.getPrivacyFunctionPolicy().getPrivacyPolicy().getVersion(),
                                                privacyModel.getPrivacyFunctionPolicy().getPrivacyPolicy().getTitle(),
                                                privacyModel.getPolicyTextCombined(),
                                                privacyModel.getPrivacyFunctionPolicy().getPrivacyPolicy().getChanges(),
                                                muniCode
                                        );
                                    } else {
                                        // The same version was already seen, so there is nothing
                                        // to report and the caller receives null.
                                        model = null;
                                    }
                                } catch (Exception e) {
                                    // A missing nested part of the response, such as a null policy
                                    // object, throws inside the try and is reported as null rather
                                    // than as an error.
                                    Log.d("Policy", "Empty policy received, do nothing.");
                                    model = null;
                                }
                                // The return keeps the onSuccess(null) call below from also
                                // reaching the caller.
                                callbackInterface.onSuccess(model);
                                return;
                            }
                            callbackInterface.onSuccess(null);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("PrivacyPol", "Exception: " + error);
                            // Failures reported by Retrofit go to onError with the RetrofitError,
                            // and nothing is stored.
                            callbackInterface.onError(error);
                        }
                    }
            );
        }
    }

    /**
     * Fetches the policy for the code and passes it on without checking or updating stored rows,
     * so the same policy is reported on every call.
     */
    public static void getPrivacypolicy(String municode, CallbackInterface callbackInterface) {
        PrivacyApiserviceClient.INSTANCE.getClient().getPrivacyPolicy(
                "r"+municode,
                new Callback<PrivacyModel>() {
                    @Override
                    public void success(PrivacyModel privacyModel, Response response) {
                        if (response.getStatus() == 200) {
                            try{
                                SimplePrivacyModel model = new SimplePrivacyModel(
                                        privacyModel.getPrivacyFunctionPolicy().getId(),
                                        privacyModel.getPrivacyFunctionPolicy().getPrivacyPolicy().getVersion(),
                                        privacyModel.getPrivacyFunctionPolicy().getPrivacyPolicy().getTitle(),
                                        privacyModel.getPrivacyFunctionPolicy().getPrivacyPolicy().getText(),
                                        privacyModel.getPrivacyFunctionPolicy().getPrivacyPolicy().getChanges(),
                                        municode
                                );
                                callbackInterface.onSuccess(model);
                                return;
                            }catch (Exception e){
                                // Falls through to onSuccess(null) below, so a body without the
                                // nested policy is reported the same way as a non-200 status.
                                Log.d("Policy", "Empty policy received, do nothing.");
                            }

                        }
                        callbackInterface.onSuccess(null);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("PrivacyPol", "Exception: "+error);
                        callbackInterface.onError(error);
                    }
                }
        );
    }
}
