/*
 * Entry screen of the browse flow: it loads the top-level node list through NodeListPresenter,
 * shows it as a single list, and opens a NodeFragment for any tapped item. It publishes its
 * container position and account id to shared Constants. When it loads, it copies the stored
 * explicit-content setting to AppSetup.navigator. Search and settings open in the same container,
 * and back is handed to the navigator.
 */
package com.zentalia.amazonmusic_library.view.fragments;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.parser.NodeListPresenter;
import com.zentalia.amazonmusic_library.ui.BaseFragment;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;
import com.zentalia.amazonmusic_library.utils.AppSetup;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.FragmentUtils;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.view.NodeListView;
import com.zentalia.amazonmusic_library.view.adapter.ListNodeAdapter;
import com.zentalia.amazonmusic_library.view.adapter.NodeAdapter;

import java.util.List;

public class PrimeIndexFragment extends BaseFragment implements NodeListView {
    private RecyclerView recyclerView;
    private NodeAdapter adapter;
    private NodeListPresenter presenter;
    private ImageView searchButton;
    private ImageView logoutButton;
    private ImageView backButton;
    private LinearLayout rootLayout;
    /**
     * Stays -1 until setPosition runs. The same value is the container id for every screen opened
     * from here.
     */
    private int position=-1;
    private String accountId;
    Gson gson;

    public void setPosition(int position) {
        this.position = position;
        // Also written to shared Constants, so other code can find the container without a
        // reference to this fragment.
        Constants.containerId = position;
    }

    /**
     * Also stored in shared Constants as the account id.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
        Constants.accountId = accountId;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_prime_index;
    }

    @Override
    protected void initView() {
        // The presenter and adapter are created here; initData and initListener use both, so this
        // has to run first.
        presenter = new NodeListPresenter(getActivity(), this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.prime_index_rv);
        searchButton = rootView.findViewById(R.id.index_search_btn);
        logoutButton = rootView.findViewById(R.id.prime_index_logout_btn);
        backButton = rootView.findViewById(R.id.prime_index_back);
        rootLayout = rootView.findViewById(R.id.prime_index_ll);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Always a ListNodeAdapter, so top-level entries are shown as list rows whatever their
        // type.
        adapter = new ListNodeAdapter(getActivity());
        gson = new Gson();
    }

    @Override
    protected void initData() {
        adapter.setItemClickListener(new NodeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(NodeInfo nodeInfo, int itemPos) {
                // Every item opens a NodeFragment whatever its node type; NodeFragment then picks
                // the layout from the response.
                NodeFragment nodeFragment = new NodeFragment();
                nodeFragment.setNodeInfo(nodeInfo);
                nodeFragment.setPosition(position);
                FragmentUtils.replaceFragment(getActivity(), position, nodeFragment, true);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment searchFragment = new SearchFragment();
                searchFragment.setSourceType(PrimeIndexFragment.this.position);
                FragmentUtils.replaceFragment(getActivity(), position, searchFragment, true);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsFragment settingsFragment = new SettingsFragment();
                settingsFragment.setSourceType(PrimeIndexFragment.this.position);
                FragmentUtils.replaceFragment(getActivity(), position, settingsFragment, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppSetup.navigator!=null){
                    // Back goes through the navigator rather than the fragment back stack; nothing
                    // happens if no navigator is registered.
                    AppSetup.navigator.goBack(getActivity());
                }
            }
        });
    }

    @Override
    protected void initListener() {
        Log.d("PrimeMusic","加载了");
        // Starts the top-level load through the presenter.
        presenter.reload(true);

        // If reading the setting throws, explicit stays 0 and mode 0 is sent. Any non-zero value,
        // such as 2, is sent as 1.
        int explicit = 0;
        try {
            explicit = AmazonUtils.getExplicit(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (explicit == 0) {
            if (AppSetup.navigator != null) {
                AppSetup.navigator.setExplicitMode((Context) getActivity(), 0);
            }
        } else {
            if (AppSetup.navigator != null) {
                AppSetup.navigator.setExplicitMode((Context) getActivity(), 1);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (AppSetup.navigator != null) {
            // Clears the navigator's loading flag each time the screen starts.
            AppSetup.navigator.setLoading(false);
        }
    }

    @Override
    public void showNodes(List<NodeInfo> nodeInfos, NodeType listNodeType, boolean isHavNext, String pageToken) {
        // Type, paging flag and token are ignored; each response replaces the whole list.
        adapter.replaceNodes(nodeInfos);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSuccess() {
        // The loading indicator is timed on success and hidden on failure, through the
        // BaseFragment helpers.
        showTimedLoading(null);
    }

    @Override
    public void onFailure() {
        hideLoading();
    }

    private View errorView;

    /**
     * Works as in NodeFragment: any earlier error view is removed, the list is detached, and an
     * empty click listener keeps taps from reaching views beneath.
     */
    @Override
    public void showErrorView() {
        try {
            if (rootLayout != null && errorView != null) {
                rootLayout.removeView(errorView);
            }
            errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            errorView.setLayoutParams(params);
            if (rootLayout != null) {
                rootLayout.removeView(recyclerView);
                if (rootLayout.indexOfChild(errorView) < 0) {
                    rootLayout.addView(errorView);
                    errorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(String message) {
        if (AppSetup.navigator != null) {
            AppSetup.navigator.showMessage(getActivity(), message);
        }
    }

    @Override
    public void retry() {
        if (rootLayout != null) {
            // The list is added back only when missing, since adding a view that already has a
            // parent throws.
            if (recyclerView != null && rootLayout.indexOfChild(recyclerView) < 0) {
                rootLayout.addView(recyclerView);
            }
            if (errorView != null) {
                rootLayout.removeView(errorView);
            }
        }
        // Loads again with an empty path and token, rather than through reload as the first load
        // does.
        presenter.loadPathWithSuffix("","");
    }

    @Override
    public void showError(String body) {

    }
}
