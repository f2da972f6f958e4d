/*
 * Holds the endpoint addresses the app calls as string constants. Most join URL_BASE_API with a
 * path, so editing the base moves them all together, while two sit on their own host. As constant
 * expressions they are inlined into the classes that read them, so those classes need recompiling
 * after a change.
 */
package talvilix.app.netjalanjalan.helper;

public class ConfigHelper {

    /**
     * Has no trailing slash, and each path added below starts with one.
     */
    public final static String URL_BASE_API = "https://api.travelapp.example/api";

    // for auth
    public final static String URL_SIGN_IN = URL_BASE_API + "/Users/SignUser";
    public final static String URL_RESET_PASSWORD = URL_BASE_API + "/Users/ForgotPass";
    public final static String URL_CHANGE_PASSWORD = URL_BASE_API + "/Users/ChangePass";
    public final static String URL_SIGN_UP = URL_BASE_API + "/Users/NewUser";
    public final static String URL_PROFILE = URL_BASE_API + "/Users/listUser";
    public final static String URL_UPDATE_PROFILE = URL_BASE_API + "/Users/UpdateUser";
    public final static String URL_UPLOAD_CREATE = URL_BASE_API + "/upload/create";

    /**
     * Already carries a query string, so callers add their own parameters after it rather than
     * starting a new question mark.
     */
    public final static String URL_FOURSQUARE_BASE = "https://api.foursquare.com/v2/venues/search?" +
            "client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&v=20130815%20";
    public final static String URL_UGC_DETAILS = URL_BASE_API + "/ugc/listUGCdetails";
    public final static String URL_UGC_CURRENT_LOC = URL_BASE_API + "/ugc/LocationUgclist";
    public final static String URL_CAMPAIGN = URL_BASE_API + "/category/Campaignlist";
    public final static String URL_CATEGORIES = URL_BASE_API + "/category/Categorylist";
    public final static String URL_GET_ADS = URL_BASE_API + "/ads/listads";
    public final static String URL_POI_LIST = URL_BASE_API + "/poi/LocationPoilist";
    public final static String URL_UGC_LIKE = URL_BASE_API + "/ugc/likeUGC";
    public final static String URL_UGC_UNLIKE = URL_BASE_API + "/ugc/unlikeUGC";
    public final static String URL_UGC_POST_COMMENT = URL_BASE_API + "/Acivity/insertComment";
    public final static String URL_UGC_GET_COMMENT = URL_BASE_API + "/Acivity/viewComment";
    public final static String URL_IMG = URL_BASE_API + "/img/get";
    public final static String URL_UPLOAD_REQUEST = URL_BASE_API + "/upload/request";
    public final static String URL_ADS_CLICK = URL_BASE_API + "/ads/clickads";
    public final static String URL_USER_VIDEOS = URL_BASE_API + "/ugc/listugc";

    /**
     * Built on its own host rather than URL_BASE_API, so changing the base leaves it as it is.
     */
    public final static String URL_UPLOAD_PROFILE_IMG = "https://api.mediaapp.example/1.0/updateprofile/image_user";



}
