/*
 * Runs as a foreground service that shows a custom media-control notification and, on a repeating
 * Timer, hands each device in DeviceManager's list to a five-thread pool that checks whether the
 * device's IP still answers. Unreachable devices are removed from the cling UPnP registry, and so
 * is every pinged device while the app reports no network; reachable ones are recorded in
 * WAApplication.reachableDeviceMap while a search or refresh is running. As an Observer of
 * AlbumInfoNotifier, the service redraws the notification with the selected device's track and
 * artist whenever an album-info update message arrives. onCreate sets up the observer, receiver,
 * pool and timer, and onDestroy tears each of them down.
 */
package com.galsaza.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.skin.SkinResource;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumTypeMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.sackit.R;
import com.galsaza.service.notify.NotificationReceiver;
import com.galsaza.utils.PlayModeUtils;
import config.AppConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;

public class PingService extends Service implements Observer{
	private Timer timer = null;
	private MediaPlayer mediaPlayer = null;
	/**
	 * showNotification uses this flag to choose between notify and startForeground.
	 */
	private boolean inForeground = false;
	
	NotificationReceiver notificationReceiver;
	Notification notification ;
	RemoteViews remoteViews;
	Intent backupIntent,playIntent ,prevIntent, nextIntent, closeIntent ;
	private NotificationManager mNM;
	/**
	 * The same id is used by notify, startForeground and cancel, so they all act on one
	 * notification.
	 */
	private final int notificationId = 3 ;
	
	/**
	 * This guard stops a second registration and lets onDestroy unregister only when a receiver is
	 * actually registered.
	 */
	boolean receiverRegistered = false;
	@Override
	public void onCreate() {
		super.onCreate();
		AlbumInfoNotifier.getInstance().addObserver(this);
		// The pool must exist before startPingTimer, because the timer's first run starts with no
		// delay and submits ping tasks to it at once.
		pingExecutor = Executors.newFixedThreadPool(5);

		if(!receiverRegistered){
			receiverRegistered = true;
			notificationReceiver = new NotificationReceiver();
			IntentFilter filter = new IntentFilter();
			// These actions match the Intents that the notification buttons broadcast in
			// showNotification.
			filter.addAction("com.galsaza.service.ACTION_BACKUP_APP");
			filter.addAction("com.galsaza.service.ACTION_PLAY_BUTTON");
			filter.addAction("com.galsaza.service.ACTION_PLAY_PREVIOUS");
			filter.addAction("com.galsaza.service.ACTION_PLAY_NEXT");
			filter.addAction("com.galsaza.service.ACTION_CLOSE_APP");
			PingService.this.registerReceiver(notificationReceiver, filter);
		}
		
		startPingTimer();
	}
	
