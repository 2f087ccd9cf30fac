package com.galsaza.view.pagesmsccontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsaza.app.WAApplication;
import com.galsaza.sackit.R;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesdevcenter.BassTrebleActivity;
import com.galsaza.view.pagesdevcenter.ChangeColorActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a head with the current speaker's name, one menu entry per part of the app, and
 * a content frame that hosts the content fragments.
 */
public class MusicContentPagersActivity extends FragmentActivity {

    /** The launcher created last, which takes the speakers' Amazon Music events. */
    private static WeakReference<MusicContentPagersActivity> shown = new WeakReference<>(null);

    private View loadingView = null;
    private TextView headView = null;
    /** The entries that work on a speaker. */
    private final List<Button> speakerEntries = new ArrayList<Button>();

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
        // Weak, so getShown returns null once this launcher is gone rather than holding it.
        shown = new WeakReference<>(this);
        loadingView = findViewById(R.id.vloading);
        headView = (TextView) findViewById(R.id.view_head);
        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(propertyReceiver, new IntentFilter("UPDATE_DEVICE_PROPERTIES"));
        // Entries in speakerEntries are disabled until a speaker is current; "Skin colour" and
        // "Add speaker" stay enabled as they need none.
        speakerEntries.add(addEntry("Speaker info", new Intent(this, AboutDeviceActivity.class)));
        speakerEntries.add(addEntry("Bass & treble", new Intent(this, BassTrebleActivity.class)));
        speakerEntries.add(addEntry("EQ", new Intent(this, ContainerActivity.class).putExtra("FRAGMENT_TAG", "EQ")));
        addEntry("Skin colour", new Intent(this, ChangeColorActivity.class));
        // Added to the back stack so Back pops the queue page and the menu comes back.
        speakerEntries.add(addEntry("Current queue", v -> getSupportFragmentManager().beginTransaction().replace(R.id.vcontent, new CurrentQueueFragment()).addToBackStack(null).commit()));
        addEntry("Add speaker", new Intent(this, LinkDeviceAddActivity.class));
        speakerEntries.add(addEntry("Amazon Music", v -> ContentPageHelper.showPrime(this)));
        // Called once the entries are listed, so they start disabled when there is no speaker.
        showDeviceName();
        // A page in the content frame has the screen; once the last one has left, the menu and the
        // speaker's name come back.
        ((ViewGroup) findViewById(R.id.vcontent)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                showPlayView(true);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Only once no page is left; removing one of several pages keeps the menu hidden.
                if (((ViewGroup) parent).getChildCount() == 0) {
                    showPlayView(false);
                    showDeviceName();
                }
            }
        });
    }

    /** Adds one entry to the menu. */
    private Button addEntry(String title, View.OnClickListener listener) {
        // The order of addEntry calls is the order of the menu.
        Button entry = new Button(this);
        entry.setText(title);
        entry.setOnClickListener(listener);
        ((LinearLayout) findViewById(R.id.vmenu)).addView(entry);
        return entry;
    }

    /** Adds an entry that opens an activity. */
    private Button addEntry(String title, final Intent intent) {
        return addEntry(title, new View.OnClickListener() {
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

    /** Shows the current speaker's name; the entries that work on a speaker wait for one. */
    private void showDeviceName() {
        if (WAApplication.instance.currentDevice != null) {
            // Without a speaker the head keeps the text it had.
            headView.setText(WAApplication.instance.currentDevice.Name);
        }
        for (Button entry : speakerEntries) {
            // Reevaluated each time, so entries turn on and off as the current speaker comes and
            // goes.
            entry.setEnabled(WAApplication.instance.currentDevice != null);
        }
    }

    /** Back leaves a page that has no back-stack entry (Amazon Music's first) as its back arrow does. */
    @Override
    public void onBackPressed() {
        // With no back-stack entry but a page still in the frame, default Back would finish the
        // launcher; clearing the frame leaves the launcher open.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && ((ViewGroup) findViewById(R.id.vcontent)).getChildCount() > 0) {
            setLoading(true);
        } else {
            super.onBackPressed();
        }
    }

    /** The launcher created last, or null when there is none. */
    public static MusicContentPagersActivity getShown() {
        return shown.get();
    }

    /**
     * Loads the launcher's own content again, as the Amazon Music pages ask when they are left:
     * every page leaves the content frame, and no loading indicator stays on.
     */
    public void setLoading(boolean reload) {
        if (reload) {
            FragmentManager manager = getSupportFragmentManager();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once.
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction leave = manager.beginTransaction();
            // Pages added without a back-stack entry are left after the pop and are removed here.
            for (Fragment page : manager.getFragments()) {
                // Only pages in the content frame; fragments elsewhere stay.
                if (page.getId() == R.id.vcontent) {
                    leave.remove(page);
                }
            }
            // commitNow empties the frame before returning, so the hierarchy listener shows the
            // menu right away.
            leave.commitNow();
        }
        // Runs even without reload, so the indicator is always hidden afterwards.
        showLoading(false);
    }

    /** Shows or hides the loading indicator of the pages in the content frame. */
    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows the content frame above the menu, as the page that now plays asks for. */
    public void showPlayView(boolean show) {
        // GONE gives the menu's space to the content frame.
        findViewById(R.id.vmenu).setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
