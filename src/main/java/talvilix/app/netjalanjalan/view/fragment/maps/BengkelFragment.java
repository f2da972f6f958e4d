package talvilix.app.netjalanjalan.view.fragment.maps;

/**
 * Bengkel tab: points of interest of category "2".
 */
public class BengkelFragment extends PoiFragment {

    public BengkelFragment() {
        super("2");
    }
}
