/*
 * Shared string and number constants: HTTP header names and values, base addresses of the privacy
 * service, and fixed ids and origin codes used by the request code.
 */
package dk.telrevel.affaldsportal2.renoweb;

public class ConstantValues {
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    /**
     * Ends with a space so that a token can be appended directly to form the header value.
     */
    public static final String VALUE_AUTHORIZATION_BEARER = "Bearer ";
    public static final String BASE_URL_PRIVACY_SERVICE = "https://apiservicesprivacy.wasteportal.example/";
    public static final String BASE_URL_PRIVACY_SERVICE_TEST = "https://test-trunk-apiservicesprivacy.wasteportal.example//";
    public static final int HEADER_ROW_DUMMY_ID = -1;

    /**
     * Kept as a string so it can be sent as a text value without conversion.
     */
    public static final String DEVIATION_ORIGIN = "103";
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String INTERNAL_DOMAIN_PREFIX = ".wasteportal.example";
    public static final String HEADER_API_KEY = "apiKey";
    public static final String HEADER_MUNICIPALITY_CODE = "MunicipalityCode";
    public static final String HEADER_APP_TYPE = "AppType";
}
