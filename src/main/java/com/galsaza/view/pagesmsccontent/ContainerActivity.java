package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.sackit.R;
import com.galsaza.view.pagesdevcenter.equalizersettings.EqualizerFragment;

/**
 * Hosts the one page that its "FRAGMENT_TAG" extra names.
 */
public class ContainerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // An id is needed so the FragmentManager can put a restored page back into this frame
        // after recreation.
        content.setId(R.id.vcontainer);
        setContentView(content);
        Fragment page = createPage(getIntent().getStringExtra("FRAGMENT_TAG"));
        // On recreation the restored page is already there. A tag with no page leaves the frame
        // empty.
        if (page != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(content.getId(), page).commit();
        }
    }

    /** The page for a tag, or null for a tag that has no page. */
    private static Fragment createPage(String tag) {
        // Must match the extra the launcher's "EQ" entry puts.
        if ("EQ".equals(tag)) {
            return new EqualizerFragment();
        }
        return null;
    }
}
