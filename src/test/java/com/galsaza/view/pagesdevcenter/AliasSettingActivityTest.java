package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.SpeakerTest;
import com.galsaza.sackit.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AliasSettingActivityTest extends SpeakerTest {

	@Test
	public void renameSendsTheNameShowsTheSuccessPageAndReturnsTwo() {
		AliasSettingActivity screen = Robolectric.buildActivity(AliasSettingActivity.class, openEntry("Rename speaker")).setup().get();
		EditText name = screen.findViewById(R.id.vedit_name);
		assertEquals("Living Room", name.getText().toString());
		name.setText(" Kitchen ");
		screen.findViewById(R.id.vbtn_confirm).performClick();
		waitFor(screen::isFinishing);
		assertEquals("Kitchen", speaker.status.get("DeviceName"));
		assertEquals(2, shadowOf(screen).getResultCode());

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(AliasSuccessActivity.class.getName(), next.getComponent().getClassName());
		AliasSuccessActivity success = Robolectric.buildActivity(AliasSuccessActivity.class, next).setup().get();
		assertEquals("Kitchen has been renamed and added", ((TextView) success.findViewById(R.id.tv_suc_txt)).getText().toString());
	}
}
