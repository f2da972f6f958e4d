/*
 * Shows the first-run walkthrough, with one partly bold line of text and a get-started button. The
 * button records that the walkthrough has been seen, then moves on to the ad screen or the home
 * screen, chosen by the static flag the splash set from its ad request.
 */
package talvilix.app.netjalanjalan.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import talvilix.app.netjalanjalan.R;
import talvilix.app.netjalanjalan.helper.PreferenceHelper;
import talvilix.app.netjalanjalan.utils.Constants;

public class WalkthroughActivity extends AppCompatActivity {
    private TextView textViewWalkthrough1;
    private Button btnGetStarted;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        //BIND COMPONENT
        initComponent();

        // The string resource is wrapped in <b> tags and rendered through Html.fromHtml, so only
        // the resource text is bold and the leading "on " stays plain.
        String sourceString = "on <b>" + getResources().getText(R.string.walkthrough_text_3)+ "</b> " ;
        textViewWalkthrough1.setText(Html.fromHtml(sourceString));
    }

    private void initComponent() {
        textViewWalkthrough1 = (TextView) findViewById(R.id.text_view_walkthrough_2);
        btnGetStarted = (Button) findViewById(R.id.btn_get_started);
        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches save "isNotFirstInstalled" before leaving. AdsActivity is started
                // here without the "ads_id" extra that the splash passes; it loads the ad itself.
                if(Constants.isAdsAvailable == false){
                    PreferenceHelper.getInstance().saveSession("isNotFirstInstalled", true);
                    Intent i = new Intent(WalkthroughActivity.this, HomeActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    PreferenceHelper.getInstance().saveSession("isNotFirstInstalled", true);
                    Intent i = new Intent(WalkthroughActivity.this, AdsActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
    }
}
