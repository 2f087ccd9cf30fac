/*
 * Lets the user adjust bass, treble, a virtual setting and a midnight-mode switch on the
 * application's current device. applyDeviceStatus copies the device item's stored values onto the
 * controls and posts messages to messageHandler for the switch state and for which rows are shown.
 * Releasing a slider or toggling the switch writes the new value into the device item and sends an
 * "MCU+PAS+..." command over the device's connection. A PollThread, started in onResume and
 * stopped in onDestroy, sends a query every three seconds and then applies the device item's
 * values again.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.skin.SkinResource;
import com.galsaza.action.log.LogUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.sackit.R;
import com.galsaza.service.DeviceConnection;
import com.galsaza.service.DeviceServiceManager;

import config.ThemeConfig;

public class BassTrebleActivity extends Activity{
	
	private Button backButton = null;
	private TextView titleView = null;
	
	private SeekBar bassSeekBar = null;
	private SeekBar trebleSeekBar = null;
	private SeekBar virtualSeekBar = null;
	TextView trebleLabel = null;
	TextView bassLabel = null;
	private TextView midnightLabel = null;
	private Switch midnightSwitch = null;
	private Resources resources = null;
	
	
	/**
	 * Stays null until the first onResume, and is set back to null in onDestroy after the thread
	 * is told to stop.
	 */
	PollThread pollThread = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_bass_treble);
		
		resources = WAApplication.instance.getResources();
		initViews();
		setListeners();
		
		// Applies the stored values once, so the controls show them before the first poll pass
		// finishes.
		loadDeviceState();		
	}
	
	private void applyDeviceStatus() {
		DeviceItem currentDevice = WAApplication.instance.currentDevice;
		if(currentDevice == null)
			return;
		// Until bass_trebleResult holds text, nothing is applied and every control keeps its
		// layout default.
		if(currentDevice.bass_trebleResult == null || currentDevice.bass_trebleResult.length() == 0){
			return;
		}
		// The ll_vs row is shown only for project type A or B whose play medium is "HDMI" (any
		// case); every other combination hides it.
		if(DeviceProperty.projectTypes.isTypeA(currentDevice.project) || DeviceProperty.projectTypes.isTypeB(currentDevice.project)){
			if(currentDevice.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("HDMI")){
				messageHandler.sendEmptyMessage(showMessageWhat);
			}else {
				messageHandler.sendEmptyMessage(hideMessageWhat);
			}
		}else {
			messageHandler.sendEmptyMessage(hideMessageWhat);
		}
		int bassValue = currentDevice.bassValue;
		int trebleValue = currentDevice.trebleVlue;
		int virtualValue = currentDevice.vsValue;
		int mValue = currentDevice.mValue;
		LogUtil.AppLogger.log("MUZO-UI","bassValue: "
				+bassValue+"   trebleValue: "
				+trebleValue+"   virtualValue: "
				+virtualValue+"  mValue: "+mValue);
		// Bass and treble are stored as signed offsets, so adding 5 maps the range -5..5 onto
		// progress 0..10; for example, -3 becomes progress 2. The virtual value is used as is, on
		// a scale of 0..3.
		bassSeekBar.setProgress(bassValue+5);
		trebleSeekBar.setProgress(trebleValue+5);
		virtualSeekBar.setProgress(virtualValue);
		// An mValue of 0 posts what 0, which unchecks the switch; any other value posts 1, which
		// checks it.
		if(mValue == 0){
			messageHandler.sendEmptyMessage(0);
		}else {
			messageHandler.sendEmptyMessage(1);
		}
	}
	public void initViews(){
		backButton = (Button) findViewById(R.id.vback);
		titleView = (TextView) findViewById(R.id.vtitle);
		bassSeekBar = (SeekBar) findViewById(R.id.sb_bass);
		trebleSeekBar = (SeekBar) findViewById(R.id.sb_treble);
		virtualSeekBar = (SeekBar) findViewById(R.id.sb_vs);
		trebleLabel =  (TextView) findViewById(R.id.treble);
		bassLabel = (TextView) findViewById(R.id.bass);
		midnightLabel = (TextView) findViewById(R.id.tv_mid_night);
		midnightSwitch = (Switch) findViewById(R.id.switch_onOff);
		
		
		if(trebleLabel != null){
			trebleLabel.setText(SkinResource.getString("audiopro_setting_Treble"));
		}
		
		if(bassLabel != null)
		{
			bassLabel.setText(SkinResource.getString("audiopro_setting_Bass"));
		}
		
		titleView.setText(SkinResource.getString("devicelist_Bass___Treble").toUpperCase());
		// A maximum of 10 gives eleven steps, which match -5..5 after the offset of 5.
		bassSeekBar.setMax(10);
		trebleSeekBar.setMax(10);
		virtualSeekBar.setMax(3);
		// Runs during onCreate as well, and returns early while the device has no
		// bass_trebleResult yet.
		updateMidnightMode();
	}
	private void updateMidnightMode(){
		DeviceItem currentDevice = WAApplication.instance.currentDevice;
		if(currentDevice == null)
			return;
		if(currentDevice.bass_trebleResult == null || currentDevice.bass_trebleResult.length() == 0){
			return;
		}
		// Any play medium other than HDMI hides both the midnight label and the switch, whatever
		// the project type.
		if(!currentDevice.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("HDMI")){
			midnightLabel.setVisibility(View.GONE);
			midnightSwitch.setVisibility(View.GONE);
			return;
		}
		if(DeviceProperty.projectTypes.isTypeA(currentDevice.project) || DeviceProperty.projectTypes.isTypeB(currentDevice.project)){
			if(midnightLabel != null){
				midnightLabel.setText(SkinResource.getString("Midnight Mode(ARC)"));
			}
			// The switch is restyled only on API 21 and above: the thumb comes from a drawable,
			// and the skinned track is tinted with the theme colors when a color list exists. The
			// track is replaced only when the result is non-null.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				if(midnightSwitch != null){
					midnightSwitch.setBackground(null);
					midnightSwitch.setThumbResource(R.drawable.global_switch_thumb);
					Drawable trackDrawable = SkinResource.getDrawable(WAApplication.instance,0,"global_switch_track");
					ColorStateList colorList =  SkinResource.getColorStateList(ThemeConfig.switchTrackColor, ThemeConfig.themeColor);
					if(colorList != null)
						trackDrawable = SkinResource.tintDrawable(trackDrawable,colorList);
					
					if(trackDrawable != null){
						midnightSwitch.setTrackDrawable(trackDrawable);  
					}
				}
			}
			
		}
	}
	public void setListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		virtualSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Commands go out only when the user releases the thumb, so a drag sends one
				// command, not one per step.
				sendVirtualValue(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		
		bassSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Subtracting 5 undoes the display offset; for example, progress 8 sends +3.
				sendBassValue(seekBar.getProgress()-5);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		trebleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				sendTrebleValue(seekBar.getProgress()-5);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		if(midnightSwitch != null){
			midnightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// This listener also fires when messageHandler calls setChecked and the state
					// actually changes, so a polled value is also sent back as a command.
					if(isChecked){
						sendMValue(1);
					}else {
						sendMValue(0);
					}
				}
			});
		}
		
	}
	
	private void sendMValue(int value){
		DeviceItem currentDevice = WAApplication.instance.currentDevice;
		if(currentDevice == null)
			return;
		// The value is stored in the device item before sending, so the next applyDeviceStatus
		// shows it even when no connection is found.
		WAApplication.instance.currentDevice.mValue = value;
		// %02d pads to two characters, so 1 gives "MCU+PAS+M01&".
		String command = String.format("MCU+PAS+M%02d&", value);
		LogUtil.AppLogger.log("MUZO-UI","MValue  command: "+command);
		DeviceConnection connect = DeviceServiceManager.getInstance()
                 .getConnection(currentDevice.uuid);
		if(connect == null)
			return;
		connect.getClient().sendCommand(command);
	}
	
	private void sendVirtualValue(int value){
		DeviceItem currentDevice = WAApplication.instance.currentDevice;
		if(currentDevice == null)
			return;
		WAApplication.instance.currentDevice.vsValue = value;
		String command = String.format("MCU+PAS+V%02d&", value);
		LogUtil.AppLogger.log("MUZO-UI","VIRTUAL  command: "+command);
		DeviceConnection connect = DeviceServiceManager.getInstance()
                 .getConnection(currentDevice.uuid);
		if(connect == null)
			return;
		connect.getClient().sendCommand(command);
	}
	
	private void sendBassValue(int value){
		DeviceItem currentDevice = WAApplication.instance.currentDevice;
		if(currentDevice == null)
			return;
		WAApplication.instance.currentDevice.bassValue = value;
		// A negative value keeps its sign within the width of two: 3 gives "MCU+PAS+B03&" and -3
		// gives "MCU+PAS+B-3&".
		String command = String.format("MCU+PAS+B%02d&", value);
		LogUtil.AppLogger.log("MUZO-UI","BASS  command: "+command);
		DeviceConnection connect = DeviceServiceManager.getInstance()
                 .getConnection(currentDevice.uuid);
		if(connect == null)
			return;
		if(connect.getClient() == null)
			return;
		connect.getClient().sendCommand(command);
	}
	
	private void sendTrebleValue(int value){
		DeviceItem currentDevice = WAApplication.instance.currentDevice;
		if(currentDevice == null)
			return;
		WAApplication.instance.currentDevice.trebleVlue = value;
		String command = String.format("MCU+PAS+T%02d&", value);
		LogUtil.AppLogger.log("MUZO-UI","TREBLE command: "+command);
		DeviceConnection connect = DeviceServiceManager.getInstance()
                 .getConnection(currentDevice.uuid);
		if(connect == null)
			return;
		connect.getClient().sendCommand(command);
	}
	
	// Polls the device for its current settings every three seconds and refreshes the controls.
	class PollThread extends Thread {
		/**
		 * Checked once per pass, so setRunning(false) stops the loop only after the current pass,
		 * including its sleep and apply, has finished.
		 */
		private boolean running = true ;
		private final String queryCommand = "MCU+PAS+GET&";
		PollThread() {
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			// Each pass sends the query, sleeps three seconds, then applies the device item's
			// values. A missing device, connection or client returns and ends the thread;
			// pollThread stays set, so onResume does not start another.
			while (running) {
				try {
					DeviceItem currentDevice = WAApplication.instance.currentDevice;
					if(currentDevice == null)
						return;
					DeviceConnection connect = DeviceServiceManager.getInstance()
			                .getConnection(currentDevice.uuid);
					if(connect == null)
						return;
					if(connect.getClient() == null)
						return;
					connect.getClient().sendCommand(queryCommand);
					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on the poll thread, not the UI thread.
				applyDeviceStatus();
			}

		}
	}
	
    public void loadDeviceState() {
     
        	applyDeviceStatus();
        
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Allows at most one poll thread per activity instance, however often the screen resumes.
		if(pollThread == null){
			pollThread = new PollThread();
			pollThread.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(pollThread != null){
			pollThread.setRunning(false);
			pollThread = null;
		}
	}
	
	/**
	 * Codes 2 and 3 are distinct from the switch codes 0 and 1, so one handler can serve both
	 * kinds of message.
	 */
	private final int hideMessageWhat = 2;
	private final int showMessageWhat = 3;
	/**
	 * All view updates from the poll thread are routed through this handler: what codes 0 and 1
	 * drive the switch, 2 and 3 the ll_vs row and the midnight row.
	 */
	Handler messageHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 if (msg.what == 0) {
					if (midnightSwitch != null) {
						midnightSwitch.setChecked(false);
					}
				} else if(msg.what == 1) {
					if (midnightSwitch != null) {
						midnightSwitch.setChecked(true);
					}
				}
			 if(msg.what == hideMessageWhat){
				 findViewById(R.id.ll_vs).setVisibility(View.GONE);
			 }else if (msg.what == showMessageWhat) {
				 findViewById(R.id.ll_vs).setVisibility(View.VISIBLE);
			 }
			 // The device may first answer after onCreate, so the midnight row follows its answer too.
			 if(msg.what == hideMessageWhat || msg.what == showMessageWhat){
				 updateMidnightMode();
			 }
		 	}
		};
}
