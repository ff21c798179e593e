/*
 * Builds and caches one Retrofit proxy for the privacy-policy service. getClient creates it on
 * first use. resetClient discards it and builds a new one, so later calls see fresh settings, such
 * as a changed endpoint system property. Every request goes through OkHttp with 30-second
 * timeouts, has its JSON parsed by Gson, and gets three fixed headers added by an interceptor.
 */
package dk.telrevel.affaldsportal2.renoweb.privacyservice

import android.os.Build
import com.google.gson.GsonBuilder
import com.squareup.okhttp.OkHttpClient
import dk.telrevel.affaldsportal2.BuildConfig
import dk.telrevel.affaldsportal2.renoweb.ConstantValues
import java.util.concurrent.TimeUnit
import retrofit.RequestInterceptor
import retrofit.RestAdapter
import retrofit.client.OkClient
import retrofit.converter.GsonConverter

object PrivacyApiserviceClient {

    private var instance: PrivacyApiservice? = null
    fun getClient(): PrivacyApiservice? {
        if (instance == null) setupClient()
        return instance
    }

    private fun setupClient() {
        // Date fields are parsed as year-month-day'T'hour:minute:second, with no zone part.
        val gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create()
        val okHttpClient = OkHttpClient()
        // The value is in milliseconds, so both connecting and reading time out after 30 seconds.
        val timeout: Long = 30000
        okHttpClient.setReadTimeout(timeout, TimeUnit.MILLISECONDS)
        okHttpClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS)
        instance = RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(System.getProperty("affaldsportal.privacy_url", "https://privacy-api.example/"))
                .setConverter(GsonConverter(gson))
                .setClient(OkClient(okHttpClient))
                .setRequestInterceptor(object : RequestInterceptor {
                    // Runs for each request before it is sent.
                    override fun intercept(facade: RequestInterceptor.RequestFacade) {
                        facade.addHeader(ConstantValues.HEADER_APP_TYPE, "RW_Selfservice")
                        facade.addHeader(ConstantValues.HEADER_API_KEY, "YOUR_API_KEY")
                        facade.addHeader(ConstantValues.HEADER_USER_AGENT, "App code: " + BuildConfig.VERSION_CODE + " Android/" + Build.VERSION.SDK_INT)
                    }
                })
                .build()
                .create(PrivacyApiservice::class.java)
    }

    fun resetClient() {
        instance = null
        setupClient()
    }
}
