/*
 * Shows an information and settings screen for the device held in
 * WAApplication.instance.currentDevice, as a list of DeviceSettingItem rows grouped under header
 * rows of type -1. onCreate builds the views, fills the label map and starts loadDeviceProperties.
 * That method requests the device's properties, going through the router device when pendSlave is
 * "slave", can also fetch the silence-upgrade time, and passes the result to buildItems, which
 * fills the adapter. Row clicks and adapter switch callbacks send commands through DeviceCommands
 * and the upgrade services; some then reload properties, and others leave the page after a fixed
 * delay, a short poll or a 30-second timeout. A local UPDATE_DEVICE_PROPERTIES broadcast also
 * triggers a reload, and onDestroy releases the dialogs, the handler, the timeout timer and the
 * receiver.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.skin.SkinResource;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.firmware.FirmwareUpdateCallback;
import com.galsaza.action.firmware.FirmwareUpdateListener;
import com.galsaza.action.log.LogUtil.AppLogger;
import com.galsaza.action.setting.DeviceSettingsAction;
import com.galsaza.action.version.FirmwareVersionFormatter;
import com.galsaza.adapter.DeviceListAdapter;
import com.galsaza.app.AppStateManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceSettingItem;
import com.galsaza.model.capability.CapabilityChecker;
import com.galsaza.model.capability.CapabilityMask;
import com.galsaza.sackit.R;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateManager;
import com.galsaza.utils.PasswordUtil;
import com.galsaza.utils.SignalUtils;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ThemeHelper;
import com.galsaza.utils.WifiConfigHelper;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.RequestCallback;
import com.galsaza.utils.upgrade.SilenceUpgradeService;
import com.galsaza.utils.upgrade.SilenceUpgradeStore;
import com.galsaza.utils.upgrade.UpgradeTimeFormatter;
import com.galsaza.view.dlg.ChooseLanguageDialog;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.InputDialog;
import com.galsaza.view.dlg.ListDialog;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.dlg.ResetPasswordDialog;
import com.galsaza.view.dlg.SetPasswordDialog;
import com.galsaza.view.pagesdevconfig.bt_transmitter.control.BtTransmitterController;
import com.galsaza.view.pagesdevconfig.bt_transmitter.control.BtTransmitterControllerImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.wificonfig.WifiConfigManager;

import config.AppConfig;
import config.ThemeConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handlers read the target device from WAApplication.instance.currentDevice when they run, not
 * from a field of this class, so any change to that shared reference (checkFirmwareError makes
 * one) changes which device later actions address. A successful property load replaces that
 * device's devStatus, and many handlers read psk, SSIDStrategy, hideSSID and languages from it.
 */
public class AboutDeviceActivity extends Activity {
    // ---------- 视图组件引用 ----------
    /** 内容区域布局 */
    RelativeLayout contentLayout;
    /** 头部栏布局 */
    View headerView;
    /** 返回按钮 */
    Button backButton;
    /** 更多按钮（当前隐藏） */
    Button moreButton;
    /** 页面标题文本 */
    TextView titleView;
    /** 设备设置列表 */
    ListView listView;
    /** 列表适配器 */
    DeviceListAdapter listAdapter;
    /** Logo 图标 */
    ImageView logoView;

    // ---------- 对话框引用 ----------
    /** 恢复出厂设置确认对话框 */
    ConfirmDialog confirmDialog;
    /** 加载中对话框 */
    LoadingDialog loadingDialog;
    /** 设置密码对话框 */
    private SetPasswordDialog passwordDialog;

    // ---------- 核心数据与状态 ----------
    public Context context;
    /**
     * context and activity are assigned only in onCreate, each to this activity, and are exposed
     * as public aliases of it.
     */
    public Activity activity;
    /** 主线程 Handler，用于延时操作 */
    Handler handler = new Handler();
    /** 弹出对话框时置 0 的标志位 */
    private int pendingFlag = 0;
    /** 未使用的标志位 */
    private boolean loaded = false;
    /** 设备属性是否加载完成标志 */
    private boolean propertiesLoaded = false;

    /** 当前加载的设备属性对象 */
    private DeviceProperty deviceProperty;
    /** 标签映射表：key 为配置项类型，value 为本地化显示文字 */
    HashMap<Byte, String> labels = new HashMap<>();
    /** 当前页面展示的配置项列表 */
    private List<DeviceSettingItem> deviceItems;
    /** App 资源对象 */
    private Resources resources = null;

    // ---------- 静默升级相关状态 ----------
    /** 是否启用静默自动升级 */
    private boolean silenceUpgradeEnabled;
    /** 静默升级开始时间 */
    private String silenceStartTime = "";
    /** 静默升级结束时间（00:00 显示为 24:00） */
    private String silenceEndTime = "";
    /** 邮编显示值 */
    private String zipCode = "";

    // ---------- WIFI 配置相关 ----------
    /** WIFI 配置管理器 */
    WifiConfigManager wifiConfigManager;
    /** 已保存的 WIFI 列表助手 */
    WifiConfigHelper wifiConfigHelper = null;

    public static class Holder {
    }

    // ---------- 生命周期 ----------

    /**
     * 页面创建时初始化视图、绑定事件、加载设备属性并注册广播接收器
     *
     * @param savedInstanceState 系统恢复状态包
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initViews creates the buttons, adapter and list view that
        // bindListeners attaches to, and initData then colours those views. initViews also fills
        // the labels and starts the first property request, so that request is already in flight
        // before any listener exists.
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;

        setContentView(R.layout.act_about_device);

        initViews();
        bindListeners();
        initData();

        // This registration is undone in exitPage. The receiver registered next is removed in
        // onDestroy. Because it is registered after initViews, the first load always comes from
        // initViews, and only later broadcasts trigger reloads.
        AppStateManager.getInstance().register(this);

        // 注册设备属性变更广播，收到后刷新
        LocalBroadcastManager.getInstance(this).registerReceiver(propertyReceiver, new IntentFilter("UPDATE_DEVICE_PROPERTIES"));
    }

    /**
     * 页面恢复时的回调
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    // ---------- 标签本地化 ----------

    /**
     * 填充标签映射表，将配置项类型映射到本地化显示文字
     *
     * @param labels 待填充的本地化标签映射表
     */
    private void fillLabels(Map<Byte, String> labels) {
        // 从 Skin 资源系统获取各配置项标签文字
        // 将本地化文字注册到对应的配置项类型
        labels.put((byte) 0, SkinResource.getString("devicelist_Speaker_Name"));                   // 设备名称
        // The map keys are the DeviceSettingItem.type codes that buildItems assigns and the click
        // switch in bindListeners tests. Each row's title comes from labels.get(type), so a type
        // with no entry gets a null title.
        labels.put((byte) 13, SkinResource.getString("devicelist_Wi_Fi_Strength"));                // 信号强度
        labels.put((byte) 3, SkinResource.getString("devicelist_Firmware_Version"));               // 固件版本
        labels.put((byte) 2, SkinResource.getString("devicelist_Hardware_Version"));               // 硬件版本
        labels.put((byte) 6, SkinResource.getString("devicelist_Ethernet_IP"));                    // 以太网 IP
        labels.put((byte) 9, SkinResource.getString("devicelist_Audio_Prompts_Language"));         // 提示音语言
        // IP, SSID, UUID and MAC use fixed strings rather than skin lookups, so these titles stay
        // the same whatever skin strings are loaded.
        labels.put((byte) 5, "IP");                     // IP 地址
        labels.put((byte) 10, SkinResource.getString("devicelist_Wi_Fi_password"));                // WIFI 密码
        labels.put((byte) 21, SkinResource.getString("devicelist_Add_Password_Protection"));       // 密码保护开关
        labels.put((byte) 11, SkinResource.getString("devicelist_Restore_Factory_Settings"));      // 恢复出厂设置
        labels.put((byte) 8, SkinResource.getString("devicelist_Wi_Fi_Status"));                   // WIFI 连接状态
        labels.put((byte) 1, "SSID");                   // SSID 名称
        labels.put((byte) 15, SkinResource.getString("devicelist_Personal_Hotspot"));              // 个人热点开关
        labels.put((byte) 14, SkinResource.getString("devicelist_Need_Hide_SSID"));                // 隐藏 SSID 开关
        labels.put((byte) 4, "UUID");                   // UUID
        labels.put((byte) 7, SkinResource.getString("devicelist_Build_Date"));                     // 构建日期
        labels.put((byte) 12, "MAC");                   // MAC 地址
        labels.put((byte) 18, SkinResource.getString("devicelist_Networked_automatic_playback"));  // 联网自动播放
        labels.put((byte) 22, SkinResource.getString("setting_Ver"));                              // 版本号

        // 静默升级标签仅在 AppConfig 支持时填充
        if (AppConfig.supportsSilenceUpgrade) {
            // Types 19 and 20 get labels only under the same AppConfig flag that buildItems checks
            // before it creates those rows, so those rows never appear without a title.
            labels.put((byte) 19, SkinResource.getString("devicelist_Automatic_Upgrade"));         // 自动升级开关
            labels.put((byte) 20, SkinResource.getString("devicelist_Upgrade_Time_Selection"));  // 升级时间设置
        }
    }

    // ---------- 设备属性加载与列表构建 ----------

