package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.SpeakerTest;
import com.galsaza.app.WAApplication;
import com.galsaza.sackit.R;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.skin.SkinManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import config.ThemeConfig;

public class ChangeColorActivityTest extends SpeakerTest {

    private final int[] own = { ThemeConfig.contentBackgroundColor, ThemeConfig.pageBgColor, ThemeConfig.textColor, ThemeConfig.hintTextColor };

    /** What a new process holds: no skin, ThemeConfig's own colours. */
    @After
    public void noSkin() {
        WAApplication.instance.skinManager.setResources(null);
        WAApplication.instance.skinManager.setPackName(null);
        ThemeConfig.contentBackgroundColor = own[0];
        ThemeConfig.pageBgColor = own[1];
        ThemeConfig.textColor = own[2];
        ThemeConfig.hintTextColor = own[3];
    }

    @Test
    public void choosingVioletPreviewsItsColoursAndDoneAppliesItToThePagesAlsoAfterANewStart() {
        ChangeColorActivity screen = open();
        screen.findViewById(R.id.vradiobtn_violet).performClick();
        assertEquals(0xFFFFFFFF, ((TextView) screen.findViewById(R.id.vtxt_title)).getCurrentTextColor());
        assertEquals(0xFF4527A0, ((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor());

        screen.findViewById(R.id.vbtn_finish).performClick();
        assertTrue(screen.isFinishing());
        SkinManager skin = WAApplication.instance.skinManager;
        Resources res = skin.getResources();
        assertEquals(0xFF4527A0, res.getColor(res.getIdentifier("color_content_bg", "color", skin.getPackName()), null));
        assertSpeakerInfoIsViolet();

        // A new start: the process begins with no skin, the saved choice stays.
        noSkin();
        WAApplication.instance.onCreate();
        assertSpeakerInfoIsViolet();
    }

    private static void assertSpeakerInfoIsViolet() {
        ActivityController<AboutDeviceActivity> page = Robolectric.buildActivity(AboutDeviceActivity.class, openEntry("Speaker info")).setup();
        ListView list = page.get().findViewById(R.id.vlist);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(0xFF4527A0, ((ColorDrawable) page.get().findViewById(R.id.vcontent).getBackground()).getColor());
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        assertEquals(0xFFFFFFFF, ((TextView) row.getChildAt(0)).getCurrentTextColor());
        // Closed, so that it does not go on reloading (with its loading dialog) in later tests.
        page.pause().stop().destroy();
    }

    @Test
    public void theSavedSkinStaysChosenOnTheNextStartAndBackDiscardsAChoice() {
        assertFalse(open().findViewById(R.id.vradiobtn_black).isEnabled());
        ChangeColorActivity screen = open();
        screen.findViewById(R.id.vradiobtn_write).performClick();
        screen.findViewById(R.id.vbtn_finish).performClick();

        screen = open();
        assertTrue(screen.findViewById(R.id.vradiobtn_black).isEnabled());
        assertFalse(screen.findViewById(R.id.vradiobtn_write).isEnabled());
        screen.findViewById(R.id.vradiobtn_black).performClick();
        screen.findViewById(R.id.vbtn_back).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(open().findViewById(R.id.vradiobtn_write).isEnabled());
    }

    private static ChangeColorActivity open() {
        return Robolectric.buildActivity(ChangeColorActivity.class, openEntry("Skin colour")).setup().get();
    }
}
