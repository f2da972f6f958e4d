/*
 * Fills item_comment rows from a list of comment models, in the same way as the plain comment
 * list. Each getView call inflates a fresh row, loads the commenter's picture through ImageLoader
 * and sets the name and comment text. It also converts the stored creation date into relative
 * wording with TimeAgo. Only the list reference is kept, so entries added or removed by the caller
 * change the row count on the next refresh.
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

public class ListCommentDetailAdapter extends BaseAdapter {
    List<UGCCommentModel> data;
    Context context;
	public ListCommentDetailAdapter(Context context, List<UGCCommentModel> data) {
		this.data = data;
		this.context = context;
	}
	@Override
	public int getCount() {
		// The number of rows is read from the list on each call.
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
          
          // The position is an index into the list, so it must stay below the size that getCount
          // returned.
          UGCCommentModel ugcCommentModel = data.get(position);
          ImageLoader imageLoader = new ImageLoader(context);
          imageLoader.DisplayImage(ugcCommentModel.getImg(), imageViewComment);
          textViewName.setText(ugcCommentModel.getName());
          textViewComment.setText(ugcCommentModel.getCommentContent());
          
          // Dates must look like a four-digit year, month and day separated by hyphens, followed
          // by a 24-hour time with seconds, and they are read in the default time zone.
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          try {
			// If parsing fails, the catch below only prints the stack trace, so the row still
			// appears but its time text stays as the layout defines it.
			Date mDate = sdf.parse(ugcCommentModel.getCreatedDate());
			  // The parsed date becomes epoch milliseconds, which is the unit given to TimeAgo.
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
