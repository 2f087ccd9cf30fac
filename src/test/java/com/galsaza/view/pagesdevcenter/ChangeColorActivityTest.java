package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.galsaza.SpeakerTest;
import com.galsaza.app.WAApplication;
import com.galsaza.sackit.R;
import com.skin.SkinManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangeColorActivityTest extends SpeakerTest {

	@Test
	public void choosingVioletPreviewsItsColoursAndDoneAppliesIt() {
		ChangeColorActivity screen = open();
		screen.findViewById(R.id.vradiobtn_violet).performClick();
		assertEquals(0xFFFFFFFF, ((TextView) screen.findViewById(R.id.vtxt_title)).getCurrentTextColor());
		assertEquals(0xFF4527A0, ((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor());

		screen.findViewById(R.id.vbtn_finish).performClick();
		assertTrue(screen.isFinishing());
		SkinManager skin = WAApplication.instance.skinManager;
		Resources res = skin.getResources();
		assertEquals(0xFF4527A0, res.getColor(res.getIdentifier("color_content_bg", "color", skin.getPackName()), null));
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
