package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Context;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.location.LocationManagerCompat;
import androidx.fragment.app.Fragment;

import com.galsaza.sackit.R;
import com.skin.SkinResource;

import config.ThemeConfig;

/**
 * Base of the add-speaker steps: the header (Back, title, Next) of layout easylink_header, the
 * skin colours, and the location check that BLE scans need. Back and Next call onBackClick and
 * onNextClick, which a step overrides; the host's Back key arrives through onBackPressed.
 */
public class EasyLinkBaseFragment extends Fragment {

    /** Prefix of this step's log lines. */
    public String getLogPrefix() {
        // Ends in a space so the message can follow the prefix directly.
        return getClass().getSimpleName() + " ";
    }

    /** Inflates a step's layout and sets up its header: the title of the skin key, Next hidden. */
    protected View inflateStep(LayoutInflater inflater, ViewGroup container, int layout, String titleKey) {
        View root = inflater.inflate(layout, container, false);
        initHeader(root);
        // Next starts hidden; a step that uses it calls setNextVisible(root, true) after this.
        setNextVisible(root, false);
        setTitle(root, SkinResource.getString(titleKey));
        applySkin(root);
        return root;
    }

    public void initHeader(View root) {
        View back = root.findViewById(R.id.vback);
        View next = root.findViewById(R.id.vnext);
        // A layout may lack Back or Next; that button then simply gets no listener.
        if (back != null) {
            // Clicks go through the overridable hooks, so a step changes a button by overriding
            // onBackClick or onNextClick.
            back.setOnClickListener(v -> onBackClick());
        }
        if (next != null) {
            next.setOnClickListener(v -> onNextClick());
        }
    }

    public void setBackVisible(View root, boolean visible) {
        setVisible(root.findViewById(R.id.vback), visible);
    }

    public void setNextVisible(View root, boolean visible) {
        setVisible(root.findViewById(R.id.vnext), visible);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            // INVISIBLE, not GONE, so a hidden button keeps its space in the header layout.
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setTitle(View root, String title) {
        TextView view = root.findViewById(R.id.vtitle);
        if (view != null) {
            view.setText(title);
        }
    }

    /** Paints the page and its header in the skin colours. */
    public void applySkin(View root) {
        root.setBackgroundColor(ThemeConfig.pageBgColor);
        View header = root.findViewById(R.id.vheader);
        if (header != null) {
            header.setBackgroundColor(ThemeConfig.headerBgColor);
            ((TextView) root.findViewById(R.id.vtitle)).setTextColor(ThemeConfig.titleTextColor);
        }
    }

    /** Whether the phone's location service is on. */
    public boolean isLocationEnabled(Context context) {
        // Reports only the system location switch, not whether the app holds a location
        // permission.
        return LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Does nothing by default; a step without its own handler ignores the button.
     */
    public void onBackClick() {
    }

    public void onNextClick() {
    }

    public void onBackPressed() {
        // The host's Back key and the header's Back button take the same path.
        onBackClick();
    }
}