    /**
     * 广播接收器：收到 "UPDATE_DEVICE_PROPERTIES" 时触发属性重新加载。
     */
    BroadcastReceiver propertyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in onCreate admits only this action, so the check passes for
            // each delivered intent. The listView guard skips the reload if the view lookup in
            // initViews found nothing.
            if (action.equals("UPDATE_DEVICE_PROPERTIES")) {
                if (listView != null) {
                    loadDeviceProperties();
                }
            }
        }
    };


    /**
     * 加载当前设备属性
     * <p>
     * 显示全局加载指示器（30 秒超时），<br/>
     * 根据设备类型（主设备/从设备）决定属性请求方式。
     */
    private void loadDeviceProperties() {
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        // With no current device there is nothing to query, and the method returns before any
        // loading indicator is shown.
        if (currentDevice == null) {
            return;
        }
        // Every completion path in requestProperties, whether success, settings failure or
        // property failure, clears this indicator with setLoading(false). If requestProperties
        // returns early for a null device, the indicator is left to its 30000 ms limit.
        WAApplication.instance.startLoading(this, 30000, null);
        // A device whose pendSlave is "slave" is queried through the device whose uuid is in its
        // Router field, with itself passed as the slave argument. If DeviceManager finds no such
        // router, the null parent makes requestProperties return without sending anything.
        if (!StringUtils.isEmpty(currentDevice.pendSlave)
                && currentDevice.pendSlave.equals("slave")) {
            // 从设备：通过其所连接的主设备请求
            DeviceItem parentDevice = DeviceManager.getInstance().findDevice(currentDevice.Router);
            requestProperties(parentDevice, currentDevice);
        } else {
            requestProperties(currentDevice, null);
        }
    }

    /**
     * 向设备发送属性查询请求
     *
     * @param device      请求的目标设备（从设备场景时为其主设备）
     * @param slaveDevice 从设备（主设备场景时为 null）
     */
    private void requestProperties(final DeviceItem device, final DeviceItem slaveDevice) {
        if (device == null) {
            return;
        }
        // For a master, slaveDevice is null and device is the target itself. For a slave, device
        // is its router and slaveDevice is the one being described.
        DeviceCommands.getDeviceProperty(device, slaveDevice, new DeviceCommands.DevicePropertyCallback() {
            @Override
            public void onSuccess(final String raw, final DeviceProperty property) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The success work is posted to the UI thread before any state changes.
                        // propertiesLoaded is set first so row clicks are accepted from here on,
                        // and deviceProperty keeps the object that the language click handler
                        // reads.
                        propertiesLoaded = true;
                        deviceProperty = property;
                        // Replacing devStatus makes later reads such as psk, SSIDStrategy,
                        // hideSSID and languages in other handlers see this same property object.
                        WAApplication.instance.currentDevice.devStatus = property;

                        // 开启时额外请求静默升级时间
                        if (AppConfig.supportsSilenceTime) {
                            // When silence time is supported, the list is built only after this
                            // second request returns. Each of its outcomes still hides the
                            // indicator and calls buildItems, so the list appears even when the
                            // time cannot be fetched.
                            DeviceCommands.requestSettings(device, new RequestCallback() {
                                @Override
                                public void onSuccess(Object content) {
                                    if (content != null
                                            && content instanceof HttpResponse) {
                                        HttpResponse response = (HttpResponse) content;
                                        String rawContent = response.content;
                                        // 解析静默升级时间配置
                                        String parsedTime = UpgradeTimeFormatter.parse(rawContent);
                                        // Storing the parsed time on the property is what
                                        // buildItems uses to decide the upgrade switch: a
                                        // non-empty string turns it on and adds the time row.
                                        property.silenceUpgradeTime = parsedTime;
                                        WAApplication.instance.setLoading(AboutDeviceActivity.this, false, null);
                                        buildItems(property);
                                    } else {
                                        // Content that is null or not an HttpResponse leaves
                                        // silenceUpgradeTime as the property request delivered it.
                                        WAApplication.instance.setLoading(AboutDeviceActivity.this, false, null);
                                        buildItems(property);
                                    }
                                }

                                @Override
                                public void onFailure(Exception error) {
                                    // On a failed settings request the list is still built from
                                    // the first response, with whatever time value the property
                                    // carried.
                                    WAApplication.instance.setLoading(AboutDeviceActivity.this, false, null);
                                    buildItems(property);
                                }
                            });
                        } else {
                            WAApplication.instance.setLoading(AboutDeviceActivity.this, false, null);
                            buildItems(property);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                // Clearing the flag makes onItemClick ignore taps. The adapter keeps whatever rows
                // an earlier build gave it.
                propertiesLoaded = false;
                WAApplication.instance.setLoading(AboutDeviceActivity.this, false, null);
            }
        });
    }

    // ---------- 列表项构建 ----------

    /**
     * 根据设备属性构建页面配置项列表
     * <p>
     * 按区域（自动升级/WIFI 状态/热点状态/其他信息）组织配置项，<br/>
     * 每个区域包含标题行（类型 -1）和具体配置项。
     *
     * @param property 设备属性对象
     */
    private void buildItems(DeviceProperty property) {
        if (property == null) {
            return;
        }
        // The adapter receives the new list only at the end of this block, so an exception
        // anywhere, for example a null device name or pendSlave, abandons the rebuild and the
        // screen keeps its previous rows.
        try {
            // 获取各区域标题文字
            String title_wifi = SkinResource.getString("devicelist_Wi_Fi_Status");
            String title_hotspot = SkinResource.getString("devicelist_Hotspot_Status");
            String title_other = SkinResource.getString("devicelist_Other_Information");

            DeviceSettingItem item;
            // The list is rebuilt from scratch on every call, so rows from a previous load never
            // carry over. Position indexes in the click handler refer to this list as handed to
            // the adapter.
            deviceItems = new ArrayList<>();
            // device is dereferenced without a null check in several conditions below. A null here
            // throws and is caught by the handler at the end of the method.
            DeviceItem device = WAApplication.instance.currentDevice;

            // --- 自动升级配置区域（仅主设备，且 AppConfig 支持时显示） ---
            if (AppConfig.supportsSilenceUpgrade && !device.pendSlave.equals("slave")) {
                // Example: a silenceUpgradeTime of "02:00-05:00" sets the flag to true and adds
                // both the switch and the time row, while an empty or null value gives only the
                // switch, showing off.
                if (!StringUtils.isEmpty(property.silenceUpgradeTime)) {
                    silenceUpgradeEnabled = true;
                } else {
                    silenceUpgradeEnabled = false;
                }

                String title_upgrade = SkinResource.getString("devicelist_Upgrade");
                // 区域标题行
                item = new DeviceSettingItem();
                // Type -1 marks a section header. The click handler reaches its default branch for
                // it, so headers do nothing when tapped.
                item.type = -1;
                item.title = title_upgrade;
                item.enabled = true;
                item.visible = true;
                deviceItems.add(item);
                // 自动升级开关项
                item = new DeviceSettingItem();
                // The adapter reads the switch position from value: "1" shows on and "0" shows
                // off, matching silenceUpgradeEnabled.
                item.type = 19;
                item.viewType = 0;
                item.enabled = true;
                if (silenceUpgradeEnabled) {
                    item.value = "1";
                } else {
                    item.value = "0";
                }
                item.title = labels.get((byte) 19);
                deviceItems.add(item);

                // 自动升级打开时，添加升级时间设置项
                if (silenceUpgradeEnabled) {
                    // 解析开始时间
                    // The time string is split on "-", so "02:00-05:00" gives a start and an end.
                    // A value with no dash gives a single element, and only the start is used.
                    String[] startEnd = property.silenceUpgradeTime.split("-");
                    // The formatted start is kept in a field because onSilenceUpgradeToggled later
                    // saves silenceStartTime and silenceEndTime when the switch is turned off.
                    silenceStartTime = UpgradeTimeFormatter.format(startEnd[0]);
                    // 解析结束时间，00:00 显示为 24:00
                    if (startEnd.length > 1) {
                        silenceEndTime = UpgradeTimeFormatter.format(startEnd[1]);
                        // Example: if the raw string is "01:00-00:00" and the formatter returns
                        // "00:00" for the end, the stored end becomes "24:00" and the row reads
                        // "01:00-24:00".
                        if (silenceEndTime.equals("00:00")) {
                            silenceEndTime = "24:00";
                        }
                    }

                    item = new DeviceSettingItem();
                    item.type = 20;
                    // 显示格式为 "开始-结束"，兼容仅有开始时间的情况
                    if (startEnd.length > 1) {
                        // Adding the char '-' joins as text because the left operand is already a
                        // String. When there is no dash, silenceEndTime is not reassigned and
                        // keeps its value from an earlier build, or the empty initial value.
                        item.value = silenceStartTime + '-' + silenceEndTime;
                    } else {
                        item.value = silenceStartTime;
                    }
                    item.title = labels.get((byte) 20);
                    item.visible = true;
                    item.enabled = true;
                    // viewType 1 is the style this class gives to tappable rows such as this one,
                    // whose click opens the upgrade-time page through case 20.
                    item.viewType = 1;
                    deviceItems.add(item);
                }
            }

            // --- WIFI 状态区域 ---
            item = new DeviceSettingItem();
            item.type = -1;
            item.title = title_wifi;
            item.enabled = true;
            item.visible = true;
            deviceItems.add(item);

            // SSID 状态（已解码）
            if (property.essid != null) {
                item = new DeviceSettingItem();
                // Type 8 shows the decoded essid. For a slave it is replaced below by the router
                // device's ssidName when DeviceManager finds that router, and otherwise the
                // decoded value stays.
                item.type = 8;
                item.value = SsidUtils.decode(property.essid);
                if (device != null && device.pendSlave.equals("slave")) {
                    // 从设备：SSID 状态取自主设备
                    String routerUuid = device.Router;
                    DeviceItem parentItem = DeviceManager.getInstance().findDevice(routerUuid);
                    if (parentItem != null) {
                        item.value = parentItem.ssidName;
                    }
                }
                item.title = labels.get((byte) 8);
                item.visible = true;
                item.enabled = true;
                deviceItems.add(item);
            }
            // 信号强度（不可用状态）
            if (property.rssi != null && !StringUtils.isEmpty(property.rssi)) {
                item = new DeviceSettingItem();
                item.type = 13;
                item.title = labels.get((byte) 13);
                item.visible = true;
                // The strength row is disabled, and its value is SignalUtils.toPercent(rssi)
                // followed by "%", so an rssi mapped to 70 shows "70%".
                item.enabled = false;
                // RSSI 转换为百分比显示
                item.value = SignalUtils.toPercent(property.rssi) + "%";
                deviceItems.add(item);
            }

            // IP 地址
            if (device.IP != null) {
                item = new DeviceSettingItem();
                // The IP row takes its address from the DeviceItem, not from the property
                // response, so it is shown even when the response has no address fields.
                item.type = 5;
                item.value = device.IP;
                item.title = labels.get((byte) 5);
                item.visible = true;
                item.enabled = true;
                deviceItems.add(item);
            }
            // MAC 地址
            if (property.mac != null && property.mac.length() > 0) {
                item = new DeviceSettingItem();
                item.type = 12;
                item.value = property.mac;
                item.title = labels.get((byte) 12);
                item.visible = true;
                item.enabled = true;
                deviceItems.add(item);
            }

            // --- 热点状态区域 ---
            item = new DeviceSettingItem();
            // The hotspot header, and each hotspot row below, is built but added only when
            // AppConfig.hideWifiItems is false.
            item.type = -1;
            item.title = title_hotspot;
            item.enabled = true;
            item.visible = true;
            // AppConfig.hideWifiItems 控制是否显示热点相关项
            if (!AppConfig.hideWifiItems) {
                deviceItems.add(item);
            }

            // 热点 SSID 名称
            if (property.ssid != null) {
                item = new DeviceSettingItem();
                item.visible = true;
                // This section tests pendSlave with endsWith("slave"), while other sections use
                // equals, so any value ending in "slave" is treated as a slave here. Slaves get a
                // read-only, disabled row.
                if (device.pendSlave.endsWith("slave")) {
                    // 从设备：SSID 只读
                    item.viewType = 0;
                    item.enabled = false;
                } else {
                    if (AppConfig.supportsSsidEdit) {
                        item.viewType = 1;
                    } else {
                        item.viewType = 0;
                    }
                    item.enabled = true;
                }
                item.type = 1;
                // The row is gated on property.ssid being non-null but shows device.ssidName. For
                // a master it becomes editable (viewType 1, handled by editSsid) only when
                // AppConfig.supportsSsidEdit is set.
                item.value = device.ssidName;
                item.title = labels.get((byte) 1);
                if (!AppConfig.hideWifiItems) {
                    deviceItems.add(item);
                }
            }

            // 个人热点 SSID 策略开关
            if (!TextUtils.isEmpty(property.SSIDStrategy)) {
                item = new DeviceSettingItem();
                item.visible = true;
                if (!AppConfig.hideWifiItems) {
                    // For a slave this item is created but never added, so slaves get no type 15
                    // switch. The same holds for the type 14 fallback below.
                    if (device.pendSlave.endsWith("slave")) {
                        item.viewType = 0;
                        item.enabled = false;
                    } else {
                        item.value = property.SSIDStrategy;
                        item.viewType = 0;
                        item.enabled = true;
                        // Type 15 carries SSIDStrategy as its value. Its toggle goes through
                        // onSwitchChanged, which maps "0" to "2" and any other value to "0".
                        item.type = 15;
                        item.title = labels.get((byte) 15);
                        deviceItems.add(item);
                    }
                }
            } else {
                // 回退：根据隐藏 SSID 开关展示
                if (property.hideSSID != null) {
                    // The fallback runs only when SSIDStrategy is empty. It offers the type 14
                    // switch, whose value is hideSSID and which onSwitchChanged toggles between
                    // "0" and "1".
                    item = new DeviceSettingItem();
                    item.visible = true;
                    if (!AppConfig.hideWifiItems) {
                        if (device.pendSlave.endsWith("slave")) {
                            item.viewType = 0;
                            item.enabled = false;
                        } else {
                            if (WAApplication.instance.currentDevice != null) {
                                item.value = property.hideSSID;
                            }
                            item.viewType = 0;
                            item.enabled = true;
                            item.type = 14;
                            item.title = labels.get((byte) 14);
                            deviceItems.add(item);
                        }
                    }
                }
            }

            // 修改 WIFI 密码项（仅主设备，securemode 非空时显示）
            if (!device.pendSlave.equals("slave") && property.securemode != null) {
                // A non-empty SSIDStrategy selects the type 10 row, which opens the full password
                // dialog. Otherwise a type 21 switch is offered, whose on state asks for a
                // password and whose off state clears it.
                if (!TextUtils.isEmpty(property.SSIDStrategy)) {
                    // 使用 SSID 策略模式：支持密码设置
                    String secureMode = property.securemode.trim();
                    item = new DeviceSettingItem();
                    item.securityMode = secureMode;
                    item.title = labels.get((byte) 10);
                    // devStatus was set to this same property object in requestProperties, so psk,
                    // ssid and SSIDStrategy here equal the property's own fields.
                    item.value = WAApplication.instance.currentDevice.devStatus.psk;
                    item.viewType = 1;
                    item.type = 10;
                    item.ssid = WAApplication.instance.currentDevice.devStatus.ssid;
                    item.ssidStrategy = WAApplication.instance.currentDevice.devStatus.SSIDStrategy;
                    item.visible = true;
                    item.enabled = true;
                    if (!AppConfig.hideWifiItems) {
                        deviceItems.add(item);
                    }
                } else {
                    // 简单模式：仅显示密码保护开关
                    if (!AppConfig.hideWifiItems) {
                        item = new DeviceSettingItem();
                        item.title = labels.get((byte) 21);
                        // Type 21 shows securemode as its value. The adapter's value-change
                        // callback then calls showPasswordSwitchDialog or closePassword.
                        item.type = 21;
                        item.value = property.securemode;
                        item.enabled = true;
                        deviceItems.add(item);
                    }
                }
            }

            // --- 其他信息区域 ---
            item = new DeviceSettingItem();
            item.type = -1;
            item.title = title_other;
            item.enabled = true;
            item.visible = true;
            deviceItems.add(item);

            // 设备名称（名称为空时回退到 SSID）
            item = new DeviceSettingItem();
            item.type = 0;
            item.title = labels.get((byte) 0);
            item.visible = true;
            item.enabled = true;
            // A name that is blank after trimming, such as "  ", falls back to property.ssid. A
            // null Name throws and abandons the rebuild.
            if (device.Name.trim().length() == 0) {
                item.value = property.ssid;
            } else {
                item.value = device.Name;
            }
            deviceItems.add(item);

            // 固件版本（格式化版本号 + MCU 版本拼接）
            if (property.firmware != null) {
                // 通过版本格式化工具转换固件版本号
                String devVersion = FirmwareVersionFormatter.format(
                        property.firmware);
                String mcuVer = property.mcu_ver;

                item = new DeviceSettingItem();
                // 有新版本或处于备份固件状态时，显示更新样式
                if (device.devInfoExt.getVerUpdateFlag() == 1 || device.devStatus.isBuildBackup()) {
                    // viewType 2 marks the firmware row for the update style when the device
                    // reports an update flag of 1 or a backup build. Tapping the row goes through
                    // checkFirmwareError and showUpgradeDialog in either case.
                    item.viewType = 2;
                } else {
                    item.viewType = 0;
                }
                // Example: a formatted firmware of "A" with mcu_ver "B" shows "A.B", and with an
                // empty mcu_ver it shows just "A".
                item.type = 3;
                // 将固件版本与 MCU 版本以 "." 拼接（MCU 为空时仅显示固件版本）
                item.value = devVersion + (StringUtils.isEmpty(mcuVer) ? "" : "." + mcuVer);
                item.title = labels.get((byte) 3);
                item.visible = true;
                item.enabled = true;
                deviceItems.add(item);
            }
            // 构建日期
            if (property.release != null) {
                item = new DeviceSettingItem();
                item.type = 7;
                item.value = property.release;
                item.title = labels.get((byte) 7);
                item.visible = true;
                item.enabled = true;
                deviceItems.add(item);
            }

            // UUID
            if (property.uuid != null) {
                item = new DeviceSettingItem();
                item.type = 4;
                item.value = property.uuid;
                item.title = labels.get((byte) 4);
                item.visible = true;
                item.enabled = true;
                deviceItems.add(item);
            }

            // 语言设置（可点击弹出语言选择）
            if (!device.pendSlave.equals("slave")
                    && property.language != null) {
                item = new DeviceSettingItem();
                item.type = 9;
                // When languages has zero or one bit set, getLanguageName gives the display value,
                // upper-cased for the capability indexes it tests. With several bits set, the
                // property's language is upper-cased directly.
                if (isValidLanguageFlag(device.devStatus.languages)) {
                    item.value = getLanguageName(device);
                } else {
                    item.value = property.language.toUpperCase();
                }
                AppLogger.info("DEVICE-OPRATION", "当前音箱语言：" + item.value);
                refreshLanguageItem(item);
                item.title = labels.get((byte) 9);
                item.viewType = 1;
                // In list mode a single-language device gets viewType 0, because
                // showLanguageOptions returns without showing anything for such a device. The
                // click still reaches changeLanguage.
                if (AppConfig.languageListMode && isValidLanguageFlag(device.devStatus.languages)) {
                    item.viewType = 0;
                }
                // 根据 hideLanguageItem 配置决定是否显示语言项
                if (AppConfig.hideLanguageItem) {
                    item.visible = false;
                } else {
                    item.visible = true;
                }
                // With AppConfig.hideLanguageItem the row is never added, so the language cannot
                // be reached from this page.
                if (item.visible) {
                    item.enabled = true;
                    deviceItems.add(item);
                }
            }

            // 邮编（构建后未加入列表）
            if (!device.pendSlave.equals("slave") && property.zipcode != null) {
                item = new DeviceSettingItem();
                item.type = 17;
                item.value = zipCode;
                item.title = labels.get((byte) 17);
                item.visible = true;
                item.enabled = true;
                item.viewType = 1;
            }

            // 恢复出厂设置（点击后弹出确认对话框）
            if (!device.pendSlave.equals("slave") && property.securemode != null) {
                item = new DeviceSettingItem();
                // The reset row shares the masters-with-securemode condition of the password rows.
                // Its empty value and viewType 1 make it an action row handled by confirmReset.
                item.type = 11;
                item.value = "";
                item.viewType = 1;
                item.title = labels.get((byte) 11);
                item.visible = true;
                item.enabled = true;
                deviceItems.add(item);
            }

            // Handing the finished list over in one call keeps the adapter from showing a partly
            // built list.
            listAdapter.setItems(deviceItems);
        } catch (Exception e) {
            // Exceptions are logged and otherwise ignored, so a failed build leaves the list as it
            // was and no message is shown.
            e.printStackTrace();
        }
    }

    // ---------- 视图初始化 ----------

    /**
     * 初始化视图组件并获取 App 资源引用
     * 设置返回按钮、更多按钮（隐藏）、标题、列表适配器和加载对话框
     */
    public void initViews() {
        // 获取 App 资源
        resources = WAApplication.instance.getResources();

        // This single confirm dialog is created once and reused by confirmReset, which replaces
        // its message, buttons and listener on each use.
        confirmDialog = new ConfirmDialog(this);
        contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
        headerView = findViewById(R.id.vheader);
        backButton = (Button) findViewById(R.id.vback);
        moreButton = (Button) findViewById(R.id.vmore);
        titleView = (TextView) findViewById(R.id.vtitle);
        listView = (ListView) findViewById(R.id.vlist);
        logoView = (ImageView) findViewById(R.id.iv_logo);

        // "更多"按钮当前不使用，隐藏
        moreButton.setVisibility(View.INVISIBLE);

        initHeaderExtras();

        // 设置页面标题（皮肤化字符串）
        titleView.setText(SkinResource.getString("devicelist_Speaker_Info"));

        // 初始化列表适配器
        listAdapter = new DeviceListAdapter(this.getApplicationContext());
        // The adapter is built with the application context. bindListeners later registers four
        // callbacks on it, so it must exist before that call.
        listView.setAdapter(listAdapter);

        // 初始化加载对话框（不可取消，触摸外部不可关闭）
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        // Labels must be in place before the first load, because buildItems reads row titles from
        // this map.
        fillLabels(labels);

        // The first property request starts here, during onCreate, before bindListeners runs. Taps
        // that come before a successful response are dropped by the propertiesLoaded check.
        loadDeviceProperties();
    }

    /**
     * 绑定各类交互事件监听器
     * <p>
     * 包括：返回按钮、密码设置、热点开关、<br/>
     * 静默升级开关、列表项点击等。
     */
    public void bindListeners() {
        // 返回按钮：退出当前页面
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes directly instead of calling exitPage, so
                // AppStateManager.unregister is skipped on this path. The timeout timer is still
                // released in onDestroy.
                AboutDeviceActivity.this.finish();
                overridePendingTransition(0, R.anim.push_right_out);
            }
        });

        // 密码相关项的值变化事件
        listAdapter.setOnValueChangedListener(new DeviceListAdapter.OnValueChangedListener() {
            @Override
            public void onValueChanged(Switch button, boolean isChecked, DeviceSettingItem item) {
                // Value changes on type 10 open the full password dialog. Type 21 opens the
                // password prompt when turned on and sends an empty password when turned off.
                if (item.type == 10) {
                    showPasswordDialog(item.value, item.securityMode);
                } else if (item.type == 21) {
                    if (isChecked) {
                        showPasswordSwitchDialog(item);
                    } else {
                        closePassword();
                    }
                }
            }
        });

        // 自定义开关切换事件：隐藏 SSID 开关/个人热点开关
        listAdapter.setOnItemActionListener(new DeviceListAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(Switch button, boolean isChecked, DeviceSettingItem item) {
                // Hotspot-related switches (types 14 and 15) are routed here, and onSwitchChanged
                // works out the new value from devStatus, not from isChecked.
                onSwitchChanged(button, isChecked, item);
            }
        });

        // 自动升级开关切换
        listAdapter.setOnSwitchCheckedListener(new DeviceListAdapter.OnSwitchCheckedListener() {
            @Override
            public void onSwitchChecked(Switch button, boolean isChecked, DeviceSettingItem item) {
                onSilenceUpgradeToggled(isChecked, button);
            }
        });

        // 开关状态变化时，将 "1"/"0" 发送到设备
        listAdapter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // This generic callback sends "1" or "0" through DeviceSettingsAction.applySetting
                // for the current device. With no current device nothing is sent.
                DeviceItem activeDevice = WAApplication.instance.currentDevice;
                if (activeDevice == null) {
                    return;
                }
                String value;
                if (isChecked) {
                    value = "1";
                } else {
                    value = "0";
                }
                DeviceSettingsAction.applySetting(activeDevice, value, null);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 未加载完成时不处理点击事件
                if (!propertiesLoaded) {
                    // This guard blocks taps until a property response has arrived, and again
                    // after a failed reload, so handlers below can rely on deviceProperty and
                    // devStatus.
                    return;
                }
                // position indexes the adapter's item list, which includes the header rows, so a
                // header tap resolves to a type -1 item and falls to default.
                DeviceSettingItem item = AboutDeviceActivity.this.listAdapter.getItems()
                        .get(position);
                switch (item.type) {
                    case 3: {
                        DeviceItem device = WAApplication.instance.currentDevice;
                        // The backup-build check uses the DeviceManager entry with the same uuid,
                        // while showUpgradeDialog is given the current device itself. A null
                        // lookup makes checkFirmwareError return false, so the upgrade dialog
                        // follows.
                        DeviceItem rootDevice = DeviceManager.getInstance().findDevice(device.uuid);
                        // 检查固件错误状态，存在错误时拦截升级流程
                        if (AboutDeviceActivity.this.checkFirmwareError(rootDevice)) {
                            return;
                        }
                        showUpgradeDialog(device);
                    }
                    break;

                    case 0:
                        editName();
                        break;
                    case 17:
                        editZipCode();
                        break;
                    case 11:
                        confirmReset();
                        break;
                    // deviceProperty is non-null here because propertiesLoaded is set in the same
                    // step that stores it in requestProperties.
                    case 9: {
                        // The device's own code: the row shows it upper-cased.
                        changeLanguage(deviceProperty.language);
                    }
                    break;
                    case 1:
                        // editSsid returns at once unless AppConfig.supportsSsidEdit is set, so
                        // tapping a read-only SSID row does nothing.
                        editSsid(item);
                        break;

                    case 20:
                        // 点击升级时间设置项，打开升级时间配置页面
                        openSilenceUpgradePage();
                        break;

                    // Headers and read-only rows such as IP, MAC, UUID, build date and signal
                    // strength reach this branch and ignore the tap.
                    default:
                        break;
                }
            }
        });
    }

    // ---------- 交互操作方法 ----------

    /**
     * 处理隐藏 SSID 开关/个人热点开关的切换事件
     * <p>
     * 将当前状态取反后发送到设备，并显示提示信息。
     *
     * @param button  开关控件
     * @param checked 当前开关状态
     * @param item    对应的配置项
     */
    private void onSwitchChanged(Switch button, boolean checked, DeviceSettingItem item) {
        DeviceItem device = WAApplication.instance.currentDevice;

        // The value starts as hideSSID, which is what gets sent and reported if the item is
        // neither type 14 nor type 15.
        String value = device.devStatus.hideSSID;
        String message = "";

        // 根据配置项类型，计算目标值
        if (item.type == 14) {
            // Type 14 flips the hidden flag: "0" becomes "1", and any other value, including "1",
            // becomes "0".
            if (device.devStatus.hideSSID.equals("0")) {
                value = "1";
            } else {
                value = "0";
            }
        } else if (item.type == 15) {
            // Example: an SSIDStrategy of "0" sends "2", while "2" or any other value sends "0".
            if (device.devStatus.SSIDStrategy.equals("0")) {
                value = "2";
            } else {
                value = "0";
            }
        }
        // 已设置密码时发送热点设置指令到设备
        if (!StringUtils.isEmpty(WAApplication.instance.currentDevice.devStatus.psk)) {
            // The command goes out only when the device already has a password. With an empty psk
            // nothing is sent here, and the type 15 path below asks for a password first.
            setHotspot(value, false);
        }

        // 显示隐藏/显示状态提示
        if (value.equals("0")) {
            // The message is chosen by whether the new value is "0", so for type 15 a move to "2"
            // reports the SSID as hidden.
            message = SkinResource.getString("devicelist_The_speaker_s_SSID_is_not_hidden");
        } else {
            message = SkinResource.getString("devicelist_The_speaker_s_SSID_is_hidden");
        }
        WAApplication.instance.showMessage(this, true, message);

        // 个人热点切换为 "0" 且密码为空时，弹出设置密码对话框
        if (item.type == 15) {
            // Trace: SSIDStrategy "2" with empty psk gives value "0", sends nothing, reports not
            // hidden and opens this dialog. A successful password submit then computes the same
            // toggle from devStatus and sends it through setHotspot.
            if (value.equalsIgnoreCase("0") && device.devStatus.psk.isEmpty()) {
                showPasswordDialog(item.value, item.securityMode);
            }
        }
    }

    /**
     * 向设备发送热点（SSID 策略/隐藏 SSID）配置指令，完成后重新加载属性
     *
     * @param value    配置值
     * @param killSelf 成功后是否退出页面
     */
    void setHotspot(String value, final boolean killSelf) {
        AppLogger.info("MUZO-UI", "设置热点：" + value);
        // Both outcomes reload properties, so the list reflects whatever state the device reports
        // after the request. killSelf exits only after a success, and the callers in this class
        // pass false.
        DeviceCommands.requestWithLabel(WAApplication.instance.currentDevice, value, new RequestCallback() {
            @Override
            public void onSuccess(Object content) {
                loadDeviceProperties();
                if (killSelf) {
                    exitPage();
                }
            }

            @Override
            public void onFailure(Exception error) {
                loadDeviceProperties();
            }
        });
    }

    /**
     * 检查固件是否处于备份固件状态
     * <p>
     * 是时弹出提示对话框，确认后检查并进入升级页面或设备连接页面。
     *
     * @param device 目标设备（包含固件状态信息）
     * @return true: 已弹出对话框；false: 固件正常，继续流程
     */
    public boolean checkFirmwareError(final DeviceItem device) {
        if (device == null) {
            return false;
        }
        // Only a backup build shows the dialog. A null device or a normal build returns false, and
        // the caller carries on to the upgrade dialog.
        if (device.devStatus.isBuildBackup()) {
            final ConfirmDialog cfDialog = new ConfirmDialog(this);
            // pendingFlag is set to 0 each time a dialog is about to be shown here or in
            // showUpgradeDialog. Nothing else in this class reads it.
            pendingFlag = 0;
            cfDialog.setMessage(SkinResource.getString("devicelist_Firmware_occurs_error__please_upgrade"));
            cfDialog.setCancelOnBack(true);
            cfDialog.setCancelOnOutside(true);
            cfDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();

                    FirmwareUpdateCallback.checkAndUpgrade(AboutDeviceActivity.this, device, new FirmwareUpdateListener() {
                        @Override
                        public void onResult(boolean found) {
                            if (device == null) {
                                return;
                            }
                            if (found) {
                                // 启动升级界面
                                WAApplication.instance.currentDevice = WAApplication.instance.selectedDevice = device;
                                WAApplication.upgradeInProgress = true;
                                FirmwareUpdateManager.startUpdate(device);
                                Intent it = new Intent(AboutDeviceActivity.this,
                                        DeviceUpgradeActivity.class);
                                startActivity(it);
                            } else {
                                // 进入设备连接页
                                WAApplication.instance.currentDevice = device;
                                Intent intent = new Intent(AboutDeviceActivity.this,
                                        DeviceConnectAPActivity.class);
                                // With no update found, the connect screen opens with
                                // FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an
                                // existing instance of it in the task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            cfDialog.show();

            // true tells the click handler to stop. The upgrade or connect decision then waits for
            // the user's confirm.
            return true;
        }
        return false;
    }

    // ---------- 初始化逻辑 ----------

    /**
     * 初始化页面数据和主题
     */
    public void initData() {
        // The manager is created after initViews, so only the password dialog handlers, which run
        // later, use it to save the entered network password.
        wifiConfigManager = new WifiConfigManager(this);

        // ThemeHelper is applied before applySkin so the view colours set next are applied last.
        ThemeHelper.apply(this);
        applyTheme();
    }

    /**
     * 应用皮肤样式到页面各视图组件
     * 包括头部背景、标题颜色、内容区背景、返回按钮图标
     */
    private void applySkin() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeConfig.headerBackgroundColor);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeConfig.titleTextColor);
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeConfig.contentBackgroundColor);
        }

        // 返回按钮图标着色（主色 / 按下态）
        Drawable backIcon = WAApplication.instance.getResources().getDrawable(
                R.drawable.select_icon_menu_back);
        // The back icon is converted to a skin drawable and tinted with a state list of iconColor
        // and iconColorPressed, so its pressed state uses the second colour. The background is set
        // only when both the drawable and the button exist.
        backIcon = SkinResource.toSkinDrawable(backIcon);
        ColorStateList iconTint = SkinResource
                .createStateList(ThemeConfig.iconColor,
                        ThemeConfig.iconColorPressed);
        backIcon = SkinResource.tint(backIcon, iconTint);
        if (backIcon != null && backButton != null) {
            backButton.setBackground(backIcon);
        }

        // 新版头部布局：返回按钮靠左，标题紧随其后
        if (AppConfig.useNewHeaderLayout) {
            // In the new header layout the back container is centred vertically and pinned left
            // with a width_5 margin. The title is then placed to its right with RIGHT_OF, so the
            // title follows the back button instead of its layout position.
            View backParent = headerView.findViewById(R.id.rl_back);
            if (backParent != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = WAApplication.instance
                        .getResources().getDimensionPixelSize(
                                R.dimen.width_5);
                backParent.setLayoutParams(params);

            }

            View titleView2 = headerView.findViewById(R.id.vtitle);
            if (titleView2 != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.leftMargin = WAApplication.instance
                        .getResources().getDimensionPixelSize(
                                R.dimen.width_10);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
                titleView2.setLayoutParams(params);
            }
        }
    }

    /**
     * 应用主题 — 调用 applySkin 完成视图着色
     */
    private void applyTheme() {
        applySkin();
    }

    /**
     * A 30000 ms countdown with an empty one-second tick. Only the password submit starts it, and
     * its finish hides loading, dismisses the password dialog and leaves the page if the device
     * never answered.
     */
    private CountDownTimer timeoutTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            AppLogger.info("MUZO-UI", "---AboutDeviceActivity doSetDevicePassword timeout");
            WAApplication.instance.setLoading(AboutDeviceActivity.this, false, null);
            // passwordDialog has always been assigned when this runs, because the timer is started
            // only from inside that dialog's submit handler.
            passwordDialog.dismiss();
            exitPage();
        }
    };

    /**
     * 管理超时定时器的启动/停止
     *
     * @param start true: 重新启动定时器；false: 释放定时器资源
     */
    private void restartTimeout(boolean start) {
        if (timeoutTimer == null) {
            return;
        }
        // Cancelling before starting resets the countdown to a full 30 seconds on every submit.
        if (start) {
            timeoutTimer.cancel();
            timeoutTimer.start();
        } else {
            timeoutTimer.cancel();
            // Setting the field to null makes every later call a no-op, so exitPage and onDestroy
            // can both call this without starting or cancelling twice.
            timeoutTimer = null;
        }
    }

    /**
     * 显示设置 WIFI 密码对话框
     *
     * @param value         当前密码值
     * @param securityMode  安全模式
     */
    void showPasswordDialog(String value, String securityMode) {
        // The SSID is read when the dialog opens, so the saved network entry is keyed by the name
        // shown at that moment even if devStatus changes before submit.
        final String ssidName = WAApplication.instance.currentDevice.ssidName;

        passwordDialog = new SetPasswordDialog(this);
        passwordDialog.setListener(new SetPasswordDialog.SetPasswordListener() {
            @Override
            public void onSubmit(Dialog dialog, String pwd) {
                AppLogger.info("MUZO-UI", "---AboutDeviceActivity doSetDevicePassword onSubmitWPAPSK");
                // An invalid password only shows the minimum-length message and leaves the dialog
                // open for another try.
                if (PasswordUtil.isValid(pwd)) {
                    WAApplication.instance.setLoading(AboutDeviceActivity.this, true, SkinResource
                            .getString("devicelist_Setting____"));

                    // The entered password is saved locally before the device is contacted, and
                    // the 30-second timeout starts next so the page exits even if neither callback
                    // fires.
                    wifiConfigManager.saveConfig(ssidName, pwd);
                    restartTimeout(true);
                    DeviceCommands.requestWithFlag(WAApplication.instance.currentDevice, pwd, new RequestCallback() {
                        @Override
                        public void onSuccess(Object content) {
                            super.onSuccess(content);
                            AppLogger.info("MUZO-UI", "---AboutDeviceActivity doSetDevicePassword onSuccess");
                            WAApplication.instance.setLoading(AboutDeviceActivity.this, false, null);
                            dialog.dismiss();

                            // This is posted through the main-thread handler because the request
                            // callback is not guaranteed to run on the UI thread, and adapter
                            // notifications must happen there.
                            // A page already destroyed (after the timeout) has no handler left.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            // 删除本地 WIFI 配置缓存
                            deleteWifiConfig();

                            // After a successful password change the hotspot strategy is flipped,
                            // "0" to "2" and anything else to "0", using devStatus as it was
                            // before any reload.
                            String value = WAApplication.instance.currentDevice.devStatus.SSIDStrategy;
                            if (value.equals("0")) {
                                value = "2";
                            } else {
                                value = "0";
                            }
                            setHotspot(value, false);

                            // exitPage cancels the timeout and finishes immediately, so the
                            // setHotspot reply arrives after the page has started to close.
                            exitPage();
                        }

                        @Override
                        public void onFailure(Exception error) {
                            AppLogger.info("MUZO-UI", "---AboutDeviceActivity doSetDevicePassword onFailure:"
                                    + error.toString());
                            // On failure the page also exits, so the user comes back to a freshly
                            // built page instead of retrying here.
                            WAApplication.instance.setLoading(AboutDeviceActivity.this, false, null);
                            dialog.dismiss();
                            exitPage();
                        }
                    });
                } else {
                    WAApplication.instance.showMessage(AboutDeviceActivity.this, true, SkinResource
                            .getString("devicelist_Password_length_needs_to_be_at_least_8"));
                }
            }

            @Override
            public void onClear(Dialog dialog) {
                WAApplication.instance.setLoading(AboutDeviceActivity.this, true, SkinResource
                        .getString("devicelist_Setting____"));

                // Clearing saves an empty password locally and sends an empty one with no
                // callback. The fixed 3000 ms delay below then stands in for waiting for a reply.
                wifiConfigManager.saveConfig(ssidName, "");
                DeviceCommands.requestWithFlag(WAApplication.instance.currentDevice, "", null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.setLoading(AboutDeviceActivity.this, false, null);
                        exitPage();
                    }
                }, 3000);
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
                // Refreshing the adapter on cancel redraws the switch from the item values, which
                // were not changed, undoing the user's toggle on screen.
                listAdapter.notifyDataSetChanged();
            }
        });
        passwordDialog.show();

        // 设置全屏尺寸
        WindowManager wm = this.getWindowManager();
        // The size is applied after show() so the dialog window already exists. Using the display
        // width and height makes the dialog cover the whole screen.
        Display d = wm.getDefaultDisplay();
        Window window = passwordDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = d.getWidth();
        lp.height = d.getHeight();
        passwordDialog.getWindow().setAttributes(lp);
    }

    /**
     * 删除本地已保存的 WIFI 配置
     */
    private void deleteWifiConfig() {
        // The helper is created on first use and then reused, so deleting after a reset or a
        // password change shares one instance.
        if (wifiConfigHelper == null) {
            wifiConfigHelper = new WifiConfigHelper(WAApplication.instance);
        }
        AppLogger.info("MUZO-UI", "AboutDev Activity delete wConfig");
        // The entry is looked up by the current device's ssidName at the time of the call, not by
        // the name captured when a dialog opened.
        wifiConfigHelper.deleteConfig(WAApplication.instance.currentDevice.ssidName);
    }

    /**
     * 显示固件更新对话框
     *
     * @param device 目标设备
     */
    void showUpgradeDialog(final DeviceItem device) {
        // 判断是否有新版本可用（更新标志为 1 表示有新版本）
        if (device.devInfoExt.getVerUpdateFlag() == 1) {
            // 有新版本：弹出升级确认对话框
            final ConfirmDialog upgradeDialog = new ConfirmDialog(this);
            upgradeDialog.setButtons(SkinResource.getString("devicelist_Not_now"),
                    SkinResource.getString("devicelist_Upgrade"));

            // MCU 新版本：优先取 mcu_ver_new，空则回退到当前 mcu_ver
            String mcuVer = device.devStatus.mcu_ver_new;
            // Example: mcu_ver_new "0" or empty falls back to mcu_ver. If both are empty, the
            // message shows only the formatted new firmware version.
            if (TextUtils.isEmpty(mcuVer) || mcuVer.equals("0")) {
                mcuVer = device.devStatus.mcu_ver;
            }

            // The message is the skin's new-version text, a space, the formatted NewVer of the
            // current device, and ".mcu" when an MCU version exists.
            upgradeDialog.setMessage(SkinResource.getString("devicelist_Find_new_version")
                    + " "
                    + FirmwareVersionFormatter
                    .format(WAApplication.instance.currentDevice.devStatus.NewVer)
                    + (StringUtils.isEmpty(mcuVer) ? "" : "." + mcuVer));
            pendingFlag = 0;
            upgradeDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    upgradeDialog.dismiss();

                    // 记录已点击，启动升级
                    WAApplication.instance.currentDevice.devStatus.setCancelClick(true);
                    // The update is started before the upgrade screen opens. This page then
                    // finishes, so going back does not land on stale device information.
                    FirmwareUpdateManager.startUpdate(device);

                    Intent it = new Intent(AboutDeviceActivity.this,
                            DeviceUpgradeActivity.class);
                    startActivity(it);
                    AboutDeviceActivity.this.finish();
                    overridePendingTransition(0, R.anim.push_right_out);
                }

                @Override
                public void onCancel(Dialog dialog) {
                    upgradeDialog.dismiss();
                    // 用户拒绝升级：记录已点击
                    WAApplication.instance.currentDevice.devStatus.setCancelClick(true);
                }
            });
            upgradeDialog.show();
        } else {
            // 无新版本：向设备发送指令
            DeviceCommands.sendCommandSilently(WAApplication.instance.currentDevice);
        }
    }

    /**
     * 轮询定时器：每 3 秒请求刷新指定设备，第 3 次时关闭加载框并退出页面。
     */
    private final class PollTimer extends Timer {
        /**
         * The counter is bumped once per tick by the Timer's thread, and limit 3 makes the poll
         * stop on the third tick.
         */
        AtomicInteger count = new AtomicInteger(0);
        final int limit = 3;
        String targetUuid;

        /**
         * Each PollTimer is tied to one device uuid captured by its caller, so a later change of
         * currentDevice does not redirect the refresh requests.
         */
        public PollTimer(String uuid) {
            targetUuid = uuid;
        }

        /**
         * 启动轮询定时器（立即开始，每次间隔 3 秒）
         */
        public void start() {
            // Delay 0 makes the first tick run at once, and the period of 3000 ms sets the spacing
            // traced in the comment inside run.
            this.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // addAndGet runs before the compare, so with limit 3 the first tick (at 0 ms)
                    // and the second (at 3000 ms) each request a refresh. The third tick (at 6000
                    // ms) cancels the timer and leaves the page. That gives two refresh requests
                    // over roughly six seconds.
                    if (count.addAndGet(1) >= limit) {
                        // Cancelling the Timer itself ends its thread after this run.
                        PollTimer.this.cancel();
                        // 轮询完成，关闭加载对话框并退出页面
                        // (on the main thread, as the page's UI work may not run on the Timer's)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page exits without checking whether the device came back
                                // online. The two refresh requests are the only follow-up this
                                // poll makes.
                                WAApplication.instance.setLoading(AboutDeviceActivity.this, false, null);
                                exitPage();
                            }
                        });
                    } else {
                        // 继续请求设备刷新
                        WAApplication.instance.pollService.requestRefresh(targetUuid);
                    }
                }
            }, 0L, 3000L);
        }
    }

    /**
     * 切换设备语言
     * <p>
     * AppConfig.languageListMode 为 true 时弹出语言列表对话框，<br/>
     * 否则弹出 ChooseLanguageDialog 语言选择弹窗。
     *
     * @param language 当前语言代码
     */
    void changeLanguage(final String language) {
        // List mode builds choices from the device's language flags through showLanguageOptions.
        // Otherwise ChooseLanguageDialog is seeded with the current code.
        if (AppConfig.languageListMode) {
            // 列表模式：逐项选择语言
            showLanguageOptions(language);
        } else {
            // 弹窗模式：显示语言选择弹窗
            ChooseLanguageDialog dialog = new ChooseLanguageDialog(this);
            dialog.setCurrentLanguage(language);
            dialog.setTitleText(SkinResource.getString("devicelist_Choose_Language"));
            dialog.setListener(new ChooseLanguageDialog.ChooseLanguageListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog, String language) {
                    // The code is sent without a callback, and the page exits after a fixed 3000
                    // ms whether or not the device has applied it.
                    DeviceCommands.requestWithString(WAApplication.instance.currentDevice, language, null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.setLoading(AboutDeviceActivity.this, false, null);
                            exitPage();
                        }
                    }, 3000);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * 显示语言选项列表
     * <p>
     * 根据设备支持的语言 flag 动态构建列表项，<br/>
     * 当前语言不可重复选择。支持中文、英文、德语、日语、西班牙语、<br/>
     * 法语、葡萄牙语、意大利语等 8 种语言。
     *
     * @param currentLanguage 当前语言代码
     */
    private void showLanguageOptions(final String currentLanguage) {
        final DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null) return;

        // The dialog is created before the flag checks below, so an early return simply leaves it
        // unshown.
        final ListDialog dialog = new ListDialog(this).init().setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.setTitle(SkinResource.getString("devicelist_Change_the_device_language"));
        dialog.setCancelText(SkinResource.getString("devicelist_Cancel"));

        // 从设备属性中获取支持的语言 flag
        int supportFlags = currentDevice.devStatus.languages;
        // A zero flag offers nothing. isValidLanguageFlag also returns true for zero, so the next
        // check alone would end here as well.
        if (supportFlags == 0)
            return;

        // 仅单一语言（或 0）时不显示列表
        if (isValidLanguageFlag(supportFlags)) {
            // One set bit means a single language, so there is nothing to switch to. This matches
            // buildItems making the row non-clickable in style (viewType 0) in list mode.
            return;
        }

        int itemTextColor = ThemeConfig.accentColor;
        // The mask wraps the device's languages value, and each CapabilityChecker.supports test
        // below decides whether a row is added. Rows appear in the order of these checks, not in
        // index order.
        CapabilityMask caps = new CapabilityMask(supportFlags);

        // 中文
        if (CapabilityChecker.supports(caps, 1)) {
            // Each row's listener compares the current code by exact, case-sensitive equals: with
            // currentLanguage "zh_cn" the Chinese row does nothing, while any other value sends
            // "zh_cn" through setLanguage.
            dialog.addItem(SkinResource.getString("content_Chinese"), itemTextColor, new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    // 当前语言项跳过
                    if (currentLanguage != null && currentLanguage.equals("zh_cn")) {
                        return;
                    }
                    setLanguage("zh_cn");
                }
            });
        }
        // 日语
        if (CapabilityChecker.supports(caps, 12)) {
            dialog.addItem(SkinResource.getString("adddevice_Japanese"), itemTextColor, new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    if (currentLanguage != null && currentLanguage.equals("ja_jp")) {
                        return;
                    }
                    setLanguage("ja_jp");
                }
            });
        }
        // 英文
        if (CapabilityChecker.supports(caps, 2)) {
            dialog.addItem(SkinResource.getString("content_English"), itemTextColor, new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    if (currentLanguage != null && currentLanguage.equals("en_us")) {
                        return;
                    }
                    setLanguage("en_us");
                }
            });
        }
        // 德语
        if (CapabilityChecker.supports(caps, 3)) {
            dialog.addItem(SkinResource.getString("content_German"), itemTextColor, new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    if (currentLanguage != null && currentLanguage.equals("Ger_de")) {
                        return;
                    }
                    setLanguage("Ger_de");
                }
            });
        }
        // 西班牙语
        if (CapabilityChecker.supports(caps, 5)) {
            dialog.addItem(SkinResource.getString("content_Spanish"), itemTextColor, new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    if (currentLanguage != null && currentLanguage.equals("spanish")) {
                        return;
                    }
                    setLanguage("spanish");
                }
            });
        }
        // 法语
        if (CapabilityChecker.supports(caps, 6)) {
            dialog.addItem(SkinResource.getString("content_French"), itemTextColor, new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    if (currentLanguage != null && currentLanguage.equals("french")) {
                        return;
                    }
                    setLanguage("french");
                }
            });
        }
        // 葡萄牙语
        if (CapabilityChecker.supports(caps, 7)) {
            dialog.addItem(SkinResource.getString("content_Portuguese"), itemTextColor, new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    if (currentLanguage != null && currentLanguage.equals("portuguese")) {
                        return;
                    }
                    setLanguage("portuguese");
                }
            });
        }
        // 意大利语
        if (CapabilityChecker.supports(caps, 8)) {
            dialog.addItem(SkinResource.getString("content_Italian"), itemTextColor, new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    if (currentLanguage != null && currentLanguage.equals("italian")) {
                        return;
                    }
                    setLanguage("italian");
                }
            });
        }

        dialog.show();
    }

    /**
     * 向设备发送语言设置指令，3 秒后退出页面
     *
     * @param language 语言代码
     */
    private void setLanguage(String language) {
        if (WAApplication.instance.currentDevice == null) {
            return;
        }
        // A loading indicator is shown here, unlike the ChooseLanguageDialog path, and it is
        // hidden by the delayed exit below.
        WAApplication.instance.setLoading(this, true, SkinResource.getString(""));
        DeviceCommands.requestWithString(WAApplication.instance.currentDevice, language, null);
        // After 3000 ms the indicator is hidden and the page exits, regardless of the device's
        // answer, because the request above passes no callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.setLoading(AboutDeviceActivity.this, false, null);
                exitPage();
            }
        }, 3000);
    }

    /**
     * 确认恢复出厂设置对话框
     */
    void confirmReset() {
        // The shared dialog gets a new message, buttons and listener on each call, so an older
        // listener cannot fire for this confirmation.
        confirmDialog.setMessage(SkinResource.getString("devicelist_Restore_Factory_Settings"));
        confirmDialog.setButtons(SkinResource.getString("devicelist_Cancel"),
                SkinResource.getString("devicelist_Confirm"));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                doResetDevice();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * 设备是否具备蓝牙发射能力
     */
    private boolean supportsBtTransmitter() {
        // capability and cap1 are combined into one mask, and hasCapability with index 17 decides
        // whether the reset also resets the Bluetooth transmitter.
        int capability = WAApplication.instance.currentDevice.devStatus.capability;
        int cap1 = WAApplication.instance.currentDevice.devStatus.cap1;
        if (CapabilityChecker.hasCapability(new CapabilityMask(capability, cap1), 17)) {
            return true;
        }
        return false;
    }

    /**
     * 执行恢复出厂设置，成功后删除本地 WIFI 配置并轮询设备
     */
    private void doResetDevice() {
        // The uuid is captured up front so the poll started after success keeps targeting this
        // device even if currentDevice is replaced meanwhile.
        final String uuid = WAApplication.instance.currentDevice.uuid;
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return;
        }
        if (supportsBtTransmitter()) {
            // 同时重置蓝牙发射状态
            BtTransmitterController controller = new BtTransmitterControllerImpl();
            BTStatus status = new BTStatus();
            // The connection reset and a BTStatus with mServer 8 are both sent with null
            // callbacks, so the factory reset below goes ahead without waiting for them.
            status.mServer = 8;
            controller.resetConnection(device, null, null);
            controller.updateStatus(device, status, null);
        }
        WAApplication.instance.setLoading(this, true, SkinResource.getString("devicelist_Rebooting____"));
        DeviceCommands.resetDevice(device, new RequestCallback() {
            @Override
            public void onSuccess(Object content) {
                super.onSuccess(content);
                deleteWifiConfig();
                // After a successful reset the saved network entry is deleted, and the poll
                // requests two refreshes about three seconds apart before closing the page.
                new PollTimer(uuid).start();
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                // On failure only the indicator is cleared, and the page stays open with its old
                // rows.
                WAApplication.instance.setLoading(AboutDeviceActivity.this, false, null);
            }
        });
    }

    /**
     * 打开密码保护：弹出输入密码对话框
     *
     * @param item 密码保护开关配置项
     */
    private void showPasswordSwitchDialog(final DeviceSettingItem item) {
        // The item is switched to "1" before the dialog opens, so the switch stays on while the
        // user types. Cancel or an invalid entry puts it back to "0".
        item.value = "1";
        final ResetPasswordDialog dialog = new ResetPasswordDialog(this, R.style.CustomDialog);
        // The dialog is shown before its texts and buttons are configured, so those setters act on
        // an already visible dialog.
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText(SkinResource.getString("devicelist_Add_Password_Protection"));
        dialog.setCancelText(SkinResource.formatButtonText(SkinResource.getString("devicelist_Cancel")));
        dialog.setConfirmText(SkinResource.formatButtonText(SkinResource.getString("devicelist_Confirm")));

        dialog.setListener(new ResetPasswordDialog.ResetPasswordListener() {
            @Override
            public void onCancel() {
                item.value = "0";
                listAdapter.notifyDataSetChanged();
            }

            // 确认按钮回调：校验密码有效性，有效时通过设备指令保存密码
            @Override
            public void onConfirm(String editString) {
                // A valid password is sent without a callback, and the success message is shown
                // right away. The item stays at "1" whatever the device answers.
                if (PasswordUtil.isValid(editString)) {
                    DeviceCommands.requestWithFlag(WAApplication.instance.currentDevice, editString, null);
                    WAApplication.instance.showMessage(AboutDeviceActivity.this,
                            true, SkinResource.getString("devicelist_The_password_has_reset"));
                } else {
                    // Resetting the value and refreshing the adapter turns the switch back off on
                    // screen for a rejected password.
                    item.value = "0";
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
        // The extra button is hidden, and both remaining buttons use the accent colour, with the
        // confirm text drawn without fake bold.
        dialog.extraButton.setVisibility(View.GONE);
        dialog.confirmButton.getPaint().setFakeBoldText(false);

        dialog.cancelButton.setTextColor(ThemeConfig.accentColor);
        dialog.confirmButton.setTextColor(ThemeConfig.accentColor);
    }

    /**
     * 关闭密码保护并通知设备
     */
    private void closePassword() {
        // 发送空密码指令关闭密码保护
        DeviceCommands.requestWithFlag(WAApplication.instance.currentDevice, "", null);
        // The confirmation is shown as soon as the empty password is sent, because the request
        // passes no callback to wait on.
        WAApplication.instance.showMessage(AboutDeviceActivity.this, true, SkinResource
                .getString("devicelist_The_password_has_closed"));
    }

    /**
     * 编辑设备 SSID（仅 AppConfig.supportsSsidEdit 时可用）
     *
     * @param item 当前 SSID 配置项
     */
    void editSsid(DeviceSettingItem item) {
        // The flag is checked again here because the click handler calls this for every type 1
        // row, including read-only ones.
        if (!AppConfig.supportsSsidEdit) {
            return;
        }
        InputDialog ssidDialog = new InputDialog(this);
        ssidDialog.setTitleText(SkinResource.getString("devicelist_Device_SSID"));
        ssidDialog.setCancelText(SkinResource.getString("devicelist_Cancel"));
        ssidDialog.setConfirmText(SkinResource.getString("devicelist_Confirm"));
        // The input starts empty instead of holding the current SSID, so the user types the whole
        // new name.
        ssidDialog.setInputText("");
        ssidDialog.setListener(new InputDialog.InputListener() {
            @Override
            public void onConfirm(Dialog dialog, String input) {
                // Empty input shows a message and returns before any request, so no loading
                // indicator is shown for it.
                if (StringUtils.isEmpty(input)) {
                    WAApplication.instance.showMessage(AboutDeviceActivity.this, true,
                            SkinResource.getString("adddevice_Content_is_empty"));
                    return;
                }
                DeviceItem device = WAApplication.instance.currentDevice;
                final String uuid = device.uuid;
                WAApplication.instance.setLoading(AboutDeviceActivity.this, true, null);
                DeviceCommands.setDeviceSsid(device, input.trim(), new RequestCallback() {
                    @Override
                    public void onSuccess(Object content) {
                        super.onSuccess(content);
                        // The trimmed name is sent, and success starts the same two-refresh poll
                        // used after a reset, which then leaves the page.
                        new PollTimer(uuid).start();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        super.onFailure(error);
                        // A failed SSID change leaves the page at once; the loading indicator set
                        // above is cleared inside exitPage.
                        exitPage();
                    }
                });
            }
        });
        ssidDialog.show();
    }

    /**
     * 停止超时定时器、关闭加载框并退出页面
     */
    private void exitPage() {
        // The timeout is released first so it cannot fire after finish. Loading is then hidden and
        // the AppStateManager registration from onCreate is removed before the activity finishes.
        restartTimeout(false);
        WAApplication.instance.setLoading(this, false, null);
        AppStateManager.getInstance().unregister(this);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    // ---------- 系统回调 ----------

    /**
     * 页面销毁时释放资源
     * 包括：加载对话框、标签映射表、适配器、确认对话框、Handler、超时定时器、广播接收器
     */
    @Override
    protected void onDestroy() {
        // Each release below checks for null first, so a destroy that follows exitPage, which
        // already nulled the timer, does not repeat that work.
        super.onDestroy();
        AppLogger.info("MUZO-UI", "Device Info destroy");

        // 释放加载对话框
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // 清空标签映射表
        if (labels != null) {
            labels.clear();
            // After this the labels map is null, so a rebuild reaching labels.get would throw and
            // be caught inside buildItems.
            labels = null;
        }
        // 释放列表适配器
        if (listAdapter != null) {
            listAdapter.release();
            listAdapter = null;
        }
        // 释放确认对话框
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        // 释放 Handler 消息队列
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // A null handler is what the password success path checks before posting its adapter
            // refresh. Pending delayed exits are removed here too.
            handler = null;
        }
        if (wifiConfigManager != null) {
            wifiConfigManager = null;
        }
        // This is a no-op when exitPage already released the timer, because restartTimeout returns
        // early on null.
        restartTimeout(false);
        // 注销属性更新广播接收器
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver registered in onCreate is removed so broadcasts no longer start property
        // loads for a destroyed page.
        if (localBroadcastManager != null && propertyReceiver != null) {
            localBroadcastManager.unregisterReceiver(propertyReceiver);
        }
    }

    // ---------- 空实现的钩子 ----------

    /**
     * 初始化头部附加视图（空实现）。
     */
    private void initHeaderExtras() {
    }

    /**
     * 刷新语言配置项展示（空实现）。
     *
     * @param item 语言配置项
     */
    private void refreshLanguageItem(DeviceSettingItem item) {
    }

    // ---------- 静默升级相关方法 ----------

    /**
     * 处理静默升级开关切换事件。
     * <ul>
     *   <li>开启时：调用 {@link #enableSilenceUpgrade()}</li>
     *   <li>关闭时：将当前时间设置保存到本地，并通知设备关闭静默升级</li>
     * </ul>
     *
     * @param enabled   开关是否开启（true=开启, false=关闭）
     * @param switchView 被触发的开关控件
     */
    private void onSilenceUpgradeToggled(boolean enabled, Switch switchView) {
        // Turning the switch off saves the displayed window before disabling, so turning it back
        // on can restore it without opening the time page.
        if (enabled == false) {
            // 关闭：先将当前时间配置保存，再通知设备关闭
            SilenceUpgradeStore store = SilenceUpgradeStore.getInstance();
            // Example: start "02:00" and end "24:00" store "02:00-24:00" under the device uuid,
            // which is what enableSilenceUpgrade loads later.
            String timeStr = silenceStartTime + '-' + silenceEndTime;
            store.save(timeStr, WAApplication.instance.currentDevice.uuid);
            SilenceUpgradeService.disableUpgrade(
                    WAApplication.instance.currentDevice, new RequestCallback() {
                        @Override
                        public void onSuccess(Object content) {
                            // Both outcomes reload properties, so the switch and time row reflect
                            // the device's actual state rather than the user's tap.
                            loadDeviceProperties();
                            AppLogger.info("MUZO-UI", "cancel silence upgrade successful");
                        }

                        @Override
                        public void onFailure(Exception error) {
                            loadDeviceProperties();
                            AppLogger.info("MUZO-UI", "cancel silence upgrade failde");
                        }
                    });
        } else {
            // 开启：启用静默升级
            enableSilenceUpgrade();
        }
    }

    /**
     * 启用静默升级功能。
     * <p>
     * 流程：
     * <ol>
     *   <li>从本地存储加载已保存的升级时间设置</li>
     *   <li>若有已保存的时间配置，调用 {@link SilenceUpgradeService} 向设备发送启用指令</li>
     *   <li>若无已保存配置，跳转到升级时间设置页面</li>
     * </ol>
     * 发送成功后重新加载设备属性，失败时也跳转到升级时间设置页面。
     */
    private void enableSilenceUpgrade() {
        DeviceItem device = WAApplication.instance.currentDevice;
        SilenceUpgradeStore store = SilenceUpgradeStore.getInstance();
        // The stored value is keyed by uuid, so each device keeps its own window.
        String savedTime = store.load(device.uuid);

        // With nothing saved, the device is not contacted, and the user is sent to set a time
        // instead.
        if (StringUtils.isEmpty(savedTime)) {
            // 无保存配置：引导用户设置升级时间
            openSilenceUpgradePage();
        } else {
            // 有保存配置：直接向设备发送启用指令
            SilenceUpgradeService.enableUpgrade(device, savedTime, new RequestCallback() {
                @Override
                public void onSuccess(Object content) {
                    AppLogger.info("MUZO-UI", "silence upgrade successful");
                    // A successful enable reloads properties, and the time row appears once the
                    // device reports a non-empty time.
                    loadDeviceProperties();
                }

                @Override
                public void onFailure(Exception error) {
                    // A failed enable does not reload, so the switch stays as the user left it
                    // while the time page opens.
                    AppLogger.info("MUZO-UI", "silence upgrade failed");
                    // 失败时引导用户重新设置升级时间
                    openSilenceUpgradePage();
                }
            });
        }
    }

    /**
     * 通过 ContainerActivity 打开静默升级时间设置页面。
     */
    private void openSilenceUpgradePage() {
        // The page opens on top of this one and onResume does nothing, so the list changes only
        // when loadDeviceProperties runs again, for example on the UPDATE_DEVICE_PROPERTIES
        // broadcast.
        startActivity(new Intent(this, ContainerActivity.class)
                .putExtra("FRAGMENT_TAG", "silence_upgrade_fragment"));

    }

    // ---------- 邮编编辑 ----------

    /**
     * 邮编编辑（空实现）。
     */
    private void editZipCode() {
    }

    // ---------- 语言 flag 判断 ----------

    /**
     * 判断语言 flag 是否为 0 或仅一个语言位被设置。
     * 合法值：0, 1, 2, 4, 8, ..., 2^14
     *
     * @param flag 语言能力 flag 值
     * @return true: 为 0 或仅单个语言位被设置；false: 多语言
     */
    private boolean isValidLanguageFlag(int flag) {
        // Zero counts as valid, so callers treat a device with no language flags like a
        // single-language one.
        if (flag == 0) {
            return true;
        }
        // 遍历检查：仅有一个位被设置
        for (int i = 0; i < 15; i++) {
            // The loop compares against 1 << i for i from 0 to 14. For example, 8 matches at i =
            // 3, while 6 (two bits) and 32768 (1 << 15) match nothing and return false.
            int expected = 1 << i;
            if (flag == expected) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取设备语言显示值：单一语言时转为大写
     *
     * @param device 当前设备
     * @return 语言显示值，设备为 null 时返回 null
     */
    private String getLanguageName(DeviceItem device) {
        if (device == null) {
            return null;
        }
        String language = device.devStatus.language;
        // With several language bits the raw code is returned unchanged. buildItems calls this
        // only for zero or single-bit flags, and upper-cases the property's value itself in the
        // other case.
        if (!isValidLanguageFlag(device.devStatus.languages)) {
            return language;
        }
        CapabilityMask caps = new CapabilityMask(device.devStatus.languages);
        // Each tested index upper-cases the same code, so "en_us" becomes "EN_US" when any of them
        // passes. Indexes not listed, including index 12, leave the code unchanged.
        if (CapabilityChecker.supports(caps, 1)) {
            language = language.toUpperCase();
        } else if (CapabilityChecker.supports(caps, 2)) {
            language = language.toUpperCase();
        } else if (CapabilityChecker.supports(caps, 3)) {
            language = language.toUpperCase();
        } else if (CapabilityChecker.supports(caps, 5)) {
            language = language.toUpperCase();
        } else if (CapabilityChecker.supports(caps, 6)) {
            language = language.toUpperCase();
        } else if (CapabilityChecker.supports(caps, 7)) {
            language = language.toUpperCase();
        } else if (CapabilityChecker.supports(caps, 8)) {
            language = language.toUpperCase();
        }
        return language;
    }

    // ---------- 名称编辑 ----------

    /**
     * 名称编辑（空实现）。
     */
    private void editName() {
    }
}
