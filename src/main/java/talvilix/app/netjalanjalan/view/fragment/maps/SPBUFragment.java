package talvilix.app.netjalanjalan.view.fragment.maps;

/**
 * SPBU tab: points of interest of category "1".
 */
public class SPBUFragment extends PoiFragment {

    public SPBUFragment() {
        super("1");
    }
}
