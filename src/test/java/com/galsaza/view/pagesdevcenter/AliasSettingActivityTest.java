/*
 * Renames a speaker from the alias screen the way the add-speaker flow opens it, with the device
 * item set and the "fromWPS" extra. Confirming trims and sends the name, finishes the screen with
 * result code 2 and opens the success page, which names the new alias.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.SpeakerTest;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.sackit.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AliasSettingActivityTest extends SpeakerTest {

    @Test
    public void renameSendsTheNameShowsTheSuccessPageAndReturnsTwo() {
        // Started as the add-speaker flow's firmware check starts it.
        AliasSettingActivity.deviceWfupItem = new DeviceWFUPItem("upnp", currentDevice());
        // The "fromWPS" extra is what the rest of the test exercises: a result code of 2 and the
        // success page.
        Intent start = new Intent(WAApplication.instance, AliasSettingActivity.class).putExtra("fromWPS", "fromWPS");
        AliasSettingActivity screen = Robolectric.buildActivity(AliasSettingActivity.class, start).setup().get();
        EditText name = screen.findViewById(R.id.vedit_name);
        // The field starts with the speaker's current name.
        assertEquals("Living Room", name.getText().toString());
        // Spaces around the name, so the later check shows that " Kitchen " reaches the speaker as
        // "Kitchen".
        name.setText(" Kitchen ");
        screen.findViewById(R.id.vbtn_confirm).performClick();
        // The name is sent asynchronously, and the screen finishes only after that, so the test
        // waits rather than asserting at once.
        waitFor(screen::isFinishing);
        assertEquals("Kitchen", speaker.status.get("DeviceName"));
        assertEquals(2, shadowOf(screen).getResultCode());

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AliasSuccessActivity.class.getName(), next.getComponent().getClassName());
        AliasSuccessActivity success = Robolectric.buildActivity(AliasSuccessActivity.class, next).setup().get();
        assertEquals("Kitchen has been renamed and added", ((TextView) success.findViewById(R.id.tv_suc_txt)).getText().toString());
    }
}
