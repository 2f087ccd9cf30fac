/*
 * Tests the skin colour screen. Choosing a colour previews it, finish applies it through
 * SkinManager's resources and ThemeConfig's static colours, the choice holds after the application
 * is created again, and back discards a choice. ThemeConfig's colours are shared statics, so own
 * takes a copy when each test instance is built. noSkin then empties the skin manager and puts
 * those colours back after every test.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.SpeakerTest;
import com.galsaza.app.WAApplication;
import com.galsaza.sackit.R;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.adapter.BleDeviceAdapter;
import com.ixreno.manager.model.DeviceInfo;
import com.skin.SkinManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import config.ThemeConfig;

public class ChangeColorActivityTest extends SpeakerTest {

    /**
     * JUnit 4 builds a new instance for each test, so this copy is taken before each test method
     * runs.
     */
    private final int[] own = { ThemeConfig.contentBackgroundColor, ThemeConfig.pageBgColor, ThemeConfig.textColor, ThemeConfig.hintTextColor };

    /** What a new process holds: no skin, ThemeConfig's own colours. */
    @After
    public void noSkin() {
        // With null resources and a null package name, the skin manager holds no skin.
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
        // The preview happens before finish: the title turns white and the window background turns
        // violet, 0xFF4527A0.
        assertEquals(0xFFFFFFFF, ((TextView) screen.findViewById(R.id.vtxt_title)).getCurrentTextColor());
        assertEquals(0xFF4527A0, ((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor());

        screen.findViewById(R.id.vbtn_finish).performClick();
        assertTrue(screen.isFinishing());
        SkinManager skin = WAApplication.instance.skinManager;
        Resources res = skin.getResources();
        // The skin's resources now map color_content_bg, looked up by name in the skin's package,
        // to the same violet.
        assertEquals(0xFF4527A0, res.getColor(res.getIdentifier("color_content_bg", "color", skin.getPackName()), null));
        assertSpeakerInfoIsViolet();

        // A new start: the process begins with no skin, the saved choice stays.
        noSkin();
        // Running onCreate again on an emptied skin manager and restored colours acts as a new
        // process start, so the violet that follows must come from the stored choice.
        WAApplication.instance.onCreate();
        assertSpeakerInfoIsViolet();
    }

    private static void assertSpeakerInfoIsViolet() {
        ActivityController<AboutDeviceActivity> page = Robolectric.buildActivity(AboutDeviceActivity.class, openEntry("Speaker info")).setup();
        ListView list = page.get().findViewById(R.id.vlist);
        // The list fills asynchronously, so the test waits before it reads the background and a
        // row.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(0xFF4527A0, ((ColorDrawable) page.get().findViewById(R.id.vcontent).getBackground()).getColor());
        // Row 1's first child carries the text colour that is checked.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        assertEquals(0xFFFFFFFF, ((TextView) row.getChildAt(0)).getCurrentTextColor());
        // Closed, so that it does not go on reloading (with its loading dialog) in later tests.
        page.pause().stop().destroy();
    }

    @Test
    public void theBlackSkinColoursTheQueuePageTheEqLabelsAndTheBleRows() {
        ChangeColorActivity screen = open();
        // Write is chosen before black, and only the final choice, black, is applied by finish.
        screen.findViewById(R.id.vradiobtn_write).performClick();
        screen.findViewById(R.id.vradiobtn_black).performClick();
        screen.findViewById(R.id.vbtn_finish).performClick();
        // The black skin sets ThemeConfig to a black page background and white text, and the pages
        // below are compared with those values.
        assertEquals(0xFF000000, ThemeConfig.pageBgColor);
        assertEquals(0xFFFFFFFF, ThemeConfig.textColor);

        MusicContentPagersActivity launcher = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        tapEntry(launcher, "Current queue");
        waitFor(() -> launcher.findViewById(R.id.vheader) != null);
        // The queue page is the header's parent, and its background has to match the page colour.
        View queue = (View) launcher.findViewById(R.id.vheader).getParent();
        assertEquals(ThemeConfig.pageBgColor, ((ColorDrawable) queue.getBackground()).getColor());

        ActivityController<ContainerActivity> eq = Robolectric.buildActivity(ContainerActivity.class, openEntry("EQ")).setup();
        assertEquals(ThemeConfig.textColor, ((TextView) eq.get().findViewById(R.id.vtxt2)).getCurrentTextColor());
        eq.pause().stop().destroy();

        // A Bluetooth device named through the shadow gives the BLE adapter a row to inflate
        // outside any scan.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("02:11:22:33:44:55");
        shadowOf(device).setName("SoundBox");
        ArrayList<DeviceInfo> found = new ArrayList<>();
        found.add(new DeviceInfo.Builder().setDevice(device).build());
        View row = new BleDeviceAdapter(launcher, found).getView(0, null, new FrameLayout(launcher));
        assertEquals(ThemeConfig.textColor, ((TextView) row.findViewById(R.id.tv_name)).getCurrentTextColor());
    }

    @Test
    public void theSavedSkinStaysChosenOnTheNextStartAndBackDiscardsAChoice() {
        // With no saved skin, the black button is disabled. After write is saved, write is
        // disabled and black is enabled, so the disabled button marks the saved skin.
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
        // Write is still disabled after back, so the black choice made before back was not saved.
        assertFalse(open().findViewById(R.id.vradiobtn_write).isEnabled());
    }

    private static ChangeColorActivity open() {
        // Opened from the launcher entry labelled "Skin colour".
        return Robolectric.buildActivity(ChangeColorActivity.class, openEntry("Skin colour")).setup().get();
    }
}
