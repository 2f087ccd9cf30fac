/*
 * Lets the user choose one of three skins: black, violet or white. Checking a radio button loads
 * that skin's package from SkinPaths.ROOT_DIR through SkinLoader. A successful load keeps its
 * path, resources and package name and recolors this screen as a preview. Done saves the type,
 * path and package to SkinColorSessions, hands the resources and package name to the application's
 * skinManager, and applies them through SkinInstaller before closing. Back closes without saving
 * anything.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.skin.SkinResource;
import com.galsaza.action.skin.SkinColorResolver;
import com.galsaza.action.skin.SkinColorSessions;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.skin.SkinLoader;
import com.galsaza.action.skin.SkinPaths;
import com.galsaza.action.skin.SkinViewBinder;
import com.galsaza.app.WAApplication;
import com.galsaza.sackit.R;

public class ChangeColorActivity extends Activity {
	
	private TextView titleView = null;
	private Button backButton = null;
	private Button finishButton = null;
	private RadioGroup skinGroup = null;
	private RadioButton blackRadio = null;
	private RadioButton violetRadio = null;
	private RadioButton whiteRadio = null;
	
	/**
	 * Starts from the saved skin type and changes with each radio choice, even when that skin then
	 * fails to load.
	 */
	private int skinType = SkinColorSessions.getSkinType();
	private String skinPath = null;
	private Resources skinResources = null;
	private String skinPackName = null;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_change_color_content);
		
		initViews();
		setListeners();
		
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		blackRadio.setEnabled(true);
		violetRadio.setEnabled(true);
		whiteRadio.setEnabled(true);
		// Type 0 is black, 1 is violet and 2 is white, the same mapping checkedListener uses. The
		// current skin's button is disabled so it cannot be picked again; any other value leaves
		// all three enabled.
		if (skinType == 0) {
			blackRadio.setEnabled(false);
		} else if (skinType == 1) {
			violetRadio.setEnabled(false);
		} else if (skinType == 2) {
			whiteRadio.setEnabled(false);
		}
		refreshState();
	}

	public void initViews(){
		titleView = (TextView) findViewById(R.id.vtxt_title);
		backButton = (Button) findViewById(R.id.vbtn_back);
		finishButton = (Button) findViewById(R.id.vbtn_finish);
		skinGroup = (RadioGroup) findViewById(R.id.vradiobtn_group);
		blackRadio = (RadioButton) findViewById(R.id.vradiobtn_black);
		violetRadio = (RadioButton) findViewById(R.id.vradiobtn_violet);
		whiteRadio = (RadioButton) findViewById(R.id.vradiobtn_write);
		finishButton.setText(SkinResource.getString("devicelist_Done"));
		
		SkinViewBinder.bindSkin(blackRadio, "select_btn_black");
		SkinViewBinder.bindSkin(violetRadio, "select_btn_violet");
		SkinViewBinder.bindSkin(whiteRadio, "select_btn_white");
		
		backButton.setText(SkinResource.getSkinText(SkinResource.getString("devicelist_BACK")));
	}
	
	public void setListeners(){
		skinGroup.setOnCheckedChangeListener(checkedListener);
		backButton.setOnClickListener(clickListener);
		finishButton.setOnClickListener(clickListener);
	}
	
	public void initData(){
		
	}
	
	public void refreshState() {
		
	}
    View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == finishButton) {
				// The three fields are set together only by a successful load; if any is null,
				// the chosen skin did not load, and Done just closes the screen.
				final String theSkinPath = skinPath;
				final Resources theResources = skinResources;
				final String theSkinPackName = skinPackName;
				
				if (theSkinPath != null && theResources != null && theSkinPackName != null) {
					// Nothing is saved or applied unless all three loaded values are present.
					SkinColorSessions.saveSkinType(skinType);
					SkinColorSessions.saveSkinResourcePath(theSkinPath);
					SkinColorSessions.saveSkinPackName(theSkinPackName);
					
					if (theResources == null) {
						return;
					}
					
					WAApplication.instance.skinManager.setResources(theResources);
		        	WAApplication.instance.skinManager.setPackName(theSkinPackName); 
		        	SkinInstaller.getInstance().apply(); 
				}
			}
			
			finish();
		}
    	
    };
    
    RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Re-enabling all three buttons first leaves exactly the newly checked skin's button
			// disabled.
			blackRadio.setEnabled(true);
			violetRadio.setEnabled(true);
			whiteRadio.setEnabled(true);
			// Stays null when checkedId matches none of the three buttons, and is passed to
			// loadSkin as null.
			String loadPath = null;
			if (checkedId == blackRadio.getId()) {
				skinType = 0;
				loadPath = SkinPaths.ROOT_DIR + "skin_black.apk";
				blackRadio.setEnabled(false);
			} else if (checkedId == violetRadio.getId()) {
				skinType = 1;
				loadPath = SkinPaths.ROOT_DIR + "skin_violet.apk";
				violetRadio.setEnabled(false);
			} else if (checkedId == whiteRadio.getId()) {
				skinType = 2;
				loadPath = SkinPaths.ROOT_DIR + "skin_white.apk";
				whiteRadio.setEnabled(false);
			}
			
			loadSkin(loadPath);
	        
		}
	};
	
	private void loadSkin(final String loadPath) {
		// Only the fields set in onLoaded feed the Done handler; a failed load clears them, so Done
		// saves no earlier skin's path under the new skin type.
		SkinLoader.load(ChangeColorActivity.this, loadPath, new SkinLoader.Callback() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onLoaded(String resourcePath, Resources resources, String packName) {
				// These three values are always set together, and they are what Done later saves
				// and applies.
				skinPath = resourcePath;
				skinResources = resources;
				skinPackName = packName;
				applySkinColors(resources, packName);
			}
			
			@Override
			public void onFailed() {
				skinPath = null;
				skinResources = null;
				skinPackName = null;
			}
		});
	}
	
	/* apply the loaded skin's font and background colors to this screen */
	public void applySkinColors(Resources resources, String packName) {
		
		if (resources == null) {
			return;
		}
		
		int fontColor = SkinColorResolver.resolveColor(getApplication(), R.color.color_font_default, resources, "color_font_default", packName);
		int bgColor = SkinColorResolver.resolveColor(getApplication(), R.color.color_content_bg, resources, "color_content_bg", packName);
		
		titleView.setTextColor(fontColor);
		// The background goes on the window, so the whole screen takes the skin's background
		// color.
		getWindow().setBackgroundDrawable(new ColorDrawable(bgColor));
		backButton.setTextColor(fontColor);
		finishButton.setTextColor(fontColor);
	}
	

}
