package dk.telrevel.affaldsportal2.renoweb.privacyservice;

import dk.telrevel.affaldsportal2.renoweb.model.privacymodels.pojo.SimplePrivacyModel;

import retrofit.RetrofitError;

/**
 * Result of a privacy policy lookup: a policy to show (or null for none), or the request's error.
 */
public interface CallbackInterface {

    void onSuccess(SimplePrivacyModel result);

    void onError(RetrofitError cause);
}
