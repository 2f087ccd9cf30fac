/*
 * Full-screen, untitled activity for an upgrade offer. The buy button opens the URL passed in the
 * "buyUrl" intent extra, and the other button closes the activity. onCreate sets the window
 * features first, then inflates the layout. Then bindViews reads the extra and finds the views,
 * and only after that does setListeners attach handlers to them.
 */
package com.zentalia.amazonmusic_library.view.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;

public class AMVipBuy extends Activity {

    private TextView buyButton, noThanksButton;
    private TextView newLabel;
    private TextView goUnlimitedLabel;
    private TextView tensOfMillionsLabel;
    private TextView priceLabel;
    private TextView byTapingLabel;
    private TextView changeOrCancelLabel;
    private String buyUrl = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws when the
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.frag_vip_buy);
        bindViews();
        // This must follow bindViews, because the listeners are set on the fields that bindViews
        // fills.
        setListeners();
    }

    protected void bindViews(){
         // This replaces the empty default with whatever the launching intent carried. The value
         // is read only when the buy button is tapped.
         buyUrl = getIntent().getStringExtra("buyUrl");
        buyButton = (TextView) findViewById(R.id.prime_buy_btn);
        noThanksButton = (TextView) findViewById(R.id.prime_no_thanks_btn);
        newLabel = (TextView) findViewById(R.id.tv_new);
        goUnlimitedLabel = (TextView) findViewById(R.id.tv_go_unlimited);
        tensOfMillionsLabel = (TextView) findViewById(R.id.tv_tens_of_millons_more);
        priceLabel = (TextView) findViewById(R.id.tv_prime_pirce);
        byTapingLabel = (TextView) findViewById(R.id.tv_by_taping);
        changeOrCancelLabel = (TextView) findViewById(R.id.tv_change_or_cancle);

        //set font
        tensOfMillionsLabel.setTypeface(AmazonUtils.loadFont(this));

    }


    protected void setListeners(){

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(buyUrl);
                // ACTION_VIEW lets the system pick an app for the URI, for example a browser for
                // an http URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen without setting a result.
                AMVipBuy.this.finish();
            }
        });
    }
}
