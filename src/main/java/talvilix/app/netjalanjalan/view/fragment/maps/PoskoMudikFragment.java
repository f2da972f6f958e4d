package talvilix.app.netjalanjalan.view.fragment.maps;

/**
 * Posko Mudik tab: points of interest of category "4".
 */
public class PoskoMudikFragment extends PoiFragment {

    public PoskoMudikFragment() {
        super("4");
    }
}
