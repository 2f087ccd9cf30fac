package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.sackit.R;

import java.util.Observable;
import java.util.Observer;

import config.ThemeConfig;

/**
 * A content page of the launcher: it inflates its layout, binds its views, shows the launcher's
 * loading indicator until its content is loaded, and takes a skin change as a new theme.
 */
public abstract class BaseContentFragment extends BaseFragment implements Observer {

    protected View rootView = null;
    /** Posts to the main thread; null once the page is destroyed. */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private View contentView = null;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager attaches the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        rootView.setBackgroundColor(ThemeConfig.pageBgColor);
        // Views are bound first so the back control and the theme find them.
        initViews();
        onBackPressed();
        applyTheme();
        return rootView;
    }

    /** Looks up the page's views; rootView is set. */
    public void initViews() {
    }

    /** Takes the page's list (R.id.vlist) as the content that the empty state hides. */
    void initPageView(View root) {
        // Stays null when the layout has no vlist; setEmptyState then does nothing.
        contentView = root.findViewById(R.id.vlist);
    }

    /** Hides the loading indicator once the content is loaded, shows it otherwise. */
    void setLoadComplete(boolean complete) {
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showLoading(!complete);
        }
    }

    /** Hides the content while there is none. */
    void setEmptyState(boolean empty) {
        if (contentView != null) {
            // INVISIBLE, not GONE, so the list keeps its space while empty.
            contentView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /** Binds the page's back control; called once the views are bound. */
    public void onBackPressed() {
    }

    /** The button leaves the page; the launcher shows its menu again once no page is left. */
    void bindBackButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launcher shows its menu again once the content frame has no page left.
                getParentFragmentManager().popBackStack();
            }
        });
    }

    /** Colours the page's views from the skin. */
    public void applyTheme() {
    }

    /** Redraws what depends on the skin; by default it applies the theme again. */
    public void onSkinChanged() {
        applyTheme();
    }

    /** A skin change reaches onSkinChanged on the main thread. */
    @Override
    public void update(Observable observable, Object data) {
        // A local copy, as onDestroy nulls the field and the skin message may come from another
        // thread.
        final Handler h = handler;
        if (data instanceof SkinInstaller.SkinMessage && h != null) {
            h.post(this::onSkinChanged);
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending skin redraws so onSkinChanged never runs after destroy; the null then
        // stops update from posting.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // Hides the indicator, so a page left before its content loaded does not keep it on.
        setLoadComplete(true);
        super.onDestroy();
    }
}
