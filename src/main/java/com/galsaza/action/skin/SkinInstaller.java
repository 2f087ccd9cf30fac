package com.galsaza.action.skin;

import com.galsaza.model.albuminfo.AlbumInfoNotifier;

/**
 * Makes the skin just stored in the SkinManager take effect by telling the open screens.
 */
public class SkinInstaller {

	/** Announces that the skin changed. */
	public static class SkinMessage {
	}

	private static final SkinInstaller INSTANCE = new SkinInstaller();

	public static SkinInstaller getInstance() {
		return INSTANCE;
	}

	public void apply() {
		AlbumInfoNotifier.getInstance().publish(new SkinMessage());
	}
}
