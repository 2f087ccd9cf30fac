package com.galsaza.view.pagesmsccontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsaza.app.WAApplication;
import com.galsaza.sackit.R;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesdevcenter.BassTrebleActivity;
import com.galsaza.view.pagesdevcenter.ChangeColorActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.lang.ref.WeakReference;

/**
 * The launcher: a head with the current speaker's name, one menu entry per part of the app, and
 * a content frame that hosts the content fragments.
 */
public class MusicContentPagersActivity extends FragmentActivity {

	/** The launcher created last, which takes the speakers' Amazon Music events. */
	private static WeakReference<MusicContentPagersActivity> shown = new WeakReference<>(null);

	private View loadingView = null;
	private TextView headView = null;

	/** Shows the current speaker's name whenever a speaker's status is loaded. */
	private final BroadcastReceiver propertyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showDeviceName();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_music_content_pagers);
		shown = new WeakReference<>(this);
		loadingView = findViewById(R.id.vloading);
		headView = (TextView) findViewById(R.id.view_head);
		LocalBroadcastManager.getInstance(this).registerReceiver(propertyReceiver, new IntentFilter("UPDATE_DEVICE_PROPERTIES"));
		showDeviceName();
		addEntry("Speaker info", new Intent(this, AboutDeviceActivity.class));
		addEntry("Bass & treble", new Intent(this, BassTrebleActivity.class));
		addEntry("EQ", new Intent(this, ContainerActivity.class).putExtra("FRAGMENT_TAG", "EQ"));
		addEntry("Skin colour", new Intent(this, ChangeColorActivity.class));
		addEntry("Current queue", v -> getSupportFragmentManager().beginTransaction().replace(R.id.vcontent, new CurrentQueueFragment()).addToBackStack(null).commit());
		addEntry("Add speaker", new Intent(this, LinkDeviceAddActivity.class));
		addEntry("Amazon Music", v -> ContentPageHelper.showPrime(this));
	}

	/** Adds one entry to the menu. */
	private void addEntry(String title, View.OnClickListener listener) {
		Button entry = new Button(this);
		entry.setText(title);
		entry.setOnClickListener(listener);
		((LinearLayout) findViewById(R.id.vmenu)).addView(entry);
	}

	/** Adds an entry that opens an activity. */
	private void addEntry(String title, final Intent intent) {
		addEntry(title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(propertyReceiver);
		super.onDestroy();
	}

	private void showDeviceName() {
		if (WAApplication.instance.currentDevice != null) {
			headView.setText(WAApplication.instance.currentDevice.Name);
		}
	}

	/** The launcher created last, or null when there is none. */
	public static MusicContentPagersActivity getShown() {
		return shown.get();
	}

	public void setLoading(boolean show) {
		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Shows the content frame above the menu, as the page that now plays asks for. */
	public void showPlayView(boolean show) {
		findViewById(R.id.vmenu).setVisibility(show ? View.GONE : View.VISIBLE);
	}
}
