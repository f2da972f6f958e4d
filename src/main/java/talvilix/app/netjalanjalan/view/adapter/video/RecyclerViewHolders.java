/*
 * Caches the child views of one video profile grid cell so the adapter can bind data without
 * repeated lookups. The constructor finds each view by id in the inflated item and registers the
 * holder as the item's click listener. A separate OnItemClickListener callback can be stored
 * through SetOnItemClickListener.
 */
package talvilix.app.netjalanjalan.view.adapter.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.kuassivi.view.ProgressProfileView;

import talvilix.app.netjalanjalan.R;

public class RecyclerViewHolders extends RecyclerView.ViewHolder implements
        View.OnClickListener{
    public TextView textViewTitle;
    public ProgressProfileView progressBar;
    public LinearLayout linearLayoutWait;
    public Button btnPause;
    public NetworkImageView imageView;
    public LinearLayout linearLayoutOverlay;
    public RelativeLayout btnClick;
    Context context;

    /**
     * Each cast assumes the inflated layout has a view of that type under the given id; a missing
     * id leaves the field null, and a wrong type throws ClassCastException.
     */
    public RecyclerViewHolders(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        textViewTitle= (TextView)itemView.findViewById(R.id.text_view_title);
        progressBar = (ProgressProfileView)itemView.findViewById(R.id.progress_bar);
        linearLayoutWait = (LinearLayout)itemView.findViewById(R.id.linear_layout_wait);
        btnPause =(Button)itemView.findViewById(R.id.btn_pause);
        imageView = (NetworkImageView) itemView.findViewById(R.id.image_view_ugc);
        linearLayoutOverlay = (LinearLayout)itemView.findViewById(R.id.linear_layout_overlay);
        btnClick = (RelativeLayout)itemView.findViewById(R.id.btn_click);
    }

    @Override
    public void onClick(View v) {

    }

    OnItemClickListener mItemClickListener;

    /**
     * Callback type that receives the clicked view and its adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view , int position);
    }

    /**
     * Replaces any previously stored callback; passing null clears it.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
