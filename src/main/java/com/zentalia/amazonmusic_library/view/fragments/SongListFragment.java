/*
 * A fragment that shows a paged song list for one node. It loads pages through NodeListPresenter,
 * which reports back through the NodeListView callbacks (showNodes, showErrorView, showError,
 * retry). setNodeInfo must run before the view is built, because initListener reads pageUrl and
 * nodeInfo for the first request and the title. initView must run before initData and
 * initListener, since both use the views, adapter and presenter it creates. pageUrl,
 * nextPageToken, pageIndex and loadType are shared between the load-more listener, showNodes and
 * retry. The play, shuffle and item clicks hand nodes to AppSetup.navigator, or show a node's
 * explanation text instead of playing.
 */
package com.zentalia.amazonmusic_library.view.fragments;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.ErrorReportData;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView.PullLoadMoreRecyclerView;
import com.zentalia.amazonmusic_library.parser.NodeListPresenter;
import com.zentalia.amazonmusic_library.ui.BaseFragment;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;
import com.zentalia.amazonmusic_library.utils.AppSetup;
import com.zentalia.amazonmusic_library.utils.FragmentUtils;
import com.zentalia.amazonmusic_library.utils.LoadType;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.view.NodeListView;
import com.zentalia.amazonmusic_library.view.adapter.NodeAdapter;
import com.zentalia.amazonmusic_library.view.adapter.SongListAdapter;

import java.util.List;
import java.util.Random;

public class SongListFragment extends BaseFragment implements NodeListView {

    private ImageView backButton;
    private ImageView logoutButton;
    private ImageView searchButton;
    private TextView titleView;
    private LinearLayout rootLayout;
    private LinearLayout contentLayout;
    private LinearLayout playLayout;
    private PullLoadMoreRecyclerView recyclerView;
    private View errorView;
    private NodeListPresenter presenter;
    private String pageUrl;
    private NodeAdapter adapter;

    private LoadType loadType;
    private NodeInfo nodeInfo;
    private List<NodeInfo> nodeList;
    private String nextPageToken = "";
    private int pageIndex;
    private RelativeLayout playAllLayout;
    private RelativeLayout shuffleAllLayout;
    private int containerId;

    /**
     * Derives pageUrl from the node. For example, current URL "base?x=1" with description D gives
     * "base" followed by AmazonUtils.stripHashSuffix(D).
     */
    public void setNodeInfo(NodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
        String path_url = nodeInfo.getCurrentUrl();

        // With an empty description the current URL is kept whole, query part included.
        if (nodeInfo.getDescription().equals("")) {
            pageUrl = path_url;
        } else {
            // drop the query part of the current url before appending the description
            if (path_url.contains("?")) {
                path_url = path_url.substring(0, path_url.indexOf("?"));
            }
            pageUrl = path_url + AmazonUtils.stripHashSuffix(nodeInfo.getDescription());
        }
        Log.d("PRIMEPATH", pageUrl + "   SongList path_url");
    }

    /**
     * containerId is the container that the search, settings and last-node screens replace this
     * fragment in. It is also handed to them as their source type or position.
     */
    public void setContainerId(int id) {
        this.containerId = id;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_songlist;
    }

    @Override
    protected void initView() {
        // The presenter is given this fragment as its view, so its results arrive in showNodes,
        // showErrorView and showError.
        presenter = new NodeListPresenter(getActivity(), this);
        recyclerView = rootView.findViewById(R.id.songlist_rv);
        playLayout = rootView.findViewById(R.id.songlist_play_ll);
        playAllLayout = rootView.findViewById(R.id.songlist_play_all);
        shuffleAllLayout = rootView.findViewById(R.id.songlist_shuffle_all);
        backButton = rootView.findViewById(R.id.songlist_back_btn);
        searchButton = rootView.findViewById(R.id.songlist_search_btn);
        titleView = rootView.findViewById(R.id.songlist_title);
        rootLayout = rootView.findViewById(R.id.songlist_ll);
        contentLayout = rootView.findViewById(R.id.songlist_content_ll);
        logoutButton =  rootView.findViewById(R.id.prime_songlist_logout_btn);

        recyclerView.setLinearLayout();
        // The adapter is created here but attached to the list only in initListener, and again on
        // every non-append result.
        adapter = new SongListAdapter(getActivity());
        // Pull-to-refresh is off, so loading further pages is the gesture left active on the list.
        recyclerView.setPullRefreshEnable(false);
    }

    @Override
    protected void initData() {
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 0 with an empty token, so the result replaces the
                // list.
                loadType = LoadType.Refresh;
                pageIndex = 0;
                presenter.loadPathWithSuffix(pageUrl, "");
            }

