package talvilix.app.netjalanjalan;

/**
 * Permission names are prefixed with the app package, talvilix.app.netjalanjalan.
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="talvilix.app.netjalanjalan.permission.MAPS_RECEIVE";
    }
}
