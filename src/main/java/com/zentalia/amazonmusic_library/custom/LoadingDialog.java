/*
 * A centred, untitled dialog on a transparent window that shows a looping frame animation and an
 * optional line of text.
 */
package com.zentalia.amazonmusic_library.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;

public class LoadingDialog extends Dialog{
    TextView titleView;
    ImageView imageView;
    public LoadingDialog(Context context) {
        super(context);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // requestFeature must run before setContentView, which is why the window is set up before
        // initView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(context);
    }

    private void initView(Context context) {
        View rootView = (LayoutInflater.from(context)).inflate(R.layout.dlg_loading_prog, null);
        setContentView(rootView);
        titleView = (TextView) findViewById(R.id.vtitle);
        titleView.setText("请稍后");
        imageView = (ImageView) findViewById(R.id.vimg);
        // The image's background must be an AnimationDrawable from the layout, or this cast fails.
        // Turning one-shot off makes it repeat instead of stopping on the last frame.
        AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();
        drawable.setOneShot(false);
        drawable.start();
    }


    /**
     * A null text hides the title line rather than blanking it. The method returns the dialog so
     * calls can be chained.
     */
    public LoadingDialog setMessage(String text){
        if(text!=null){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        }
        else{
            titleView.setVisibility(View.GONE);
        }
        return this;
    }

}
