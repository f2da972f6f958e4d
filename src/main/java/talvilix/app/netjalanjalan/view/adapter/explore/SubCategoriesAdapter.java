/*
 * Gives a ViewPager one UGCContentFragment for each subcategory, with each page titled by the
 * subcategory's name. FragmentPagerAdapter keeps a fragment once it is created and calls getItem
 * only for positions that do not have one yet.
 */
package talvilix.app.netjalanjalan.view.adapter.explore;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import talvilix.app.netjalanjalan.model.explore.ModelSubCategories;
import talvilix.app.netjalanjalan.view.fragment.explore.UGCContentFragment;

public class SubCategoriesAdapter extends FragmentPagerAdapter{
	Context context;
	List<ModelSubCategories> subCategoriesList;
	ModelSubCategories modelSubCategories;
	int pages;
	int type;
	public SubCategoriesAdapter(Context context, int type, List<ModelSubCategories> data,FragmentManager fragmentManager) {
		super(fragmentManager);
		this.type = type;
		this.context = context;
		subCategoriesList = data;
	}

	@Override
	public Fragment getItem(int position) {
		
		// The field is overwritten by both getItem and getPageTitle, so it only holds whichever
		// entry was read last.
		modelSubCategories = subCategoriesList.get(position);
		String categoryName = modelSubCategories.getName();
		System.out.println();
		// The fragment gets the position plus one, so page 0 passes 1, along with the name.
		Fragment fragment = new UGCContentFragment(position+1,categoryName);
		return fragment;
	}

	@Override
	public int getCount() {
		return subCategoriesList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		modelSubCategories = subCategoriesList.get(position);
		// Concatenating with an empty string turns a null name into the title "null".
		String name = ""+modelSubCategories.getName();
		return name;
	}

}
