/*
 * Points the JSON feed at a different base URL and appends a client-token query parameter by
 * overriding the two hooks JsonHrsaDataFeed exposes. SearchDataWarehouseTask uses this class when
 * Utility.usingSecureFeed() returns true.
 */
package gov.raldelio.fahc;

//
// Json feed that adds a client token to each request;
// subclasses JsonHrsaDataFeed and overrides just two methods
//
public class SecureJsonHrsaDataFeed extends JsonHrsaDataFeed {
    
    private static final String ORGANIZATION_TOKEN = "YOUR_CLIENT_TOKEN";
    
    private static final String BASE_URL = "https://feed.example/DataService.aspx";

    private static final short NUM_DIGITS = 20;

    private static final short MONTH_TENS_DIGIT_LOC = 1;
    private static final short MONTH_UNITS_DIGIT_LOC = 2;
    private static final short DAY_TENS_DIGIT_LOC = 3;
    private static final short DAY_UNITS_DIGIT_LOC = 4;
    private static final short HOUR_TENS_DIGIT_LOC = 5;
    private static final short HOUR_UNITS_DIGIT_LOC = 6;
    private static final short MINUTE_TENS_DIGIT_LOC = 7;

    @Override
    protected String getBaseURL() {
        return BASE_URL;
    }
    
    @Override
    protected String getExtraParams() {
        // Only the token is appended; its leading ampersand lets it follow the parameters the
        // parent class builds.
        return getTokenParam();
    }

    private String getTokenParam() {
        return "&clientToken=" + ORGANIZATION_TOKEN;
    }

    private String getMobileParam() {
        return "&mobileID=" + getEncodedString();
    }
 
    private String getEncodedString() {
        return "";
    }

}
