package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.sackit.R;

/**
 * The launcher: a head with the current title, one menu entry per part of the app, and a
 * content frame that hosts the content fragments.
 */
public class MusicContentPagersActivity extends FragmentActivity {

	private View loadingView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_music_content_pagers);
		loadingView = findViewById(R.id.vloading);
	}

	public void setLoading(boolean show) {
		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Shows the content frame above the menu, as the page that now plays asks for. */
	public void showPlayView(boolean show) {
		findViewById(R.id.vmenu).setVisibility(show ? View.GONE : View.VISIBLE);
	}
}