	private void releaseMediaPlayer(){
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(AppConfig.enableNotification){
			mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// Until the first album-info update arrives, the notification shows the "no song" text
			// with an empty artist.
			showNotification(SkinResource.getString("mymusic_No_song"), "");
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it.
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * The RemoteViews and the Notification are built once and then reused; each call rewrites the
	 * two text views, rebinds the buttons and posts the same notification id again.
	 */
	private void showNotification(String name, String singer) {  
        if (mNM == null) {
        	mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        
        if (backupIntent == null) {
        	backupIntent = new Intent("com.galsaza.service.ACTION_BACKUP_APP");
        }
        // All five PendingIntents use request code 0, but their actions differ, so the system
        // keeps them apart; FLAG_UPDATE_CURRENT makes each call reuse the existing PendingIntent
        // for that action.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
        		backupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        if (remoteViews == null) {
        	remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification);
        }
        remoteViews.setTextViewText(R.id.notification_text_title, name);
        remoteViews.setTextViewText(R.id.notification_text_artist, singer);
          
        if (playIntent == null) {
        	playIntent = new Intent("com.galsaza.service.ACTION_PLAY_BUTTON");
        }
        PendingIntent intent_play = PendingIntent.getBroadcast(this, 0,
        		playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_button_play, intent_play);

        if (prevIntent == null) {
        	prevIntent = new Intent("com.galsaza.service.ACTION_PLAY_PREVIOUS");
        }
        PendingIntent intent_prev = PendingIntent.getBroadcast(this, 0,
        		prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_button_prev, intent_prev);
      
        if (nextIntent == null) {
        	nextIntent = new Intent("com.galsaza.service.ACTION_PLAY_NEXT");
        }
        PendingIntent intent_next = PendingIntent.getBroadcast(this, 0,
        		nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_button_next, intent_next);
        
        if (closeIntent == null) {
        	closeIntent = new Intent("com.galsaza.service.ACTION_CLOSE_APP");
        }
        PendingIntent intent_close = PendingIntent.getBroadcast(this, 0,
        		closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_button_close, intent_close);
        
        // From Android O a notification must name an existing channel, so the channel is made sure
        // of before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	createNotificationChannel();
		}
        
        // Built only on the first call, so the ticker, texts and content intent are fixed from
        // then on; later text changes reach the screen through the shared remoteViews when the
        // notification is posted again.
        if (notification == null) {
        	notification = new androidx.core.app.NotificationCompat.Builder(this)
        		      .setTicker(SkinResource.getString("app_title"))
        		      .setContentTitle(SkinResource.getString("app_title"))
        		      .setContentText(SkinResource.getString("Do not stop the service and may interrupt music playback on this device."))
        		      .setSmallIcon(R.drawable.icon)
        		      .setContentIntent(contentIntent)
        		      .setOngoing(true)
        		      .setChannelId("com.galsaza.service.CHANNEL_ID")
        		      .setCustomContentView(remoteViews)
        		      .build(); 
		}
        
        if (inForeground) {
        	mNM.notify(notificationId, notification);
		} else {
			startForeground(notificationId, notification);
		}
    } 
	
	private void createNotificationChannel() {
		// The channel is created only when it is absent, at low importance.
		if (mNM.getNotificationChannel("com.galsaza.service.CHANNEL_ID")==null) {
			NotificationChannel notificationChannel = new NotificationChannel("com.galsaza.service.CHANNEL_ID", "com.galsaza.service.CHANNEL_NAME"
					, NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setDescription("Channel ID for galsaza");
			mNM.createNotificationChannel(notificationChannel);
		}
		
	}
	
	/**
	 * This looks up the NotificationManager again, so it works even when mNM was never set;
	 * stopForeground(true) also removes the foreground notification.
	 */
	private void cancelNotification(){
		NotificationManager mNComMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNComMgr.cancel(this.notificationId);
        stopForeground(true); 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiverRegistered==true){
			receiverRegistered = false;
			unregisterReceiver(notificationReceiver);
		}
		if (mNM != null) {
			mNM.cancelAll();
		}
		AlbumInfoNotifier.getInstance().deleteObserver(this);
		stopPingTimer();
		// The timer is cancelled before this, so later timer runs do not submit to a pool that has
		// been shut down; shutdown still lets queued pings finish.
		pingExecutor.shutdown();
		releaseMediaPlayer();
		cancelNotification();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Clients cannot bind to this service; it is only started.
		return null;
	}
	
	// pings every known device every 5 seconds
	private void startPingTimer(){
		if (timer == null) {
			timer = new Timer();
		}
		// The device list is fetched again on every run, so devices that were added or removed are
		// picked up on the next round.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				List<DeviceItem> deviceList = DeviceManager.getInstance().getDeviceList();
				if (deviceList != null && !deviceList.isEmpty()) {
					for (int i = 0; i < deviceList.size(); i++) {
						DeviceItem deviceItem = deviceList.get(i);
						// Each device gets its own task; with five threads, any devices beyond
						// five wait in the queue, and each probe can take up to 3000 ms.
						pingExecutor.execute(new PingTask(deviceItem.IP, deviceItem.uuid));
					}
				}
			}
		}, 0, 5000);
	}
	
	private ExecutorService pingExecutor;
	
	/**
	 * The executor runs this as a plain Runnable; it is never started as a thread of its own.
	 */
	private class PingTask extends Thread{
		private String ipAddress;
		private String uuid;
		public PingTask(String ipAddress, String uuid) {
			this.ipAddress = ipAddress;
			this.uuid = uuid;
		}
		
		@Override
		public void run() {
			// With no network every device is removed from the UPnP registry; a reachable device
			// stays, while an unreachable host is removed, so that discovery finds it again once it
			// answers.
			if (!((WAApplication) getApplication()).isNetworkConnected()) {
				removeUpnpDevice();
			} else {
				if (isHostReachable(ipAddress)) {
					// The map is filled only during a search or refresh, with the uuid used as
					// both key and value.
					if (WAApplication.isSearchingDevices || WAApplication.isRefreshingDevices) {
						WAApplication.reachableDeviceMap.put(uuid, uuid);
					}
				} else {
					removeUpnpDevice();
				}
			}
		}
		
		/**
		 * Walks the registry's remote devices and removes the first one whose UDN equals this
		 * task's uuid; it returns quietly as soon as the connection, service or registry is null,
		 * or when there are no remote devices.
		 */
		private void removeUpnpDevice(){
			if (WAApplication.instance.upnpConnection == null) {
				return;
			}
			AndroidUpnpService upnpService = WAApplication.instance.upnpConnection.getUpnpService();
			if (upnpService == null) {
				return;
			}
			Registry registry = upnpService.getRegistry();
			if (registry == null) {
				return;
			}
			Collection<RemoteDevice> deviceList = registry.getRemoteDevices();
			if (deviceList == null || deviceList.size() == 0) {
				return;
			}
			Iterator<RemoteDevice> iterator = deviceList.iterator();
			while (iterator.hasNext()) {
				// An exception on one device is swallowed so that the scan goes on to the next.
				try{
					RemoteDevice device = iterator.next();
					String mUUID = device.getIdentity().getUdn();
					if (mUUID.equals(uuid)) {
						registry.removeDevice(device.getIdentity());
						if (isAlive() && !isInterrupted()) {
							interrupt();
						}
						return;
					}
				}catch (Exception e) {
				}
			}
		}
	}
	
	private void stopPingTimer(){
		if (timer != null) {
			timer.cancel();
		}
	}
	
	public static boolean isHostReachable(String host){
    	boolean isReachable = false;
		try {
			// Each probe waits up to 3000 ms; an unknown host or I/O error counts as unreachable. A
			// ":port" after the host is dropped.
			if (InetAddress.getByName(host.split(":")[0]).isReachable(3000)) {
				isReachable = true;
			} else {
				isReachable = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			isReachable = false;
		}
    	return isReachable;
    }

	@Override
	public void update(Observable arg0, Object object) {
		// Null arguments and any other message types are ignored; only album-info updates redraw
		// the notification.
		if (object == null) {
			return;
		}
		if (object instanceof AlbumTypeMessage) {
			if (((AlbumTypeMessage)object).getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)){
				refreshNowPlaying();
			}
		}
	}
	
	/**
	 * Builds the notification text from the currently selected device: a null title becomes empty,
	 * a TuneIn source is replaced by a fixed label when PlayModeUtils says to hide track info, and
	 * an empty name falls back to the "no song" text.
	 */
	private void refreshNowPlaying(){
		if(!AppConfig.enableNotification) return;
		
		String trackName = "";
		String singer = "";
		DeviceItem deviceItem = WAApplication.instance.selectedDevice;
		if(deviceItem!=null){
			DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
			trackName = devInfoExt.albumInfo.title==null ? "":devInfoExt.albumInfo.title;
			String trackSource = devInfoExt.getDlnaTrackSource();
			singer = devInfoExt.albumInfo.artist;
			// Only the track name is replaced for TuneIn; the artist is still shown as given.
			if (org.teleal.cling.support.playqueue.callback.util.PlaySourceUtils.isTuneIn(trackSource)
					&& PlayModeUtils.shouldHideTrackInfo()) {
				trackName = SkinResource.getString("content_TuneIn");
			} 
		}
		
		if(TextUtils.isEmpty(trackName))
		{
			trackName = SkinResource.getString("mymusic_No_song");
		}
		showNotification(trackName, singer);
	}
}
