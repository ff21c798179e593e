/*
 * Declares the Retrofit call that fetches the privacy policy as a PrivacyModel.
 */
package dk.telrevel.affaldsportal2.renoweb.privacyservice

import dk.telrevel.affaldsportal2.renoweb.ConstantValues
import dk.telrevel.affaldsportal2.renoweb.model.privacymodels.data_classes.PrivacyModel
import retrofit.Callback
import retrofit.http.GET
import retrofit.http.Header

interface PrivacyApiservice {

    /**
     * The result arrives through the callback, and muniCode is sent as a request header.
     */
    @GET("/api/common/gdpr/getprivacypolicy/18")
    fun getPrivacyPolicy(@Header(ConstantValues.HEADER_MUNICIPALITY_CODE) muniCode: String, callback: Callback<PrivacyModel>)
}
