package talvilix.app.netjalanjalan.view.fragment.maps;

/**
 * ATM tab: points of interest of category "3".
 */
public class ATMFragment extends PoiFragment {

    public ATMFragment() {
        super("3");
    }
}
