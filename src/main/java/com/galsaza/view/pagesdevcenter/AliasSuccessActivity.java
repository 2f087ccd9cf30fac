/*
 * Shows a confirmation screen after a device has been renamed and added. onCreate inflates the
 * layout, binds the views, sets the skinned title and label text, and records an optional
 * "fromWPS" intent extra. onResume reads the application's current device and puts its name into
 * the success text. The back button, the next button and the hardware back key all just close the
 * screen.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinResource;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.sackit.R;

public class AliasSuccessActivity extends Activity {
	
	private TextView titleView = null;
	private ImageView backButton = null;
	private ImageView nextButton = null;
	
	private TextView successText = null;
	private TextView firstLabel = null;
	private TextView secondLabel = null;
	private TextView thirdLabel = null;
	/**
	 * Keeps its initial value unless the launching intent carries a "fromWPS" extra.
	 */
	String wpsSource = "";
	
	/**
	 * Static, so it is shared by every instance, and each onResume overwrites it with
	 * WAApplication.instance.currentDevice.
	 */
	public static DeviceItem selectedDevice = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_device_rename_success);
		
		initViews();
		// Must follow initViews, because it attaches listeners to backButton and nextButton, which
		// stay null until initViews binds them.
		setListeners();
		initData();
		
		Intent myIntent = getIntent();
		if(myIntent != null && myIntent.hasExtra("fromWPS")){
			this.wpsSource = myIntent.getStringExtra("fromWPS");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		selectedDevice = WAApplication.instance.currentDevice;
		if(selectedDevice != null)
		{
			// The skinned format string gets the device name substituted in; with no current
			// device, the layout's default text stays.
			this.successText.setText(String.format(SkinResource.getString("rename_success_and_added"), selectedDevice.Name));
		}
	}
	
	
	public void initViews(){
		titleView = (TextView) findViewById(R.id.vtitle);
		backButton = (ImageView) findViewById(R.id.iv_back);
		nextButton = (ImageView) findViewById(R.id.iv_next);
		successText = (TextView) findViewById(R.id.tv_suc_txt);
		
		firstLabel = (TextView) findViewById(R.id.vtxt_label1);
		secondLabel = (TextView) findViewById(R.id.vtxt_label2);
		thirdLabel = (TextView) findViewById(R.id.vtxt_label3);
		
		titleView.setText(SkinResource.getString("adddevice_Name_Device"));
		
		// These labels are null-checked because the layout may lack them, while titleView is used
		// unchecked.
		if(firstLabel != null)
		{
			firstLabel.setText(SkinResource.getString("BETTER DESIGN"));
		}
		
		if(secondLabel != null)
		{
			secondLabel.setText(SkinResource.getString("BETTER EXPERIENCE"));
		}
		
		if(thirdLabel != null){
			thirdLabel.setText(SkinResource.getString("BETTER VALUE"));
		}
	}
	
	
	public void initData(){
		
	}
	
	public void setListeners(){
		backButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
	}
	
    View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v == backButton){
				finish();
			}else if(v == nextButton){
				finish();
			}
			
		}
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			// Returns false after finish() instead of calling super, so the default back-key
			// handling is skipped.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
