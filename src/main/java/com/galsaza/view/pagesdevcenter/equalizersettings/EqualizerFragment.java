/*
 * Shows a bass SeekBar and a treble SeekBar for the application's current device and keeps them in
 * step with the speaker. When a drag ends or Reset is pressed, sendEqValue sends the new 0..10
 * value and then a query through the device's CommandSender. While resumed, the fragment is
 * registered on the default EventBus, requests the current EQ in onResume, and applies
 * EqStatusEvent reports for its device in onEQStatusChanged. The per-band timestamps written when
 * sending are read on receiving, so reports arriving less than minUpdateInterval after a local
 * change are dropped instead of moving the bar.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.skin.SkinResource;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.sackit.R;
import com.galsaza.service.DeviceConnection;
import com.galsaza.service.DeviceServiceManager;
import com.zentalia.control.command.CommandSender;
import com.galsaza.view.pagesdevcenter.equalizersettings.event.EqStatusEvent;
import com.galsaza.view.pagesdevcenter.equalizersettings.command.EqCommands;

import config.ThemeConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EqualizerFragment extends BaseSettingsFragment {
    
    private TextView titleLabel = null;
    private Button resetButton = null;
    private Button backButton = null;
    private SeekBar bassSeekBar = null;
    private SeekBar trebleSeekBar = null;
    private TextView bassLabel;
    private TextView trebleLabel;
    // Device whose EQ is edited
    private DeviceItem deviceItem = null;
    
    // Button click listener
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the Reset button goes through this listener; the back button gets its own
            // listener in bindListeners.
            EqualizerFragment.this.onViewClicked(v);
        }
    };
    
    // SeekBar change listener
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        
        // Values are sent only when the finger lifts, so a drag produces one command rather than
        // one per step. Programmatic setProgress calls, from reset or device reports, reach only
        // the empty onProgressChanged and send nothing.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int value = seekBar.getProgress();
            if (seekBar == bassSeekBar) {
                sendEqValue(0, value);
            } else if (seekBar == trebleSeekBar) {
                sendEqValue(1, value);
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a current device the views are still found and bound; the bars keep their
        // defaults and send nothing.
        deviceItem = WAApplication.instance.currentDevice;
        
        // The inflated view is kept across view creations. A reused view is still attached to its
        // previous container, and a View can have only one parent, so it is detached before being
        // returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_eq, null);
        } else {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        
        // initViews must run first: it looks up the views that bindListeners and applyTheme then
        // use.
        initViews();
        bindListeners();
        applyTheme();
        
        return rootView;
    }
    
    public void initViews() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleLabel = (TextView) rootView.findViewById(R.id.vtitle);
        resetButton = (Button) rootView.findViewById(R.id.vbtn5);
        bassLabel = (TextView) rootView.findViewById(R.id.vtxt2);
        trebleLabel = (TextView) rootView.findViewById(R.id.vtxt3);
        bassSeekBar = (SeekBar) rootView.findViewById(R.id.vseekbar1);
        trebleSeekBar = (SeekBar) rootView.findViewById(R.id.vseekbar2);

        // Set SeekBar range
        bassSeekBar.setMax(10);
        trebleSeekBar.setMax(10);
        
        // Set initial values: the device holds the speaker's -5..5, the bars run 0..10
        if (deviceItem != null) {
            // For example, a bassValue of -2 shows as 3, and 0 shows as 5, the middle of the bar.
            bassSeekBar.setProgress(deviceItem.bassValue + 5);
            trebleSeekBar.setProgress(deviceItem.trebleVlue + 5);
        }
        
        // Apply theme strings
        applyLabels();
    }

    private void applyLabels(){
        com.skin.SkinTextUtil.setText(titleLabel, SkinResource.getString("EQ"),1);
        com.skin.SkinTextUtil.setText(bassLabel,SkinResource.getString("Bass"),1);
        com.skin.SkinTextUtil.setText(trebleLabel,SkinResource.getString("Treble"),1);
        com.skin.SkinTextUtil.setText(resetButton,SkinResource.getString("Reset"),1);
    }
    public void bindListeners() {
        resetButton.setOnClickListener(buttonClickListener);
        bassSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        trebleSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back closes the whole host activity rather than popping this fragment.
                getActivity().finish();
            }
        });
    }
    
    public void applyTheme() { applyThemeColors(); }
    
    private void applyThemeColors() {
        applyHeaderTheme();
        if (bassLabel != null) bassLabel.setTextColor(ThemeConfig.textColor);
        if (trebleLabel != null) trebleLabel.setTextColor(ThemeConfig.textColor);
        
        // Apply button theme
        Drawable btnBackground = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        ColorStateList btnColor = SkinResource.createColorStateList(ThemeConfig.buttonNormalColor, ThemeConfig.buttonPressedColor);
        
        // The button background is tinted with a normal/pressed state list only when one could be
        // created; otherwise the untinted drawable is used.
        if (btnColor != null) {
            btnBackground = SkinResource.tintDrawable(btnBackground, btnColor);
        }
        
        if (btnBackground != null && resetButton != null) {
            resetButton.setBackground(btnBackground);
            resetButton.setTextColor(ThemeConfig.buttonTextColor);
        }
        
        // Apply SeekBar theme
        styleSeekBar(bassSeekBar);
        styleSeekBar(trebleSeekBar);
    }
    
    private void styleSeekBar(SeekBar seekBar) {
        // Does nothing for a missing bar. Otherwise it builds a replacement progress drawable with
        // gray background and secondary layers and a theme-coloured progress layer.
        if (seekBar == null) return;
        
        // Create progress drawables
        android.graphics.drawable.ColorDrawable backgroundDrawable = 
            new android.graphics.drawable.ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        android.graphics.drawable.ColorDrawable secondaryDrawable = 
            new android.graphics.drawable.ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
        android.graphics.drawable.ColorDrawable progressDrawable = 
            new android.graphics.drawable.ColorDrawable(ThemeConfig.seekBarProgressColor);
        
        // With Gravity.LEFT and a width scale of 1.0, the coloured layer is cut from the right by
        // its level, which ProgressBar sets from the progress; the height scale -1 leaves the
        // height unscaled.
        android.graphics.drawable.ScaleDrawable scaleDrawable = 
            new android.graphics.drawable.ScaleDrawable(progressDrawable, Gravity.LEFT, 1.0f, -1);
        
        Drawable[] drawables = new Drawable[] { backgroundDrawable, secondaryDrawable, scaleDrawable };
        android.graphics.drawable.LayerDrawable layerDrawable = 
            new android.graphics.drawable.LayerDrawable(drawables);
        
        // ProgressBar finds the layers by these ids; the progress id is what makes the coloured
        // layer follow the value.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        
        // A new drawable has empty bounds until the next layout, so the old bounds are copied to
        // keep the track visible straight away.
        Rect bounds = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable(layerDrawable);
        seekBar.getProgressDrawable().setBounds(bounds);
        
        // Apply thumb
        Drawable thumbDrawable = SkinResource.getDrawable("thumb_color_arc_picker");
        // The thumb is replaced only when the skin supplies this drawable; otherwise the layout's
        // thumb stays.
        if (thumbDrawable != null) {
            seekBar.setThumb(thumbDrawable);
        }
        
        // Set padding
        seekBar.setPadding((int)WAApplication.appResources.getDimension(R.dimen.width_15), 0,
                          (int)WAApplication.appResources.getDimension(R.dimen.width_15), 0);
    }
    
    private void applyHeaderTheme() {
        View headerView = rootView.findViewById(R.id.vheader);
        if (headerView != null) headerView.setBackgroundColor(ThemeConfig.headerBgColor);
        if (titleLabel != null) titleLabel.setTextColor(ThemeConfig.headerTextColor);
        if (rootView != null) rootView.setBackgroundColor(ThemeConfig.pageBgColor);
        
        Drawable backDrawable = WAApplication.appResources.getDrawable(R.drawable.select_icon_menu_back);
        backDrawable = SkinResource.wrapDrawable(backDrawable);
        ColorStateList backTintList = SkinResource.createColorStateList(ThemeConfig.headerTextColor, ThemeConfig.headerTextPressedColor);
        backDrawable = SkinResource.tintDrawable(backDrawable, backTintList);
        if (backDrawable != null && backButton != null) backButton.setBackground(backDrawable);
    }
    

    
    /**
     * Send EQ value to device
     * @param type 0 for Bass, 1 for Treble
     * @param value EQ value (0 to 10)
     */
    private void sendEqValue(int type, int value) {
        // Each missing link (no device, no connection, no sender) makes the call a silent no-op,
        // and the bar keeps the value it shows.
        if (deviceItem == null) return;
        DeviceConnection connection = DeviceServiceManager.getInstance()
            .getConnection(deviceItem.uuid);
        if (connection == null) return;
        
        CommandSender sender = connection.getCommandSender();
        if (sender == null) return;
        if (type == 0) {
            // Bass
            sender.send(EqCommands.bassCommand(value));
            // The time is stamped after the set command and before the query. A reply to that
            // query arriving within minUpdateInterval is therefore ignored by onEQStatusChanged.
            lastBassUpdateTime = System.currentTimeMillis();
            sender.send(EqCommands.queryCommand());
        } else if (type == 1) {
            // Treble
            sender.send(EqCommands.trebleCommand(value));
            lastTrebleUpdateTime = System.currentTimeMillis();
            sender.send(EqCommands.queryCommand());
        }
    }
    
    private void onViewClicked(View v) {
        if (v == resetButton) {
            resetToDefault();
        }
    }
    
    /**
     * Bar value 5 is the midpoint of 0..10, which is 0 on the device's -5..5 scale. Both bands are
     * sent even if already at 5, and each send stamps its own update time.
     */
    private void resetToDefault() {
        // Reset to default flat EQ
        bassSeekBar.setProgress(5);
        trebleSeekBar.setProgress(5);
        sendEqValue(0, 5);
        sendEqValue(1, 5);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keep the subscription paired, so EQ events
        // are delivered only while the fragment is resumed.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // request current EQ from device and update UI
        DeviceConnection connection = deviceItem == null ? null : DeviceServiceManager.getInstance().getConnection(deviceItem.uuid);
        CommandSender sender = connection == null ? null : connection.getCommandSender();
        if (sender != null) {
            // Eventually response will arrive via EventBus and update seekbars
            sender.send(EqCommands.queryCommand());
        }
    }

    // LastUpdateTime for data throttle 
    private long lastBassUpdateTime = 0;
    private long lastTrebleUpdateTime = 0;
    private long minUpdateInterval = 1000; // device updates within this many milliseconds after a local change are ignored

    @Override
    public void onPause() {
        super.onPause();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEQStatusChanged(EqStatusEvent ev) {
        // MAIN thread mode lets the handler set the bars directly. A null activity means the
        // fragment is no longer attached, so the event is dropped.
        if (getActivity() == null) return;
        if (deviceItem == null || !deviceItem.uuid.equals(ev.getUuid())) return;
        // Keys are compared as exact strings, and bass and treble are throttled separately. For
        // example, after a local bass change at t = 10000 ms, a bass report at 10600 is dropped
        // (600 < 1000), and one at 11200 is applied.
        if(ev.getKey().equals("MCU+PAS+EQ:bass:")){
            //means msg from device about bass value, we need to change UI on phone
            // Update UI only if at least 1 second passed since last local change
            if (System.currentTimeMillis() - lastBassUpdateTime < minUpdateInterval) {
                return;
            }
            // The reported value is passed unchanged, and SeekBar clamps it to its 0..10 range.
            bassSeekBar.setProgress(ev.getValue());
        }else if(ev.getKey().equals("MCU+PAS+EQ:treble:")){
            //treble situation
            if (System.currentTimeMillis() - lastTrebleUpdateTime < minUpdateInterval) {
                return;
            }
            trebleSeekBar.setProgress(ev.getValue());
        }
    }

}
