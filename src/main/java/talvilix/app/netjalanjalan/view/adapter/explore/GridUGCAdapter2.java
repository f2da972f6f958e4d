/*
 * Binds UGCModel entries to item_grid_ugc cells that each show a title and a network image. Every
 * getView call inflates a new cell and builds a new ImageLoader. That loader then loads the
 * picture for the entry's image id into the cell's ImageView.
 */
package talvilix.app.netjalanjalan.view.adapter.explore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.model.video.UGCModel;
import talvilix.app.netjalanjalan.utils.ImageLoader;

public class GridUGCAdapter2 extends BaseAdapter {
		Context context;
		List<UGCModel> modelUGCList;
		public GridUGCAdapter2(Context context, List<UGCModel> modelUGCList) {
			this.context = context;
			this.modelUGCList = modelUGCList;
		}

		@Override
		public int getCount() {
			// The cell count is read from the list that was given to the constructor.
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
		/**
		 * Both fields are overwritten on every getView call, so afterwards they hold only the
		 * entry and loader of the last position bound.
		 */
		UGCModel ugcModel;
		ImageLoader imageLoader;
		@Override
		public View getView(int position, View view, ViewGroup parent) {

	      LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      View v = layoutInflater.inflate(R.layout.item_grid_ugc, null);
	      ugcModel = modelUGCList.get(position);
	      imageLoader = new ImageLoader(context);
		TextView textViewTitle = (TextView)v.findViewById(R.id.text_view_title);
		final ImageView imageViewUGC = (ImageView)v.findViewById(R.id.image_view_ugc);
		// The URL is the image endpoint with getImage() appended as the id. String concatenation
		// turns a null id into the text "null".
		imageLoader.DisplayImage("http://api.travel-app.example/api/img/get?id="+ugcModel.getImage(), imageViewUGC);
		textViewTitle.setText(ugcModel.getTitle());
		 return v;

	      
		}

	
	}
