/*
 * Binds a list of video profile items into grid cells held by RecyclerViewHolders. For each
 * position, onBindViewHolder sets the title and progress and picks the wait layout and overlay
 * from the item's moderation value. It also shows or hides the upload progress views and loads the
 * thumbnail through the application's shared Volley ImageLoader. Finally it wires the cell's click
 * area to open UGCDetailsProfileActivity with the item's ugcid. The list is stored by reference,
 * so each bind reads whatever the caller's list holds at that moment.
 */
package talvilix.app.netjalanjalan.view.adapter.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.model.video.UGCProfileModel;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.authentication.ProfileActivity;
import talvilix.app.netjalanjalan.view.activity.explore.UGCDetailsProfileActivity;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolders> implements
        View.OnClickListener {
    /**
     * Read on every bind and by getItemCount; it must be non-null, and adapter positions index
     * straight into it.
     */
    private List<UGCProfileModel> itemList;
    private Context context;
    ProfileActivity activity = new ProfileActivity();
    int pos;
    boolean onPause=false;

    public RecyclerViewAdapter(Context context,
                               List<UGCProfileModel> itemList) {
        this.itemList = itemList;
        this.context = context;

    }
   public void setActivity( ProfileActivity activities){
      activity = activities;
    }
    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                item_grid_ugc_profile, null);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);

        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, final int position) {
        holder.textViewTitle.setText(itemList.get(position).getTitle());
        holder.progressBar.setProgress(itemList.get(position).getProgress());
        System.out.println("PROGRESS ADAPTER "+itemList.get(position).getProgress());
        // Resets the overlay to its default drawable on every bind, so a recycled cell does not
        // keep the previous item's colour; moderation values 1 and 2 then override it.
        holder.linearLayoutOverlay.setBackgroundResource(R.drawable.item_grid_title);
        // Moderation 0 shows the wait layout, 1 hides it with a clear overlay, and 2 hides it with
        // a fixed colour overlay; any other value leaves the wait layout as the recycled holder
        // had it.
        if(itemList.get(position).getModerasi()==0) {
            holder.linearLayoutWait.setVisibility(View.VISIBLE);
        } else if(itemList.get(position).getModerasi()==1){
            holder.linearLayoutWait.setVisibility(View.INVISIBLE);
            holder.linearLayoutOverlay.setBackgroundColor(Color.TRANSPARENT);
        } else if(itemList.get(position).getModerasi()==2){
            holder.linearLayoutWait.setVisibility(View.INVISIBLE);
            holder.linearLayoutOverlay.setBackgroundColor(Color.parseColor("#e5191c26"));
        }

        // Progress strictly between 0 and 100, for example 45, shows the bar and the pause button.
        // Exactly 0 or 100 hides both, and values outside 0..100 leave them as they were.
        if(itemList.get(position).getProgress()>0 && itemList.get(position).getProgress() <100) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.btnPause.setVisibility(View.VISIBLE);
            holder.btnPause.setBackgroundResource(R.drawable.ic_media_pause);
        }else if(itemList.get(position).getProgress()==100){
            holder.progressBar.setVisibility(View.GONE);
            holder.btnPause.setVisibility(View.GONE);
        }else if(itemList.get(position).getProgress()==0){
            holder.progressBar.setVisibility(View.GONE);
            holder.btnPause.setVisibility(View.GONE);
        }
        ImageLoader imageLoader = ApplicationMain.getInstance().getImageLoader();
        // The thumbnail request carries the item's image id and the view's current height in
        // pixels; NetworkImageView fetches it through the shared ImageLoader.
        holder.imageView.setImageUrl("http://api.media-app.example/api/img/get?id="+itemList.get(position).
                getImageId()+"&height="+holder.imageView.getHeight(), imageLoader);
        pos=position;

        holder.btnPause.setVisibility(View.GONE);

        // Items with moderation 2 get a disabled click area, so they cannot be opened from the
        // grid.
        if(itemList.get(position).getModerasi()==2) {
            holder.btnClick.setEnabled(false);
        } else {
            // recycled holders may still be disabled from a previous item
            holder.btnClick.setEnabled(true);
        }
        // Each bind replaces the previous listener; the new one captures this bind's position and
        // reads that item's ugc id only when tapped.
        holder.btnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    Intent i = new Intent(context, UGCDetailsProfileActivity.class);
                    i.putExtra("ugcid", itemList.get(position).getUgcId());
                    context.startActivity(i);


            }
        });

    }

    @Override
    public int getItemCount() {
        // The count is the list's current size, so the list must be non-null.
        return this.itemList.size();
    }

    @Override
    public void onClick(View v) {

    }
}
