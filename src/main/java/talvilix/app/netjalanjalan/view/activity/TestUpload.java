/*
 * Debug screen that opens the upload store and reads its queued uploads. It prints each upload's
 * id, video id, path, status, bytes written and file size to standard output, then closes the
 * store.
 */
package talvilix.app.netjalanjalan.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.model.video.VideoUploadModel;
import talvilix.app.netjalanjalan.utils.UploadDataSource;

public class TestUpload extends AppCompatActivity {
    List<VideoUploadModel> vumList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_upload);
        UploadDataSource uds = new UploadDataSource(this);
        // The store is opened before the list is read and closed after the printing loop; the
        // screen itself shows only its layout.
        uds.open();

        vumList = uds.getList();
        System.out.println("VUM SIZE : "+vumList.size());
        for (int i=0;i<vumList.size();i++){
            VideoUploadModel vum = vumList.get(i);
            System.out.println("QUEUE : "+vum.getId() + " - "+vum.getVideoId() + " - "+vum.getVideoPath()+ " - "+vum.getStatus() + " - "+vum.getBytesWritten() + " - "+vum.getFileSize());
        }
        uds.close();
    }
}
