/*
 * Holds app-wide string keys, mutable static flags and a shared category list. Most members are
 * reached statically; the one instance field is reached through a lazily created shared instance.
 */
package talvilix.app.netjalanjalan.utils;

import java.util.List;

import talvilix.app.netjalanjalan.model.explore.ModelSubCategories;

public class Constants {
    private static Constants self = null;
    public static final String CAMERA_OR_GALLERY = "cameraorgallery";
    /**
     * This is an instance field, unlike the other keys, so it is read through sharedInstance()
     * rather than through the class.
     */
    public String FILEPATH = "filepath";
    public static final String urlVideoFromGallery = "urlvideofromgallery";
    public static final String PATH = "path";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    /**
     * UGCID and source are static but not final, so any code can reassign them, and the change is
     * seen by every reader.
     */
    public static String UGCID = "ugcid";

    public static String source = "";

    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String locationPost = "locationpost";
    public static final String CATEGORY = "category";
    public static final String CAMPAIGN = "campaign";
    public static final String IMG_PROFILE = "img_pp";

    public static final String PASSWORD = "";

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static Constants sharedInstance()
    {
        if(self == null)
        {
            self = new Constants();
        }

        return self;

    }

    /**
     * The flags below are plain mutable statics that start false and are shared by every caller.
     */
    public static boolean IS_EMAIL_VALID = false;

    public static boolean isPause = false;

    public static boolean isRunning = false;

    /**
     * Null until something assigns it, so readers must handle null.
     */
    public static List<ModelSubCategories> categoryList = null;

    public static boolean isAdsAvailable = false;
}
