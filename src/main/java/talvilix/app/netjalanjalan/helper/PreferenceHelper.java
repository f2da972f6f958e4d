package talvilix.app.netjalanjalan.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import talvilix.app.netjalanjalan.model.SignInResponseModel;
import talvilix.app.netjalanjalan.view.ApplicationMain;

/**
 * Helper class for store data to Shared Preference
 *
 */
public class PreferenceHelper {

    public final static String KEY_IS_AUTHENTICATED = "isAuthenticated";
    public final static String KEY_IS_NOT_FIRST_INSTALLED = "isNotFirstInstalled";
    public final static String KEY_SIGN_IN = "signInVia";
    public final static String KEY_SIGN_IN_FACEBOOK = "signFb";
    public final static String KEY_VIDEO_ID = "videoId"; // videoID, @ get upload URL
    public final static String KEY_URL_UPLOAD = "urlUpload"; // for get upload URL
    public final static String KEY_BYTE_WRITTEN = "byte_written";
    public final static String KEY_TOKEN = "token";
    public final static String KEY_USER_ID = "userId";
    public final static String KEY_EMAIL = "email";
    public final static String KEY_PHONE = "phone";
    public final static String KEY_NAME = "name";
    public final static String KEY_STATE = "state";
    public final static String KEY_OFFSET = "offset";
    public final static String KEY_IS_PAUSE = "1";
    public final static String KEY_ADS = "adsUrl";
    public final static String KEY_CATEGORY_IDS = "categoryIds";

    private static PreferenceHelper mInstance;
    private SharedPreferences mPreferences;

    /**
     * Lazily creates one shared instance on first use. Later calls return that same instance.
     */
    public static PreferenceHelper getInstance() {
        if (mInstance == null) {
            mInstance = new PreferenceHelper();
        }
        return mInstance;
    }

    public PreferenceHelper() {
        // All keys live in the default shared preferences file of the context from
        // ApplicationMain.getInstance().
        mPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationMain.getInstance());
    }

    public void saveSession(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void saveSession(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void saveSession(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void saveSession(String key, Set<String> value) {
        mPreferences.edit().putStringSet(key, value).apply();
    }

    /**
     * Defaults for missing keys: false, 0, "" and an empty set. An absent value cannot be told
     * apart from a stored default.
     */
    public boolean getSessionBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public int getSessionInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public String getSessionString(String key) {
        return mPreferences.getString(key, "");
    }

    public Set<String> getSessionStringSet(String key) {
        // The returned set should be treated as read-only. To change it, save a new set with
        // saveSession.
        return mPreferences.getStringSet(key, new HashSet<String>());
    }

    /**
     * Put data to SharePreference which is store User's login info
     *
     * @param value User model
     */
    public void login(SignInResponseModel.MemberModel value) {

        saveSession(KEY_TOKEN, value.token);
        saveSession(KEY_USER_ID, value.id);
        saveSession(KEY_NAME, value.name);
        saveSession(KEY_EMAIL, value.email);
        saveSession(KEY_PHONE, value.phone);

    }

    /**
     * Put data to SharePreference which is store User's login info
     * and mark the user as authenticated
     *
     * @param token session token
     * @param userid user id
     * @param email user email
     */
    public void login(String token, int userid, String email) {

        // The user id is stored as a String, e.g. 42 becomes "42". Read it with getSessionString,
        // not getSessionInt.
        mPreferences.edit().putString(KEY_TOKEN, token).apply();
        mPreferences.edit().putString(KEY_USER_ID, String.valueOf(userid)).apply();
        saveSession(KEY_EMAIL, email);
        mPreferences.edit().putBoolean(KEY_IS_AUTHENTICATED, true).apply();

    }

    /**
     * Clear SharePreference data
     */
    public void logout() {
        // clear() also removes KEY_IS_NOT_FIRST_INSTALLED. Writing it again afterwards keeps
        // isFirstInstalled false after logout.
        mPreferences.edit().clear().apply();
        saveSession(KEY_IS_NOT_FIRST_INSTALLED, true);
    }

    /**
     * Get login status
     *
     * @return boolean: Whether shared preference has login data or not
     */
    public boolean isAuthenticated() {
        return getSessionBoolean(KEY_IS_AUTHENTICATED);
    }

    /**
     * Check is first installation (new user)
     *
     * @return true if the app has not been marked as installed before
     */
    public boolean isFirstInstalled() {
        return !getSessionBoolean(KEY_IS_NOT_FIRST_INSTALLED);
    }

    /**
     * Get SharePreference editor
     */
    public SharedPreferences.Editor getEditor() {
        return mPreferences.edit();
    }

    /**
     * Get SharePreference instance
     */
    public SharedPreferences getPreferences() {
        return mPreferences;
    }

}
