package talvilix.app.netjalanjalan.view.activity.base;

/**
 * Base of the upload flow screens (profile, upload, select location); they use only what
 * BaseActivity gives.
 */
public class BaseUploadActivity extends BaseActivity {
}
