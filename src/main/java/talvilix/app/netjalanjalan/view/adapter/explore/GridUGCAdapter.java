/*
 * Binds a list of ModelUGC entries to grid cells of item_grid_ugc, and each cell shows only the
 * entry's title text. It reuses a cell that the grid passes back instead of always inflating a new
 * one.
 */
package talvilix.app.netjalanjalan.view.adapter.explore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.model.explore.ModelUGC;

public class GridUGCAdapter extends BaseAdapter {
		Context context;
		/**
		 * The caller's list is stored directly, so the number of cells follows that list's size.
		 */
		List<ModelUGC> modelUGCList;
		public GridUGCAdapter(Context context, List<ModelUGC> modelUGCList) {
			this.context = context;
			this.modelUGCList = modelUGCList;
		}

		@Override
		public int getCount() {
			return modelUGCList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

	     LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  // A new view is inflated only when none is passed back; the title is set on every call,
		  // so a recycled view shows this position's item.
		  if (view == null) {
		   view = layoutInflater.inflate(R.layout.item_grid_ugc, null);
		  }
		  // Looking up a position at or beyond the list size throws IndexOutOfBoundsException. If
		  // the list shrinks, the host has to refresh the grid.
		  ModelUGC modelUGC = modelUGCList.get(position);
		  TextView textViewTitle = (TextView)view.findViewById(R.id.text_view_title);
		  textViewTitle.setText(modelUGC.getTitle());
		  return view;
	         

	      
		}
	}