            @Override
            public void onLoadMore() {
                // loadType is set before the request so that showNodes appends the result.
                // pageIndex counts page requests and is later passed to playNode.
                loadType = LoadType.LoadMore;
                pageIndex++;
                presenter.loadPathWithSuffix(pageUrl, nextPageToken);
            }
        });

        shuffleAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Total page and pageIndex are passed along so the navigator can place the shuffle
                // within the paging.
                Log.d("MYTOTOLEPAGE", "totlepage=" + nodeInfo.getTotlePage());
                if (nodeList != null && nodeList.size() > 0) {
                    try {
                        // start shuffle playback at a random item of the loaded list
                        Random mRand = new Random();
                        // nextInt(size) gives an index from 0 to size-1, e.g. 0..4 for five loaded
                        // items. nodeList holds only the latest page, so the pick is within that
                        // page.
                        int mpos = mRand.nextInt(nodeList.size());
                        if (AppSetup.navigator != null) {
                            AppSetup.navigator.playNode(getActivity(), nodeInfo, false, 1,
                                    pageIndex, nodeList.get(0).getTotlePage(), mpos, nodeInfo.getTitle());
                        }
                    } catch (Exception e) {
                        // If anything above throws, playback starts at position 0 instead of the
                        // random one.
                        e.printStackTrace();
                        if (AppSetup.navigator != null) {
                            AppSetup.navigator.playNode(getActivity(), nodeInfo, false, 1,
                                    pageIndex, nodeList.get(0).getTotlePage(), 0, nodeInfo.getTitle());
                        }
                    }
                } else {
                    if (AppSetup.navigator != null) {
                        // With nothing loaded there is no total page to pass, so an empty string
                        // is sent.
                        AppSetup.navigator.playNode(getActivity(), nodeInfo, false,
                                1, pageIndex, "", 0, nodeInfo.getTitle());
                    }

                }
            }
        });

        playAllLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first loaded node stands for the list. A non-empty explanation on it is
                // shown as an error instead of starting playback at position 0.
                if (nodeList != null && nodeList.size() > 0) {

                    if ((nodeList.get(0).getExplanation() != null) && !nodeList.get(0).getExplanation().equals("")) {
                        Log.d("ERRORPORT", "mNodeInfo.getExplanation()=" + nodeList.get(0).getExplanation());
                        if (AppSetup.navigator != null) {
                            AppSetup.navigator.showErrorMessage(getActivity(), nodeList.get(0).getExplanation());
                        }
                    } else {
                        if (AppSetup.navigator != null) {
                            AppSetup.navigator.playNode(getActivity(), nodeInfo, false, 0,
                                    pageIndex, nodeList.get(0).getTotlePage(), 0, nodeInfo.getTitle());
                        }
                    }
                } else {
                    // With no loaded nodes, the fragment's own node decides between showing its
                    // explanation and playing.
                    if ((nodeInfo.getExplanation() != null) && !nodeInfo.getExplanation().equals("")) {
                        Log.d("ERRORPORT", "mNodeInfo.getExplanation()=" + nodeInfo.getExplanation());
                        if (AppSetup.navigator != null) {
                            AppSetup.navigator.showErrorMessage(getActivity(), nodeInfo.getExplanation());
                        }
                    } else {
                        if (AppSetup.navigator != null) {
                            AppSetup.navigator.playNode(getActivity(), nodeInfo, false, 0,
                                    pageIndex, "", 0, nodeInfo.getTitle());
                        }
                    }
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen is told which container it was opened from and takes this
                // fragment's place there.
                SearchFragment searchFragment = new SearchFragment();
                searchFragment.setSourceType(containerId);
                FragmentUtils.replaceFragment(getActivity(), containerId, searchFragment, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, so the pop is skipped
                // then.
                if(getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });


        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MYexplicit", "nodeItemAdapter=" + String.valueOf(adapter));

                SettingsFragment settingsFragment = new SettingsFragment();
                settingsFragment.setSourceType(containerId);
                // The settings screen gets this list's adapter.
                settingsFragment.setAdapter(adapter);
                FragmentUtils.replaceFragment(getActivity(), containerId, settingsFragment, true);
            }
        });

    }

    @Override
    protected void initListener() {
        // Attaches the adapter, then requests the first page with an empty token.
        recyclerView.setAdapter(adapter);

        presenter.loadPathWithSuffix(pageUrl, "");
        titleView.setText(nodeInfo.getTitle());
    }

    @Override
    public void showNodes(List<NodeInfo> nodes, NodeType nodeType, boolean isLoadMore, String token) {
        // The play bar is set only on first or refreshed loads. Fewer than two nodes hide it, so a
        // single song shows no play-all or shuffle.
        if (loadType != LoadType.LoadMore) {
            if (nodes.size() < 2) {
                playLayout.setVisibility(View.GONE);
            } else {
                playLayout.setVisibility(View.VISIBLE);
            }
        }
        // Only the latest page is kept here, while the adapter may hold several appended pages.
        this.nodeList = nodes;

        if (nodes != null && nodes.size() > 0) {
            // Later load-more and retry requests use the URL reported by the first returned node,
            // not the one built in setNodeInfo.
            pageUrl = nodes.get(0).getCurrentUrl();
        }
        // the last page names itself as the next: the same token again means no further pages
        isLoadMore = isLoadMore && !nextPageToken.equals(token);
        // Stored after the comparison, so the check above compares against the previous response.
        // For example, a page returning "T2" after "" keeps loading enabled, and a second "T2"
        // stops it.
        nextPageToken = token;
        // no further pages: stop the load-more footer
        if (!isLoadMore) {
            recyclerView.setIsLoadMore(false);
            recyclerView.setPushRefreshEnable(false);
        }
        // Load-more results are appended and the adapter refreshed. Otherwise the list is replaced
        // and the adapter reattached.
        if (loadType == LoadType.LoadMore) {
            adapter.appendNodes(nodes);
            adapter.notifyDataSetChanged();
        } else {
            adapter.replaceNodes(nodes);
            recyclerView.setAdapter(adapter);
        }
        // Ends the list's loading state whether the result was appended or replaced.
        recyclerView.setPullLoadMoreCompleted();


        // The click listener is replaced on every result. It reads pageIndex when clicked, not
        // when set.
        adapter.setItemClickListener(new NodeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final NodeInfo item, final int pos) {
                Log.d("MYTOTOLEPAGE", "totlepage=" + item.getTotlePage());
                // An item with a non-empty explanation shows it instead of playing. Otherwise it
                // plays at the clicked position with that item's total page.
                if ((item.getExplanation() != null) && !item.getExplanation().equals("")) {
                    if (AppSetup.navigator != null) {
                        AppSetup.navigator.showErrorMessage(getActivity(), item.getExplanation());
                    }
                } else {
                    if (AppSetup.navigator != null) {
                        AppSetup.navigator.playNode(getActivity(), item, false, -1,
                                pageIndex, item.getTotlePage(), pos, nodeInfo.getTitle());
                    }
                }
            }
        });

    }


    @Override
    public void onSuccess() {
        showTimedLoading(null);
    }

    @Override
    public void onFailure() {
        hideLoading();
    }

    @Override
    public void showErrorView() {
        // Any earlier error view is removed before a new one is inflated, so repeated errors do
        // not stack.
        if (rootLayout != null && errorView != null) {
            rootLayout.removeView(errorView);
        }
        errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        errorView.setLayoutParams(params);
        if (rootLayout != null) {
            // The content is taken out while the error is shown. retry puts it back.
            rootLayout.removeView(contentLayout);
            if (rootLayout.indexOfChild(errorView) < 0) {
                rootLayout.addView(errorView);
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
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
        // Restores the content layout only if it is missing and drops the error view, so it can
        // run after showErrorView or on its own.
        if (rootLayout != null) {
            if (contentLayout != null && rootLayout.indexOfChild(contentLayout) < 0) {
                rootLayout.addView(contentLayout);
            }
            if (errorView != null) {
                rootLayout.removeView(errorView);
            }
        }
        // Local nodes reload through the presenter directly. Remote ones repeat the request with
        // the current token, and loadType is unchanged, so the result is appended or replaced as
        // the failed request would have been.
        if(nodeInfo.isLocalNode()) {
            presenter.loadNode(nodeInfo);
        } else {
            presenter.loadPathWithSuffix(pageUrl, nextPageToken);
        }
    }

    @Override
    public void showError(String str) {
        if (AppSetup.navigator != null) {
            AppSetup.navigator.showErrorMessage(getActivity(), str);
        }
        try {
            // Pops this fragment, then reads the message as JSON ErrorReportData. If the JSON is
            // malformed the pop has already happened and no LastNodeFragment follows.
            if ((str != null) && (getActivity() != null)) {
                getActivity().getSupportFragmentManager().popBackStack();
                ErrorReportData errorData = new Gson().fromJson(str, ErrorReportData.class);

                LastNodeFragment lastNodeFragment = new LastNodeFragment();
                lastNodeFragment.setPosition(containerId);
                lastNodeFragment.setTitle(this.nodeInfo.getTitle());
                NodeInfo errorNodeInfo = new NodeInfo();
                // The explanation becomes the title of a new node for LastNodeFragment. A null
                // parse result gives a null title.
                errorNodeInfo.setTitle(errorData == null ? null : errorData.getExplanation());
                lastNodeFragment.setNodeInfo(errorNodeInfo);
                FragmentUtils.replaceFragment(getActivity(), containerId, lastNodeFragment, true);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

}
