/*
 * Retrofit declaration of the municipality web API. Each void method with a trailing Callback runs
 * asynchronously, and its parsed result or error is delivered to that callback. The paths are
 * relative to the endpoint set on the RestAdapter that creates the service. GET calls send their
 * arguments as URL query parameters. The two POST calls send multipart form bodies. Almost every
 * call carries the municipality code and API key.
 */
package dk.telrevel.affaldsportal2.renoweb;

import dk.telrevel.affaldsportal2.renoweb.pojos.Addresses;
import dk.telrevel.affaldsportal2.renoweb.pojos.CollectorRemarks;
import dk.telrevel.affaldsportal2.renoweb.pojos.ComplaintTypes;
import dk.telrevel.affaldsportal2.renoweb.pojos.Containers;
import dk.telrevel.affaldsportal2.renoweb.pojos.FractionsTypes;
import dk.telrevel.affaldsportal2.renoweb.pojos.Roads;
import dk.telrevel.affaldsportal2.renoweb.pojos.ServiceMessages;
import dk.telrevel.affaldsportal2.renoweb.pojos.StatusReport;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface MunicipalityService {

	/**
	 * Looks up addresses for a road id; showall is sent as a number, not a boolean.
	 */
	@GET("/GetJSONAdress.aspx")
	void getAddresses(@Query("municipalitycode") int municipalityCode,
                      @Query("apikey") String apiKey, @Query("roadid") int roadId,
                      @Query("showall") int showall, Callback<Addresses> callback);

    /**
     * Fetches the fractions that apply to one address id.
     */
    @GET("/GetJSONFractionList.aspx")
	void getFractionsForCurrentMunicipality  (@Query("municipalitycode") int municipalityCode,
                      @Query("apikey") String apiKey, @Query("address") int address,
                      Callback<FractionsTypes> callback);

	/**
	 * Fetches problem types filtered by fraction, module and deviation type; all three are sent as
	 * integer query values.
	 */
	@GET("/GetJSONProblemtype.aspx")
	void getComplaints(@Query("municipalitycode") int municipalityCode,
                   @Query("apikey") String apiKey,
                   @Query("fractionid") int fractionid,
                   @Query("modulid") int modulId,
                   @Query("deviationtypeid") int deviationtypeid,
                   Callback<ComplaintTypes> callback);

	/**
	 * Query names go over the wire exactly as written, so the server receives adressId with that
	 * spelling. fullinfo and supportsSharedEquipment are sent as integers.
	 */
	@GET("/GetJSONContainerList.aspx")
	void getContainers(@Query("municipalitycode") int municipalityCode,
                       @Query("apikey") String apiKey, @Query("adressId") int addressId,
                       @Query("fullinfo") int fullinfo, @Query("supportsSharedEquipment") int supportsSharedEquipment,
                       Callback<Containers> callback);

	/**
	 * Searches roads by a name string; Retrofit URL-encodes the value.
	 */
	@GET("/GetJSONRoad.aspx")
	void getRoads(@Query("municipalitycode") int municipalityCode,
				  @Query("apikey") String apiKey, @Query("roadname") String roadname,
				  Callback<Roads> callback);

	/**
	 * Fetches collector remarks for one address id, sent as adrid.
	 */
	@GET("/GETJSONCollectorRemarkOnAddress.aspx")
	void getCollectorRemarkForAddress(@Query("municipalitycode") int municipalityCode,
                                      @Query("apikey") String apiKey, @Query("adrid") int addrid,
                                      Callback<CollectorRemarks> callback);

	/**
	 * Fetches operational messages for a municipality, using only the code and key.
	 */
	@GET("/GETJSONOperationalInformation.aspx")
	void getInfoMessages(@Query("municipalitycode") int municipalityCode,
						 @Query("apikey") String apiKey,

						 Callback<ServiceMessages> callback);

	/**
	 * Finds addresses near the point given by the coordinates x and y, with at most limit results
	 * as the query asks.
	 */
	@GET("/GetJSONNearestAdress.aspx")
	void getNearestAddress(@Query("municipalitycode") int municipalityCode,
						   @Query("apikey") String apiKey, @Query("x") double x, @Query("y") double y, @Query("limit") int limit,
						   Callback<Addresses> callback);

	/**
	 * Each map entry becomes a file part named by its key, so several images can go in one
	 * request. Every other field is a text part, which is why even numeric ids are passed as
	 * TypedString. The response is parsed as a StatusReport.
	 */
	@Multipart
	@POST("/AFP2/CreateDeviationProxy.aspx")
	void createPostWithAttachments(@PartMap Map<String, TypedFile> images,
                                   @Part("municipalitycode") TypedString municipalitycode,
                                   @Part("apikey") TypedString apikey,
                                   @Part("moduleid") TypedString moduleid,
                                   @Part("deviationtype") TypedString deviationtype,
                                   @Part("addressid") TypedString addressid,
                                   @Part("notifiername") TypedString notifiername,
                                   @Part("notifiermobile") TypedString notifiermobile,
                                   @Part("notifieremail") TypedString notifieremail,
                                   @Part("comment") TypedString comment,
                                   @Part("problemtypeids") TypedString problemtypeids,
                                   @Part("materielid") TypedString materielid,
                                   @Part("origin") TypedString origin,

                                   Callback<StatusReport> cb);

    /**
     * Sends a value, a comment and an integer event type as multipart fields; the response is
     * parsed as Addresses.
     */
    @Multipart
    @POST("/AFP2/GetStatistics.aspx")
    void sendAddressStuffToBackendForStatistics(@Part("municipalitycode") int municipalitycode,
                                                         @Part("apikey") String apikey,
                                                         @Part("value") String value,
                                                         @Part("comment") String comment,
                                                         @Part("eventtype") int eventtype,
                                                         Callback<Addresses> cb);






}
