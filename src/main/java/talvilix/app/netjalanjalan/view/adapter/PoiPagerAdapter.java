/*
 * Supplies five map fragments to a ViewPager and builds the custom tab views for them. A position
 * drives three parallel lookups: getItem creates the fragment, getPageTitle or the title array
 * gives the label, and iconRes gives the tab icon, so all of them must keep the same order.
 * FragmentStatePagerAdapter may destroy fragments that are off screen and call getItem again
 * later, which gets a new instance each time.
 */
package talvilix.app.netjalanjalan.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.custom.RobotoRegular2;
import talvilix.app.netjalanjalan.view.fragment.maps.ATMFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.BengkelFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.PoskoMudikFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.SPBUFragment;
import talvilix.app.netjalanjalan.view.fragment.maps.UGCFragment;

public class PoiPagerAdapter extends FragmentStatePagerAdapter{
	Context context;
	public PoiPagerAdapter(Context context,FragmentManager fragmentManager) {
		super(fragmentManager);
		this.context = context;
	}
    /**
     * Indexes match getItem's order. Index 0 is for UGCFragment and index 4 is for
     * PoskoMudikFragment, so adding a tab means adding an entry here as well.
     */
    private int[] iconRes = {
            R.drawable.selector_tab_ugc,
            R.drawable.selector_tab_spbu,
            R.drawable.selector_tab_atm,
            R.drawable.selector_tab_bengkel,
            R.drawable.selector_tab_posko,
    };

    /**
     * getTabView takes its labels from this array. At position 1 it reads "Pom Bensin", while
     * getPageTitle returns "SPBU".
     */
    private String[] title = {"Home", "Pom Bensin", "ATM", "Bengkel", "Posko Mudik"};

    @Override
	public Fragment getItem(int position) {
		// A position outside 0 to 4 matches no case and returns null. getCount keeps the pager
		// from asking for one.
		Fragment fragment = null;
		switch (position){
            case 0 : fragment = new UGCFragment();
                break;
			case 1 : fragment = new SPBUFragment(); 
			break;
            case 2 : fragment = new ATMFragment();
                break;
            case 3 : fragment = new BengkelFragment();
                break;
            case 4 : fragment = new PoskoMudikFragment();
                break;

		}
		return fragment;
	}

	@Override
	public int getCount() {
		// This must equal the number of switch cases and the length of both arrays.
		return 5;
	}

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position){
            case 0 : title = "Home";
                break;
            case 1 : title = "SPBU";
                break;
            case 2 : title = "ATM";
                break;
            case 3 : title = "Bengkel";
                break;
            case 4 : title = "Posko Mudik";
                break;
        }
        return title;
    }

    public View getTabView(int position){
        // The position must lie between 0 and 4, or the array reads below throw
        // ArrayIndexOutOfBoundsException.
        View v = LayoutInflater.from(context).inflate(R.layout.item_tab_poi_pager, null);
        RobotoRegular2 tv = (RobotoRegular2) v.findViewById(R.id.text_view_title);
        tv.setText(title[position]);
        ImageView img = (ImageView) v.findViewById(R.id.image_view_icon);
        img.setImageResource(iconRes[position]);
        return v;
    }
}
