/*
 * Browses one level of the catalog tree. It works out a request URL from the node it is given,
 * asks NodeListPresenter for the children, and renders them with an adapter chosen from the list
 * type reported back through the NodeListView callbacks. Paging state (currentUrl, pageToken,
 * pageIndex, loadType) is shared by the initial load, the load-more listener and showNodes, which
 * overwrites it with each response. Tapping an item either opens a deeper screen in the same
 * container or hands a playable item to AppSetup.navigator. Errors either swap the list for an
 * error view with retry, or replace the screen with a LastNodeFragment showing the server's
 * explanation.
 */
package com.zentalia.amazonmusic_library.view.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.ErrorReportData;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView.PullLoadMoreRecyclerView;
import com.zentalia.amazonmusic_library.parser.NodeListPresenter;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;
import com.zentalia.amazonmusic_library.utils.AppSetup;
import com.zentalia.amazonmusic_library.utils.FragmentUtils;
import com.zentalia.amazonmusic_library.utils.LoadType;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.view.NodeListView;
import com.zentalia.amazonmusic_library.view.adapter.ListNodeAdapter;
import com.zentalia.amazonmusic_library.view.adapter.NodeAdapter;
import com.zentalia.amazonmusic_library.view.adapter.SongListAdapter;
import com.zentalia.amazonmusic_library.view.adapter.SongSetAdapter;

import java.util.List;

public class NodeFragment extends Fragment implements NodeListView {

    private static String TAG = "NodeFragment";
    private NodeInfo nodeInfo;
    private int position;
    /**
     * Token of the last page received; empty before the first response. If the next response
     * carries an equal token, showNodes takes that to mean there is no further page.
     */
    private String pageToken = "";
    private LinearLayout rootLayout;
    private ImageView backButton;
    private TextView titleView;
    private ImageView searchButton;
    private ImageView logoutButton;
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * Last non-null list type reported by the presenter; it decides which adapter builds the
     * items.
     */
    private NodeType nodeType;
    /**
     * Path for the next request; set from the node in setNodeInfo, then replaced by the first
     * child's URL in each non-empty response.
     */
    private String currentUrl;
    private NodeAdapter adapter;
    /**
     * Null until the first load-more or refresh, so the initial response takes the replace branch
     * in showNodes.
     */
    private LoadType loadType;
    private NodeListPresenter presenter;
    /**
     * Page counter passed on to playback; reset to 0 on refresh and incremented before each
     * load-more request, so the first extra page is 1.
     */
    private int pageIndex;
    /**
     * Stays null unless the node is one of the three see-more types.
     */
    private String sectionName = null;
    /**
     * At most one error view is attached at a time, because showErrorView and retry remove the
     * previous one.
     */
    private View errorView;

