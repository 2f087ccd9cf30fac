/*
 * Shows the play queue currently loaded on the selected device as a list, and lets a tap on a row
 * start that item and report a play statistic. Visibility changes, from onResume or from the
 * framework, decide between clearing the list to an empty hint and fetching the queue through
 * PlayQueueService. The fetch callback waits for BaseFragment.busy to clear, then posts to
 * handler, which rebuilds the adapter and scrolls near the playing track. Between onCreate and
 * onDestroy the fragment observes AlbumInfoNotifier, and update() handles each notification on a
 * new thread that waits for busy and then dispatches by message type. The refreshing flag lets
 * visibility trigger at most one refresh per two seconds.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.bean.MusicServiceBean;
import com.skin.SkinResource;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.iheartradio.IHeartRadioManager;
import com.galsaza.action.qobuz.QobuzManager;
import com.galsaza.action.rhapsody.RhapsodyManager;
import com.galsaza.action.tidal.TidalManager;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumTypeMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.sackit.R;
import com.galsaza.service.DeviceConnection;
import com.galsaza.service.PlayQueueService;
import com.galsaza.view.pagesmsccontent.radionet.util.RadioNetHelper;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioNetConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

public class CurrentQueueFragment extends BaseContentFragment {
    View headerView;
    Button backButton;
    Button moreButton;
    TextView hintView;
    TextView titleView;
    ListView listView;
    TextView headerTextView = null;
    /**
     * Null until the first successful load; each load replaces it through createAdapter, so
     * playItem and notifyAdapterChanged always act on the newest adapter.
     */
    AlbumInfoAdapter adapter = null;
    private List<AlbumInfo> albumInfos = new ArrayList<>();
    /**
     * Empty until onCreate fills it; initViews joins its entries into the hint text.
     */
    String[] hints = new String[0];

    private Resources resources = null;

    /**
     * True for 2000 ms after setUserVisibleHint starts a refresh, blocking repeat refreshes from
     * that method only.
     */
    private boolean refreshing = false;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_content_placeholder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with deleteObserver in onDestroy, so notifications stop reaching this fragment
        // once it is destroyed.
        AlbumInfoNotifier.getInstance().addObserver(this);

        hints = new String[]{
                SkinResource.getString("playview_No_playlist_info_available")
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The hint shows and the list stays hidden until a queue load succeeds;
        // setLoadComplete(false) marks loading as pending, and both load outcomes later set it to
        // true.
        hintView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);

        setLoadComplete(false);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Sends every resume through the same path as a framework visibility change, so returning
        // to the page checks the medium again and reloads a song-list queue.
        setUserVisibleHint(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A medium that is not a song list clears the page instead of loading it, so an earlier
        // queue is not left on screen.
        if (!isSongListPlaying()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hintView != null) {
                        hintView.setVisibility(View.VISIBLE);
                    }
                    setEmptyState(true);
                    setLoadComplete(true);

                    if (adapter != null) {
                        // A null list empties the existing adapter's rows before the redraw.
                        adapter.setAlbumInfos(null);
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 10);

        } else {
            // Throttle: when onResume and the framework both report visibility within two seconds,
            // only the first call loads the queue.
            if (refreshing == true)
                return;

            refreshing = true;
            refreshQueue();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clears the throttle 2000 ms later, whether or not the load has finished by
                    // then.
                    refreshing = false;
                }
            }, 2000);
        }
    }

    /**
     * Returns true for SONGLIST-LOCAL and SONGLIST-NETWORK, false for Spotify in any letter case,
     * and true again whenever PlaySourceUtils.isSongListMedium accepts the medium. That last check
     * overrides the two before it.
     */
    private boolean isSongListPlaying() {
        DeviceItem devSelect = WAApplication.instance.currentDevice;
        if (devSelect == null)
            return false;

        String strPlayMedium = devSelect.devInfoExt.getDlnaPlayMedium();

        // The two song-list names are compared case-sensitively, while the Spotify test
        // upper-cases first, so a medium of "spotify" still counts as Spotify.
        boolean editAlbumVisible = strPlayMedium.equals("SONGLIST-LOCAL") || strPlayMedium.equals("SONGLIST-NETWORK");
        if (devSelect.devInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY")) {
            editAlbumVisible = false;
        }
        if (org.teleal.cling.support.playqueue.callback.util.PlaySourceUtils.isSongListMedium(strPlayMedium)) {
            editAlbumVisible = true;
        }

        return editAlbumVisible;
    }

    private void refreshQueue() {
        DeviceItem devSelect = WAApplication.instance.currentDevice;
        // No device, or a Spotify medium, returns before either callback runs, so the list and
        // hint keep their current state.
        if (devSelect == null || devSelect.devInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY")) {
            return;
        }

        PlayQueueService.loadCurrentQueue(false, new DeviceConnection.PlayQueueCallback() {
            @Override
            public void onSuccess(final SourceCurrentQueueItem queueItem) {

                // wait until the page is no longer busy
                while (BaseFragment.busy) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The callback only reads the result; every view change is posted to handler.
                final List<AlbumInfo> tracks = queueItem.tracksList;
                albumInfos = queueItem.tracksList;
                // A null or empty track list goes through onFailure, which shows the empty hint,
                // just like a failed load.
                if (tracks == null || tracks.size() <= 0) {
                    onFailure(null);
                    return;
                }

                // Without a handler the result cannot reach the views, so it is dropped.
                if (handler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getChildCount() > 0) {
                            listView.removeHeaderView(headerTextView);
                        }
                        // Each load builds a new adapter rather than updating the old one, and
                        // that also replaces the adapter field used by click handling.
                        listView.setAdapter(createAdapter());
                        adapter.setAlbumInfos(tracks);

                        // LastPlayIndex arrives as a string: "3" marks row 3, a value that fails
                        // to parse marks row 0, and null leaves the adapter's own default.
                        if (queueItem.LastPlayIndex != null) {
                            try {
                                adapter.setPlayingIndex(Integer.parseInt(queueItem.LastPlayIndex));
                            } catch (Exception e) {
                                adapter.setPlayingIndex(0);
                            }
                        }
                        adapter.notifyDataSetChanged();

                        setLoadComplete(true);

                        if (hintView != null) {
                            hintView.setVisibility(View.INVISIBLE);
                        }

                        if (listView != null) {
                            listView.setVisibility(View.VISIBLE);
                            if (WAApplication.instance.currentDevice != null) {
                                // Finds the row whose URI matches the device's current track, to
                                // scroll it into view.
                                int currentIndexInQueue = adapter.findPositionByUri(WAApplication.instance.currentDevice.devInfoExt.getDlnaTrackURI());
                                // Keeps two rows of context above the playing track: position 5
                                // selects row 3, and any result below 2, including a negative one,
                                // selects row 0.
                                if (currentIndexInQueue >= 2) {
                                    listView.setSelection(currentIndexInQueue - 2);
                                } else {
                                    listView.setSelection(0);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                if (handler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure shows the hint and hides the list, the reverse of the success
                        // path.
                        setEmptyState(true);
                        setLoadComplete(true);

                        if (hintView != null) {
                            hintView.setVisibility(View.VISIBLE);
                        }

                        if (listView != null) {
                            listView.setVisibility(View.INVISIBLE);
                        }
                    }
                });

            }
        });

    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();
        headerView = rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        hintView = (TextView) rootView.findViewById(R.id.vhint);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        listView = (ListView) rootView.findViewById(R.id.vlist);

        // This page offers no extra actions, so the more button is hidden.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(rootView);

        String txt = "";
        // Each hint is followed by a newline, so one hint "A" becomes "A\n".
        for (int i = 0; i < hints.length; i++) {
            txt = txt + hints[i] + "\n";
        }
        hintView.setText(txt);
        // Hidden here; onActivityCreated and the load outcomes decide when it appears.
        hintView.setVisibility(View.GONE);

        // The title is shown in upper case whatever case the skin string uses.
        titleView.setText(SkinResource.getString("playview_Current").toUpperCase());
    }

    @Override
    public void onBackPressed() {
        bindBackButton(backButton);
    }

    @Override
    public void applyTheme() {
        applyHintTextColor();
        titleView.setTextColor(config.ThemeConfig.textColor);
    }

    private void applyHintTextColor() {
        hintView.setTextColor(config.ThemeConfig.hintTextColor);
    }

    private AlbumInfoAdapter createAdapter() {
        adapter = new AlbumInfoAdapter(getActivity());

        // The list passed to the listener is ignored; playItem looks the item up by index in the
        // adapter's current list.
        adapter.setOnItemClickListener(new AlbumInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, List<AlbumInfo> albumInfos) {
                playItem(index);
            }
        });

        return adapter;
    }

    private void playItem(int index) {
        // The row index is used both as the queue position to play and to look up the item's
        // sourceType; the cast requires the host activity to be a MusicContentPagersActivity.
        PlayQueueService.playQueueItem(adapter.getAlbumInfos().get(index).sourceType, index);
        ((MusicContentPagersActivity) getActivity()).showPlayView(true);

        // Reports the source of the same item that was just started.
        reportPlayStatistics(adapter.getAlbumInfos().get(index).source);
    }

    /**
     * Builds one MusicServiceBean per play: the device uid defaults to "unknow" when no device is
     * selected, and a null service name sends nothing. isLogin becomes 1 only when the service's
     * user info exists and its msg equals "Auto_Define", or, for RadioNet, when the stored login
     * type matches. For example, Deezer user info with msg "x" reports the user_name as userId but
     * isLogin 0. Names that match no case report isLogin 0 with an empty userId.
     */
    private void reportPlayStatistics(String serviceName) {
        String deviceUid = "unknow";
        if (WAApplication.instance.currentDevice != null) {
            deviceUid = WAApplication.instance.currentDevice.devStatus.uuid;
        }

        if (serviceName == null) {
            return;
        }

        int isLogin = 0;
        String userId = "";
        // String cases match exactly, so "deezer" falls through to default.
        switch (serviceName) {
            case "Deezer":
                if (DeezerAccountManager.getInstance().getUserInfo() != null) {
                    isLogin = 1;
                    userId = DeezerAccountManager.getInstance().getUserInfo().user_name;
                    if (DeezerAccountManager.getInstance().getUserInfo().msg == null
                            || !DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                        isLogin = 0;
                    }
                }
                break;
            case "iHeartRadio":
                NIHeartRadioGetUserInfoItem mNIHeartRadioGetUserInfoItem = IHeartRadioManager.getInstance().getUserInfo();
                if (mNIHeartRadioGetUserInfoItem != null && mNIHeartRadioGetUserInfoItem.msg != null) {
                    if (mNIHeartRadioGetUserInfoItem.msg.equals("Auto_Define")) {
                        userId = mNIHeartRadioGetUserInfoItem.name;
                        isLogin = 1;
                    }
                }
                break;
            case "Qobuz":
                if (QobuzManager.getInstance().getUserInfo() != null) {
                    isLogin = 1;
                    userId = QobuzManager.getInstance().getUserInfo().username;
                    if (QobuzManager.getInstance().getUserInfo().msg == null
                            || !QobuzManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                        isLogin = 0;
                    }
                }
                break;
            case "Rhapsody":
            // Rhapsody and AldiLife share one branch, and the service name selects the account
            // inside RhapsodyManager.
            case "AldiLife":
                RhapsodyGetUserInfoItem mRhapsodyGetUserInfoItem = RhapsodyManager.getInstance().getUserInfo(serviceName);
                if (mRhapsodyGetUserInfoItem != null && mRhapsodyGetUserInfoItem.msg != null) {
                    if (mRhapsodyGetUserInfoItem.msg.equals("Auto_Define")) {
                        userId = mRhapsodyGetUserInfoItem.username;
                        isLogin = 1;
                    }
                }
                break;
            case "Tidal":
                TiDalGetUserInfoItem mTiDalGetUserInfoItem = TidalManager.getInstance().getUserInfo();
                if (mTiDalGetUserInfoItem != null && mTiDalGetUserInfoItem.msg != null) {
                    if (mTiDalGetUserInfoItem.msg.equals("Auto_Define")) {
                        userId = mTiDalGetUserInfoItem.userId;
                        isLogin = 1;
                    }
                }
                break;
            case "RadioNet":
                // Without an attached activity the helper cannot be queried, so RadioNet plays
                // from a detached fragment are reported as not logged in.
                if (getActivity() != null) {
                    String sessionId = RadioNetHelper.getLoginType(getActivity());
                    HashMap<String, String> userInfo = RadioNetHelper.getUserInfo(getActivity());
                    if (sessionId.equals(RadioNetConstants.RADIONET_LOGIN_TYPE)) {
                        userId = userInfo.get("username");
                        isLogin = 1;
                    }
                }
                break;
            default:
        }

        MusicServiceBean musicServiceBean = new MusicServiceBean();
        musicServiceBean.setDeviceUid(deviceUid);
        musicServiceBean.setIsLogin(isLogin);
        musicServiceBean.setSource(serviceName);
        musicServiceBean.setUserId(userId);
        // The bean version is fixed at "1".
        musicServiceBean.setVersion("1");
        StatisticManager.getInstance().startPlayMusic(musicServiceBean);
    }

    @Override
    public void update(Observable observable, final Object data) {
        super.update(observable, data);
        // A new thread per notification lets the busy wait below happen without blocking whoever
        // sent the notification.
        new Thread() {
            public void run() {
                while (BaseFragment.busy) {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (data instanceof MessageMenuObject) {
                    MessageMenuObject message = (MessageMenuObject) data;
                    MessageMenuType type = message.getType();
                    // A play-queue change may reload the queue from this background thread;
                    // refreshQueue's callbacks still post their view work to handler.
                    if (type == MessageMenuType.TYPE_PLAYQUEUE_CHANGED) {
                        onPlayQueueMessage((PlayQueueMessage) message.getMessage());
                    } else if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                        // Hiding the fragment only redraws the existing rows and does not reload
                        // them.
                        notifyAdapterChanged();
                    }

                } else if (data instanceof PlayQueueMessage) {
                    PlayQueueMessage message = (PlayQueueMessage) data;
                    onPlayQueueMessage(message);

                } else if (data instanceof SkinInstaller.SkinMessage) {
                    onSkinChanged();

                } else if (data instanceof AlbumTypeMessage) {
                    final AlbumTypeMessage message = (AlbumTypeMessage) data;
                    if (message.getAlbumType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                        // Album-info updates start the reload from the handler's thread instead of
                        // this one.
                        handler.post(() -> refreshOnThread());
                    }
                }
            }

            private void refreshOnThread() {
                refreshQueue();
            }
        }.start();
    }

    private void onPlayQueueMessage(PlayQueueMessage message) {
        DeviceItem item = WAApplication.instance.currentDevice;
        if (item != null) {
            // Messages from any device other than the selected one are ignored; the match uses
            // DeviceItem.uuid.
            if (message.getUuid().equals(item.uuid)) {
                PlayQueueMessage.PlayQueueMessageType type = message.getMessageType();
                // Only a change of current index or playlist name reloads the queue; other message
                // types are dropped.
                if (type == PlayQueueMessage.PlayQueueMessageType.CurrentIndex || type == PlayQueueMessage.PlayQueueMessageType.CurretPlayListName) {
                    refreshQueue();
                }
            }
        }
    }

    private void notifyAdapterChanged() {
        // With no handler, nothing can be posted, so the redraw is skipped.
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Before the first successful load there is no adapter to redraw.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onSkinChanged() {
    }
}
