/*
 * Binds a list of comment models to rows of the item_comment layout, with one row per list entry.
 * Each getView call inflates a new row and loads the commenter's image through ImageLoader. It
 * then fills in the name and comment text and turns the created-date string into relative text
 * with TimeAgo. The constructor keeps the caller's list itself, so later changes to that list show
 * once the host refreshes the view.
 */
package talvilix.app.netjalanjalan.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.model.UGCCommentModel;
import talvilix.app.netjalanjalan.utils.ImageLoader;
import talvilix.app.netjalanjalan.utils.TimeAgo;

public class ListCommentAdapter extends BaseAdapter {
    List<UGCCommentModel> data;
    Context context;
	public ListCommentAdapter(Context context, List<UGCCommentModel> data) {
		this.data = data;
		this.context = context;
	}
	@Override
	public int getCount() {
		// The row count follows the list's current size, so the list must be set before the view
		// asks for rows.
		return data.size();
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
	      View v = layoutInflater.inflate(R.layout.item_comment, null);
          final ImageView imageViewComment = (ImageView)v.findViewById(R.id.image_view_comment);
          final TextView textViewName = (TextView)v.findViewById(R.id.text_view_name);
          final TextView textViewComment = (TextView)v.findViewById(R.id.text_view_comment);
          final TextView textViewTime = (TextView)v.findViewById(R.id.text_view_time);
          
          // The list view passes positions from 0 to getCount() minus one, so this lookup stays in
          // range while the list is unchanged.
          UGCCommentModel ugcCommentModel = data.get(position);
          ImageLoader imageLoader = new ImageLoader(context);
          imageLoader.DisplayImage(ugcCommentModel.getImg(), imageViewComment);
          textViewName.setText(ugcCommentModel.getName());
          textViewComment.setText(ugcCommentModel.getCommentContent());
          
          // The pattern expects a four-digit year, month and day joined by hyphens, then a 24-hour
          // time with seconds, all read in the device's default time zone.
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          try {
			// A string that does not match the pattern throws ParseException, and the time field
			// then keeps the layout's own text.
			Date mDate = sdf.parse(ugcCommentModel.getCreatedDate());
			  // getTime gives epoch milliseconds, which is the value passed to TimeAgo.timeAgo.
			  long timeInMilliseconds = mDate.getTime();
			    System.out.println("Date in milli :: " + timeInMilliseconds);
			    TimeAgo timeAgo = new TimeAgo(context);
			    timeAgo.timeAgo(timeInMilliseconds);
			    textViewTime.setText(""+timeAgo.timeAgo(timeInMilliseconds));
		} catch (ParseException e) {
			e.printStackTrace();
		}
          return v;  
	}
}
