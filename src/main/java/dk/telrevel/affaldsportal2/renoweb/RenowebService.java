/*
 * Retrofit declaration of the app-level configuration API, which calls back asynchronously with
 * the municipality list or version information for a given app identifier.
 */
package dk.telrevel.affaldsportal2.renoweb;

import dk.telrevel.affaldsportal2.renoweb.pojos.AppVersionInfo;
import dk.telrevel.affaldsportal2.renoweb.pojos.Municipalities;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface RenowebService {

	/**
	 * The same endpoint without a municipality code returns the full municipality list.
	 */
	@GET("/AFP2/GetAffaldsportal2Config.aspx")
	void getAllMunicipalities(@Query("appidentifier")String appidentifier,
						   Callback<Municipalities> res);

	/**
	 * Adds a municipalitycode query parameter to the same path to ask for a single municipality's
	 * configuration.
	 */
	@GET("/AFP2/GetAffaldsportal2Config.aspx")
	void getMunicipality(@Query("appidentifier")String appidentifier,
                         @Query("municipalitycode") int municipalityCode,
                         Callback<Municipalities> res);

	/**
	 * Reports the operating system, its version and the app version, with an integer time value,
	 * and gets back version information.
	 */
	@GET("/GetJSONAppVersion.aspx")
	void getAppVersion(@Query("appidentifier")String appidentifier,
                       @Query("municipalitycode") int municipalityCode,
                       @Query("os") String os,
                       @Query("osversion") String osversion,
                       @Query("appversion") String appversion,
                       @Query("time") int time,

                       Callback<AppVersionInfo> res);

}
