/*
 * Shows the profile owner's uploads as grid cells that carry a title, a thumbnail, a moderation
 * overlay and an upload progress bar with a pause toggle. Each cell's looks come from its
 * UGCProfileModel: the moderation flag, the progress value and the pause flag. Pressing pause or
 * resume writes a status string to the stored VideoUploadModel through UploadDataSource and flips
 * the in-memory pause flag. It also tells ProfileActivity when the row is the upload the activity
 * tracks through its mId.
 */
package talvilix.app.netjalanjalan.view.adapter.explore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kuassivi.view.ProgressProfileView;

import java.util.List;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.model.video.UGCProfileModel;
import talvilix.app.netjalanjalan.model.video.VideoUploadModel;
import talvilix.app.netjalanjalan.utils.ImageLoader;
import talvilix.app.netjalanjalan.utils.UploadDataSource;
import talvilix.app.netjalanjalan.view.ApplicationMain;
import talvilix.app.netjalanjalan.view.activity.authentication.ProfileActivity;

public class GridUGCProfileAdapter extends BaseAdapter {
        ProfileActivity activity;
        List<UGCProfileModel> modelUGCList;
        public GridUGCProfileAdapter(ProfileActivity activity, List<UGCProfileModel> modelUGCList) {
            this.activity = activity;
            this.modelUGCList = modelUGCList;
        }

        @Override
        public int getCount() {
            // The number of cells follows the list that ProfileActivity passed in.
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
         * These fields are overwritten on every getView call and afterwards refer only to the last
         * position bound.
         */
        UGCProfileModel ugcModel;
        ImageLoader imageLoader;
        @Override
        public View getView(int position, View view, ViewGroup parent) {

          // The activity serves as the Context for both inflating and image loading.
          LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View v = layoutInflater.inflate(R.layout.item_grid_ugc_profile, null);
          ugcModel = modelUGCList.get(position);
          imageLoader = new ImageLoader(activity);
        TextView textViewTitle = (TextView)v.findViewById(R.id.text_view_title);
        LinearLayout linearLayoutWaitApp = (LinearLayout)v.findViewById(R.id.linear_layout_wait);
        final ImageView imageViewUGC = (ImageView)v.findViewById(R.id.image_view_ugc);
         final ProgressProfileView progressBar = (ProgressProfileView) v.findViewById(R.id.progress_bar);
        final Button btnPause = (Button) v.findViewById(R.id.btn_pause);
        // A moderation value of 0 shows the waiting overlay, and any other value hides it.
        if(ugcModel.getModerasi() == 0){
            linearLayoutWaitApp.setVisibility(View.VISIBLE);
        } else {
            linearLayoutWaitApp.setVisibility(View.GONE);
        }
        System.out.println("PROGRRRRRR "+ugcModel.getProgress());
        // Both bounds are strict. For example, progress 45 shows the bar at 45 with a pause
        // button, while 0 or 100 hides both.
        if(ugcModel.getProgress() > 0 && ugcModel.getProgress() < 100){
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(ugcModel.getProgress());
            btnPause.setVisibility(View.VISIBLE);
            btnPause.setBackgroundResource(R.drawable.ic_media_pause);
        } else
        {
            progressBar.setVisibility(View.GONE);
            btnPause.setVisibility(View.GONE);
        }

        // the listener must act on this row's item, not on the last one bound
        final UGCProfileModel rowModel = ugcModel;
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle decides from the row model's pause flag, not from the icon currently
                // on the button.
                if (!rowModel.isPause())
                {
                    // A new data source is opened for this click and closed after the update. If
                    // getByUgcId returns null, only the icon and the in-memory flag change.
                    UploadDataSource uploadDataSource = new UploadDataSource(ApplicationMain.getInstance());
                    uploadDataSource.open();
                    VideoUploadModel mModel = uploadDataSource.getByUgcId(rowModel.getUgcId());
                    if(mModel != null){
                        mModel.setStatus("isPause");
                        uploadDataSource.update(mModel);
                    }
                    uploadDataSource.close();
                    btnPause.setBackgroundResource(R.drawable.ic_media_play);
                    rowModel.setPause(true);
                    // The ids are compared as text, so an mId of 42 matches only a ugcId of
                    // exactly "42".
                    if(rowModel.getUgcId().equals(activity.mId + "")){
                        activity.setPause(true);
                    }
                } else {
                    // Resuming writes "isRunning" to the stored record and restores the pause
                    // icon. The activity resumes too when this row is the upload it tracks.
                    UploadDataSource uploadDataSource = new UploadDataSource(ApplicationMain.getInstance());
                    uploadDataSource.open();
                    VideoUploadModel mModel = uploadDataSource.getByUgcId(rowModel.getUgcId());
                    if(mModel != null){
                        mModel.setStatus("isRunning");
                        uploadDataSource.update(mModel);
                    }
                    uploadDataSource.close();
                    btnPause.setBackgroundResource(R.drawable.ic_media_pause);
                    rowModel.setPause(false);
                    if(rowModel.getUgcId().equals(activity.mId + "")){
                        activity.setPause(false);
                    }
                }
            }
        });
        // The thumbnail URL is the image endpoint with getImageId() appended as the id.
        imageLoader.DisplayImage("http://api.travel-app.example/api/img/get?id="+ugcModel.getImageId(), imageViewUGC);
        textViewTitle.setText(ugcModel.getTitle());
         return v;

          
        }


}