    public void setNodeInfo(NodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
        // Must be called before the fragment is shown, since the URL, section name, first load and
        // title all come from this node.
        String path_url = nodeInfo.getCurrentUrl();

        // With an empty description the node's URL is used as is, query included. Otherwise the
        // query is cut off and the description is appended after AmazonUtils.stripHashSuffix: for
        // "p/list?x=1", the base becomes "p/list".
        if (nodeInfo.getDescription().equals("")) {
            this.currentUrl = path_url;
        }else{
            if(path_url.contains("?")){
                path_url = path_url.substring(0,path_url.indexOf("?"));
            }
            this.currentUrl = path_url+AmazonUtils.stripHashSuffix(nodeInfo.getDescription());
        }
        // see-more nodes carry their section name after '#' in the description
        if (nodeInfo.getNodeType() == NodeType.tracks_see_more || nodeInfo.getNodeType() == NodeType.see_more||nodeInfo.getNodeType() == NodeType.stations_seemore) {
            // Everything after the first '#' is taken: "/sub#Top Songs" gives "Top Songs". Without
            // a '#', indexOf returns -1 and the whole description is used.
            sectionName = nodeInfo.getDescription().substring(nodeInfo.getDescription().indexOf("#") + 1);
            Log.d("PRIMEPATH", sectionName+"   navigationlabmNodeInfo.getDescription()="+nodeInfo.getDescription());
        }
        Log.d("PRIMEPATH", sectionName+"   navigationlabmNodeInfo.getNodeType()="+nodeInfo.getNodeType());
        Log.d("PRIMEPATH", currentUrl+"   path_url");

    }


    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return buildView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter has to exist before bindListeners starts the first load, and the views
        // built in onCreateView must exist before listeners are attached.
        initPresenter();
        bindViews();
        bindListeners();
    }

    protected void initPresenter() {
        presenter = new NodeListPresenter(getActivity(), this);
    }

    /**
     * The layout is built in code: a vertical LinearLayout with the inflated header on top and the
     * recycler below, both filling the parent. Pull-to-refresh is turned off; loading more at the
     * bottom stays on until showNodes disables it.
     */
    private View buildView() {
        rootLayout = new LinearLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        rootLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.prime_content_back));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        View header_view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_head, null);
        backButton = header_view.findViewById(R.id.head_back_btn);
        titleView = header_view.findViewById(R.id.head_title);
        searchButton = header_view.findViewById(R.id.head_search_btn);
        logoutButton = header_view.findViewById(R.id.prime_logout_btn);

        rootLayout.addView(header_view);

        recyclerView = new PullLoadMoreRecyclerView(getActivity());
        recyclerView.setLayoutParams(params);
        rootLayout.addView(recyclerView);
        recyclerView.setLinearLayout();
        recyclerView.setPullRefreshEnable(false);
        return rootLayout;
    }


    protected void bindViews() {
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from the first page with an empty token.
                loadType = LoadType.Refresh;
                pageIndex = 0;
                presenter.loadPathWithSuffix(currentUrl, "");
            }

            @Override
            public void onLoadMore() {
                loadType = LoadType.LoadMore;
                pageIndex++;
                // The token from the previous response selects the next page.
                presenter.loadPathWithSuffix(currentUrl, pageToken);
            }
        });


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment searchFragment = new SearchFragment();
                searchFragment.setSourceType(NodeFragment.this.position);
                FragmentUtils.replaceFragment(getActivity(), position, searchFragment, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MYexplicit", "11"+"nodeItemAdapter="+adapter);

                SettingsFragment settingsFragment = new SettingsFragment();
                settingsFragment.setSourceType(NodeFragment.this.position);
                // The settings screen receives this screen's adapter, which is still null if no
                // list has been shown yet.
                settingsFragment.setAdapter(adapter);
                FragmentUtils.replaceFragment(getActivity(), position, settingsFragment, true);
            }
        });
    }

    protected void bindListeners() {
        // Without a node nothing is loaded and the title stays as laid out.
        if (nodeInfo == null) {
           return;
        }
        // Local nodes are resolved by the presenter from the node itself. Remote see-more nodes
        // also send their section name; the rest send only URL and token.
        if (nodeInfo.isLocalNode()) {
            presenter.loadNode(nodeInfo);
        } else {
            if (nodeInfo.getNodeType() != NodeType.tracks_see_more && nodeInfo.getNodeType() != NodeType.see_more&&nodeInfo.getNodeType() != NodeType.stations_seemore) {
                presenter.loadPathWithSuffix(currentUrl, pageToken);
            } else {
                presenter.loadPath(currentUrl, sectionName, pageToken);
            }
        }
        titleView.setText(nodeInfo.getTitle());
    }


    @Override
    public void onSuccess() {
        // On success the timed loading helper runs with 2000 ms; on failure loading is switched
        // off directly.
        AmazonUtils.showTimedLoading(getActivity(),2000L,null);
    }

    @Override
    public void onFailure() {
        AmazonUtils.toggleLoading(getActivity(), false,null);
    }

    /**
     * Swaps the list for the error view; the empty click listener keeps taps from reaching views
     * beneath it.
     */
    @Override
    public void showErrorView() {
        try {
            // A previously shown error view is detached before a new one is inflated.
            if (rootLayout != null && errorView != null) {
                rootLayout.removeView(errorView);
            }
            errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            errorView.setLayoutParams(params);
            if (rootLayout!=null){
                rootLayout.removeView(recyclerView);
                // The error view of an earlier call was removed above, so only one is shown.
                if(rootLayout.indexOfChild(errorView)<0){
                    rootLayout.addView(errorView);
                    errorView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        }catch (Exception e){
            // A failure while swapping views is only printed, and the layout stays as it was at
            // that point.
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(String message) {
        // Messages are dropped when no navigator is registered.
        if (AppSetup.navigator != null) {
            AppSetup.navigator.showMessage(getActivity(), message);
        }
    }

    /**
     * Restores the list, then loads again with the current URL and page token. See-more nodes are
     * reloaded with their section name, as on the first load.
     */
    @Override
    public void retry() {
       if(rootLayout!=null){
           // An index below 0 means showErrorView removed the list. Adding a view that already has
           // a parent throws, so it is added only when missing.
           if(recyclerView!=null && rootLayout.indexOfChild(recyclerView)<0){
               rootLayout.addView(recyclerView);
           }
           if (errorView!=null){
               rootLayout.removeView(errorView);
           }
       }
        if (nodeInfo != null) {
            if (nodeInfo.isLocalNode()) {
                presenter.loadNode(nodeInfo);
            } else {
                presenter.loadPath(currentUrl, sectionName, pageToken);
            }
        }
    }

    @Override
    public void showError(String body) {
      // The navigator gets the raw body before any parsing.
      if(AppSetup.navigator!=null){
          AppSetup.navigator.showErrorMessage(getActivity(),body);
      }
        try {
            // The current screen is popped, and the parsed explanation is shown on a
            // LastNodeFragment. Bad JSON is caught below; an empty or JSON "null" body gives no
            // report, and the page shows no explanation.
            if (body != null&&getActivity()!=null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    Gson gson = new Gson();
                    ErrorReportData errorReportData = gson.fromJson(body, ErrorReportData.class);
                    LastNodeFragment lastNodeFragment = new LastNodeFragment();
                    lastNodeFragment.setPosition(position);
                    lastNodeFragment.setTitle(nodeInfo.getTitle());
                    NodeInfo errorNodeInfo = new NodeInfo();
                    errorNodeInfo.setTitle(errorReportData == null ? null : errorReportData.getExplanation());
                    lastNodeFragment.setNodeInfo(errorNodeInfo);
                    FragmentUtils.replaceFragment(getActivity(), position, lastNodeFragment, true);
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showNodes(final List<NodeInfo> nodeInfos, NodeType listNodeType, boolean isHavNext, String pageToken) {
        // The first child's URL becomes the base for later load-more requests.
        if (nodeInfos != null && nodeInfos.size() > 0) {
            currentUrl = nodeInfos.get(0).getCurrentUrl();
        }
        // A token equal to the previous one switches loading more off, and so does isHavNext being
        // false. In both cases setPullLoadMoreCompleted still ends the current load.
        if (this.pageToken.equals(pageToken)) {
            recyclerView.setIsLoadMore(false);
            recyclerView.setPushRefreshEnable(false);
        }

        this.pageToken = pageToken;
        Log.d(TAG, "isHavNext=" + isHavNext);
        if (!isHavNext) {
            recyclerView.setIsLoadMore(false);
            recyclerView.setPushRefreshEnable(false);
        }
        recyclerView.setPullLoadMoreCompleted();

        if (listNodeType != null) {

            // A LastNode list has no further levels. This screen is popped and replaced by a
            // LastNodeFragment titled with this node, showing the first child's title if there is
            // one.
            if (listNodeType == NodeType.LastNode) {
                //跳转到另一个fragment
                getActivity().getSupportFragmentManager().popBackStack();
                LastNodeFragment lastNodeFragment = new LastNodeFragment();
                lastNodeFragment.setPosition(position);
                lastNodeFragment.setTitle(nodeInfo.getTitle());
                if (nodeInfos.size() > 0) {
                    lastNodeFragment.setNodeInfo(nodeInfos.get(0));
                }
                FragmentUtils.replaceFragment(getActivity(), position, lastNodeFragment, true);
                return;
            }
            this.nodeType = listNodeType;
            // Types not listed keep whichever adapter was created before. The two-column grid is
            // used only for station and set lists.
            switch (nodeType) {
                case Songs:
                case catalog_tracks_search:
                case library_tracks_search:
                case SongList:
                    adapter = new SongListAdapter(getActivity());
                    break;
                case SongStation:
                case stations_search:
                case SongSet:
                    adapter = new SongSetAdapter(getActivity());
                    recyclerView.setGridLayout(2);
                    break;
                case ListNode:
                    adapter = new ListNodeAdapter(getActivity());
                    break;
            }
        }
        // No adapter means no list type has been matched yet, so the data is dropped.
        if (adapter == null) {
            return;
        }
        Log.d(TAG, "nodeInfos=" + nodeInfos + "   listNodeType=" + listNodeType+"  nodeItemAdapter="+adapter);
        // Load-more appends to the existing adapter. Any other load replaces the items and
        // reattaches the adapter, which also applies it after a switch to the grid layout.
        if (loadType == LoadType.LoadMore) {
            adapter.appendNodes(nodeInfos);
            adapter.notifyDataSetChanged();
        } else {
            adapter.replaceNodes(nodeInfos);
            recyclerView.setAdapter(adapter);
        }
        // The listener is set again on each response. It reads pageIndex and the parent node at
        // click time.
        adapter.setItemClickListener(new NodeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(NodeInfo nodeInfo, int itemPos) {
                //判断是哪一钟类型
                Log.d(TAG, "nodeType=" + nodeType+"   nodeInfo="+nodeInfo.isLocalNode());
                Log.d(TAG, "nodeInfo="+nodeInfo.getCurrentUrl());

                // Browsable types open a new NodeFragment in the same container; see-more items
                // take this path too, so setNodeInfo derives their section name.
                switch (nodeInfo.getNodeType()) {
                    case Songs:
                    case tracks_see_more:
                    case see_more:
                    case stations_seemore:
                    case ListNode:
                        NodeFragment nodeFragment = new NodeFragment();
                        nodeFragment.setNodeInfo(nodeInfo);
                        nodeFragment.setPosition(position);
                        FragmentUtils.replaceFragment(getActivity(), position, nodeFragment, true);
                        break;
                    case SongStation:
                    case stations_search:
                        Log.d(TAG, "点击了 SongStation");
                        Log.d("ERRORPORT", "nodeInfo.getExplanation()="+nodeInfo.getExplanation());
                        // A non-empty explanation means the item is not played; the text is shown
                        // instead.
                        if(nodeInfo.getExplanation()!=null&&!nodeInfo.getExplanation().equals("")){
                            Log.d("ERRORPORT", "nodeInfo.getExplanation()="+nodeInfo.getExplanation());
                            if (AppSetup.navigator != null) {
                                AppSetup.navigator.showErrorMessage(getActivity(),nodeInfo.getExplanation());
                            }
                        }else{
                            if (AppSetup.navigator != null) {
                                // Playback receives the current page index, the item's total page
                                // count, its position in the list and this screen's title.
                                AppSetup.navigator.playNode(getActivity(), nodeInfo, false, 0, NodeFragment.this.pageIndex, nodeInfo.getTotlePage(), itemPos, NodeFragment.this.nodeInfo.getTitle());
                            }
                        }
                        break;
                    case SongList:
                    case catalog_tracks_search:
                    case library_tracks_search:
                        Log.d(TAG, "点击了songlist    nodeInfo.getNodeType()="+nodeInfo.getNodeType());
                        // Items that must be bought show their explanation as a plain message;
                        // other explanations go to showErrorMessage.
                        if (nodeInfo.isNeedBuy()) {
                            showMessage(nodeInfo.getExplanation());
                        }else{
                            if(nodeInfo.getExplanation()!=null&&!nodeInfo.getExplanation().equals("")){
                                Log.d("ERRORPORT", "nodeInfo.getExplanation()="+nodeInfo.getExplanation());
                                if (AppSetup.navigator != null) {
                                    AppSetup.navigator.showErrorMessage(getActivity(),nodeInfo.getExplanation());
                                }
                            }else{
                                if (AppSetup.navigator != null) {
                                    AppSetup.navigator.playNode(getActivity(), nodeInfo, false, 0, NodeFragment.this.pageIndex, nodeInfo.getTotlePage(), itemPos, NodeFragment.this.nodeInfo.getTitle());
                                }
                            }

                        }
                        break;

                    case SongSet:
                        Log.d(TAG, "点击了songset");

                        // Song sets open a SongListFragment, whose container is given through
                        // setContainerId.
                        SongListFragment songListFragment = new SongListFragment();
                        songListFragment.setContainerId(position);
                        songListFragment.setNodeInfo(nodeInfo);
                        FragmentUtils.replaceFragment(getActivity(), position, songListFragment, true);
                        break;
                }
            }
        });
    }


}
