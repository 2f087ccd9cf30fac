/*
 * Drives the screen where the user puts a device into setup mode before a Bluetooth LE search, and
 * it only lets Next go ahead once location permission and the Bluetooth adapter state allow it.
 * Creating the view fills in texts, starts the tip animation and asks for coarse location
 * permission. A grant leads to initBluetooth, which reads the adapter and sets bluetoothEnabled
 * and the Next label. A broadcast receiver, registered in onCreate and removed in onDestroy, keeps
 * that state current when Bluetooth is switched on or off, and onResume swaps between the GPS
 * prompt and the main content. Next then moves the host activity to the BLE device list, shows a
 * permission toast, or opens Bluetooth settings.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.skin.SkinResource;
import com.skin.font.FontHelper;
import com.skin.font.FontProvider;
import com.galsaza.action.log.LogUtil.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.sackit.R;
import com.galsaza.utils.anim.AnimUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeConfig;

public class BleWpsFragment extends BleSetupFragment {
    private View rootView = null;
    private TextView hintText;
    private ImageView boxImage;
    ImageView tipImage;
    private Button nextButton;
    private AnimationDrawable animation;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set only by the permission path: true below Android M, when the permission is already held,
     * or when the request result grants it. It stays false after a denial, and then Next only
     * shows a toast.
     */
    private boolean locationGranted;
    /**
     * Mirrors the adapter's enabled state as last read by updateBluetoothState. It stays false if
     * the adapter was never obtained, and in that case Next opens Bluetooth settings.
     */
    private boolean bluetoothEnabled;
    private FrameLayout contentBox;
    private View gpsLayout;
    private Button gpsButton = null;
    private TextView gpsHint = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses getActivity(), so the fragment must already be attached; the receiver stays
        // registered until onDestroy.
        registerStateReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 25 and above, every return to this screen, including coming back from the
        // location settings opened by the GPS button, rechecks location services and swaps the GPS
        // prompt and the content.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            checkLocationState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, but the setup steps below still
        // run each time. Listeners, texts, the animation and the permission request are therefore
        // applied again to the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ble_wps, null);
        }
        initViews();
        setListeners();
        applyStyles();
        initHeader(rootView);
        setBackVisible(rootView, true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        unregisterStateReceiver();
        super.onDestroy();
    }

    /**
     * The GPS views and the hint are null-checked, but the layout must provide the next button,
     * because setListeners and updateBluetoothState use it without a check.
     */
    public void initViews() {
        setNextVisible(rootView, false);
        setTitle(rootView, com.skin.SkinResource.getString("adddevice_Press_to_Enter_Setup_Mode"));
        tipImage = rootView.findViewById(R.id.tip1);
        boxImage = rootView.findViewById(R.id.vezlink_wps_boxa);
        hintText = rootView.findViewById(R.id.vezlink_wps_hinta);
        nextButton = rootView.findViewById(R.id.next);
        contentBox = rootView.findViewById(R.id.vcontent_box);
        gpsLayout = rootView.findViewById(R.id.rl_gps);
        gpsButton = rootView.findViewById(R.id.btn_gps);
        gpsHint = rootView.findViewById(R.id.tv_gps_hint);
        if (gpsButton != null) {
            gpsButton.setText(com.skin.SkinResource.getString("adddevice_Settings"));
        }
        if (gpsHint != null) {
            gpsHint.setText(com.skin.SkinResource.getString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_"));
        }
        if (hintText != null) {
            hintText.setText(com.skin.SkinResource.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
            hintText.setTextColor(ThemeConfig.textColor);
        }
        if (nextButton != null) {
            nextButton.setText(com.skin.SkinResource.getString("adddevice_Next"));
            nextButton.setBackground(com.skin.SkinResource.getButtonBackground());
        }
        // Ends by starting the animation and the permission request; if the permission is already
        // held, that request reads the Bluetooth adapter straight away.
        loadTipAnimation();
        requestLocationPermission();
    }


    public void setListeners() {
        nextButton.setOnClickListener(this::onNextClicked);
        if (gpsButton != null) {
            gpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system location source settings; the screen is rechecked in
                    // onResume when the user comes back.
                    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    BleWpsFragment.this.startActivity(settingsIntent);
                }
            });
        }
    }

    public void applyStyles() {
        if (gpsHint != null) {
            FontHelper.getInstance().applyFont(gpsHint, FontProvider.getInstance().getDefaultTypeface());
        }
        if (gpsHint != null) {
            gpsHint.setTextColor(ThemeConfig.textColor);
        }

        if (gpsButton != null) {
            gpsButton.setTextColor(ThemeConfig.buttonTextColor);
            // The shared button background is wrapped and tinted with a normal/pressed color state
            // list, so the GPS button follows the theme colors.
            Drawable gpsBg = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
            gpsBg = SkinResource.tintDrawable(SkinResource.wrapDrawable(gpsBg), SkinResource.createColorStateList(ThemeConfig.buttonNormalColor, ThemeConfig.buttonPressedColor));
            gpsButton.setBackground(gpsBg);
        }
    }

    private void onNextClicked(View view) {
        onNextClick();
    }

    /**
     * Shows either the GPS prompt or the setup content, never both, and sets the matching title.
     * The return value is the location-services state that drove this choice.
     */
    private boolean checkLocationState() {
        boolean isOpen = isLocationEnabled(getActivity());
        if (isOpen) {
            gpsLayout.setVisibility(View.INVISIBLE);
            contentBox.setVisibility(View.VISIBLE);
            setTitle(rootView, com.skin.SkinResource.getString("adddevice_Press_to_Enter_Setup_Mode"));
        } else {
            gpsLayout.setVisibility(View.VISIBLE);
            contentBox.setVisibility(View.INVISIBLE);
            setTitle(rootView, com.skin.SkinResource.getString("adddevice_Turn_on_GPS"));
        }
        return isOpen;
    }

    /**
     * Does nothing until the view exists. The box animation may come back null, and then only the
     * tip image is set.
     */
    public void loadTipAnimation() {
        if (rootView == null) {
            return;
        }
        applySkin(rootView);
        animation = AnimUtils.createSetupAnimation();
        if (animation != null) {
            boxImage.setImageDrawable(animation);
            animation.start();
        }
        if (tipImage != null) {
            tipImage.setVisibility(View.VISIBLE);
            Drawable tipDrawable = com.skin.SkinResource.getDrawable("deviceaddflow_passwordinput_001_an");
            if (tipDrawable != null) {
                // The bounds are set to the drawable's minimum size before it is handed to the
                // ImageView.
                tipDrawable.setBounds(0, 0, tipDrawable.getMinimumWidth(), tipDrawable.getMinimumHeight());
                tipImage.setImageDrawable(tipDrawable);
            }
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        if (getActivity() == null) {
            return;
        }
        // With nothing on the back stack there is no earlier step to return to, so the activity
        // finishes; otherwise the top entry is popped.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else if (LinkDeviceAddActivity.fromLinkLoader) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onNextClick() {
        // The tip animation is stopped and dropped before any check, so even a refused Next leaves
        // the box image still.
        super.onNextClick();
        if (animation != null) {
            animation.stop();
            animation = null;
            System.gc();
        }
        if (getActivity() == null) {
            return;
        }
        // Order matters: the location permission is checked first and only then the Bluetooth
        // state. A missing permission ends here with a toast even when Bluetooth is on.
        if (!locationGranted) {
            WAApplication.instance.showToast(getActivity(), true, SkinResource.getString("Please open location permissions"));
            AppLogger.log("BLE-SETUP", "没有开启位置权限");
            return;
        } else if (bluetoothEnabled) {
            // The cast requires the host activity to be LinkDeviceAddActivity.
            LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
            activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE_LIST);
            return;
        } else {
            // With Bluetooth off the user is sent to Bluetooth settings; once it is turned on, the
            // receiver updates bluetoothEnabled so the next press goes ahead.
            getActivity().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }

    /**
     * Registered for several Wi-Fi and connectivity actions as well, but it reacts only to
     * Bluetooth adapter state changes.
     */
    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // Transitional states such as turning on or turning off are ignored, and so is the
                // fallback of 0 for a missing extra. Only the settled on and off states trigger a
                // fresh read of the adapter.
                if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
                    updateBluetoothState();
                }
            }
        }
    };

    /**
     * Reads the adapter itself rather than the broadcast extra. With no adapter (initBluetooth
     * failed or has not run yet) neither the flag nor the label changes.
     */
    private void updateBluetoothState() {
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                bluetoothEnabled = true;
                nextButton.setText(com.skin.SkinResource.getString("adddevice_Next"));
            } else {
                bluetoothEnabled = false;
                nextButton.setText(com.skin.SkinResource.getString("BLE_Turn_on_bluetooth"));
            }
        }
    }

    private void initBluetooth() {
        //蓝牙初始化
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Without Bluetooth LE support a short failure toast is shown and the adapter stays
            // null, so bluetoothEnabled remains false.
            Toast.makeText(getActivity(), com.skin.SkinResource.getString("Fail"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Below Lollipop the method returns silently and leaves the adapter unset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(getActivity(), com.skin.SkinResource.getString("Fail"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Sets the first Next label and flag; later changes come through the receiver.
        updateBluetoothState();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 66 is the request code passed by requestLocationPermission.
        if (requestCode == 66) {
            // An empty result array, which Android delivers when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationGranted = true;
                if (getActivity() != null) {
                    initBluetooth();
                }
            } else {
                AppLogger.log("BLE-SETUP", "没有开启位置权限.");
                locationGranted = false;
            }
        }
    }

    /**
     * Below Android M there are no runtime permissions, so permission is treated as granted at
     * once. From M on, a missing coarse-location permission starts an asynchronous request that is
     * answered in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 66);
            } else {
                locationGranted = true;
                if (getActivity() != null) {
                    initBluetooth();
                }
            }
        } else {
            locationGranted = true;
            if (getActivity() != null) {
                initBluetooth();
            }
        }
    }

    /**
     * Keeps registerStateReceiver from registering the same receiver twice.
     */
    private boolean receiverRegistered = false;

    private void registerStateReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterStateReceiver() {
        // Unregisters only after a registration, because Android throws IllegalArgumentException
        // for a receiver it does not know.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(stateReceiver);
        }
    }
}
