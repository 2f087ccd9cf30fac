/*
 * Runs a music search screen: typed queries or tapped history entries go to a NodeListPresenter,
 * which reports back through the NodeListView callbacks implemented here. initView looks up the
 * views, initData wires the keyboard search action, history clicks, back button and keyboard
 * dismissal, and initListener loads saved history and creates both adapters. initData calls into
 * historyAdapter, so the adapter that initListener creates has to exist before it runs. Results
 * arrive in showNodes, and tapping one opens a NodeFragment or SongListFragment in place of this
 * screen. showErrorView and retry swap the results list and an error view inside searchContainer.
 */
package com.zentalia.amazonmusic_library.view.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.bean.PrimeMusicSearchHistoryItem;
import com.zentalia.amazonmusic_library.parser.NodeListPresenter;
import com.zentalia.amazonmusic_library.ui.BaseFragment;
import com.zentalia.amazonmusic_library.utils.AppSetup;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.FragmentUtils;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.SearchHistoryDao;
import com.zentalia.amazonmusic_library.view.NodeListView;
import com.zentalia.amazonmusic_library.view.adapter.ListNodeAdapter;
import com.zentalia.amazonmusic_library.view.adapter.NodeAdapter;
import com.zentalia.amazonmusic_library.view.adapter.SearchHistoryAdapter;

import java.util.List;

public class SearchFragment extends BaseFragment implements NodeListView {
    private static String logTag = "SearchMusic";
    private RecyclerView primeContentList;
    private EditText searchInput;
    private NodeAdapter resultsAdapter;
    private ImageView backButton;
    /**
     * Handed to the opened fragments and to FragmentUtils.replaceFragment as their container
     * argument; it stays 0 unless setSourceType is called before a result is tapped.
     */
    private int sourceType;
    private NodeListPresenter presenter;
    private LinearLayout searchContainer;
    /**
     * Null until showErrorView first runs; retry checks for that before removing it.
     */
    private View errorView;
    private LinearLayout historyLayout;
    private RecyclerView historyList;
    private SearchHistoryAdapter historyAdapter;
    /**
     * Reads and writes history entries keyed by Constants.appName; the search action, the clear
     * row and initListener all share this one instance.
     */
    private SearchHistoryDao historyManager;

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_search;
    }

    @Override
    protected void initView() {
        historyManager=new SearchHistoryDao();
        presenter = new NodeListPresenter(getActivity(), this);
        primeContentList = rootView.findViewById(R.id.search_prime_content_rv);
        LinearLayoutManager mLayoutManagerBrowser = new LinearLayoutManager(getActivity());
        primeContentList.setLayoutManager(mLayoutManagerBrowser);

        historyLayout=rootView.findViewById(R.id.search_history_ll);
        historyList = rootView.findViewById(R.id.search_history_rv);
        searchContainer=rootView.findViewById(R.id.search_ll);
        LinearLayoutManager mLayoutManagerHistory = new LinearLayoutManager(getActivity());
        historyList.setLayoutManager(mLayoutManagerHistory);
        searchInput = rootView.findViewById(R.id.frag_search_ed);

        backButton=rootView.findViewById(R.id.search_back_btn);
        historyLayout.setVisibility(View.VISIBLE);
        Log.d("SEARCHVIEW11","打开了searchView");


    }

    /**
     * Called after every search, history pick, result tap and back press: it drops focus, closes
     * the soft keyboard through the input's window token and hides the history panel, leaving the
     * results list in view.
     */
    public void hideSearchPanel(){
        searchInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        historyLayout.setVisibility(View.GONE);
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initData() {
        // Only the keyboard's search action is handled; returning true consumes it, while any
        // other action returns false and keeps its default behavior.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The presenter gets the raw text but history stores it trimmed, so typing " jazz
                // " searches for " jazz " and saves the key "jazz".
                presenter.search(searchInput.getText().toString());
                PrimeMusicSearchHistoryItem item=new PrimeMusicSearchHistoryItem();
                item.searchDate=System.currentTimeMillis();
                item.searchKey=searchInput.getText().toString().trim();
                item.searchType=Constants.appName;
                // hasHistory picks between updateHistory and saveHistory, so a key already stored
                // goes through update with the new searchDate instead of being saved a second
                // time.
                if(historyManager.hasHistory(item)){
                    historyManager.updateHistory(item);
                }else {
                    historyManager.saveHistory(item);
                }
                hideSearchPanel();
                return true;
            }
            return false;
        });

        historyAdapter.setListener(new SearchHistoryAdapter.SearchHistoryListener() {
            @Override
            public void onItemClick(String key) {
                // The key is also written into the input so that a later retry, which reads the
                // input text, repeats this same search.
                presenter.search(key);
                searchInput.setText(key);
                hideSearchPanel();
            }

            @Override
            public void onClearClick() {
                // Removes the stored entries for Constants.appName and hides the whole panel.
                historyManager.deleteHistory(Constants.appName);
                historyLayout.setVisibility(View.GONE);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the back stack is skipped when no activity is attached, but the panel is
                // hidden either way.
                if(getActivity()!=null)
                    getActivity().getSupportFragmentManager().popBackStack();
                hideSearchPanel();
            }
        });

        // Touching the history list closes the keyboard but keeps the panel open; returning false
        // lets the list still scroll and deliver item taps.
        historyList.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchInput.clearFocus();
                InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    protected void initListener() {

        // With three saved entries, for example, the adapter gets four rows, the last being the
        // localized clear-recent-searches row; an empty history gets no clear row, yet the panel
        // is still made visible.
        List<PrimeMusicSearchHistoryItem> historyItems = historyManager.getHistory(Constants.appName);
        Log.d("SEARCHVIEW11","historyItems.size="+historyItems.size());
        if(historyItems.size()>0){
            // trailing entry serves as the "clear recent searches" row
            PrimeMusicSearchHistoryItem item=new PrimeMusicSearchHistoryItem();
            item.searchKey=getActivity().getResources().getString(R.string.primemusic_primemusic_clear_recent_searches);
            historyItems.add(item);
        }
        historyLayout.setVisibility(View.VISIBLE);
        historyAdapter = new SearchHistoryAdapter(getActivity(), historyItems);
        historyList.setAdapter(historyAdapter);

        // Created empty here and filled later by showNodes.
        resultsAdapter = new ListNodeAdapter(getActivity());

        primeContentList.setAdapter(resultsAdapter);
    }


    @Override
    public void showNodes(List<NodeInfo> nodeInfos, NodeType type, boolean isSearchResults, String nodeId) {
        // The whole list is replaced on each callback; type, isSearchResults and nodeId are not
        // used.
        resultsAdapter.replaceNodes(nodeInfos);
        resultsAdapter.notifyDataSetChanged();
        // A new click listener replaces the previous one on every call.
        resultsAdapter.setItemClickListener(new NodeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(NodeInfo nodeInfo, int position) {
                hideSearchPanel();
                // ListNode and SongSet open a new fragment through FragmentUtils.replaceFragment
                // with true as its last argument; SongStation and SongList only write a log line.
                switch (nodeInfo.getNodeType()) {
                    case ListNode:
                        NodeFragment nodeFragment=new NodeFragment();
                        nodeFragment.setNodeInfo(nodeInfo);
                        // NodeFragment receives sourceType as its position, while SongListFragment
                        // below receives it as its container id.
                        nodeFragment.setPosition(sourceType);
                        FragmentUtils.replaceFragment(getActivity(),sourceType,nodeFragment,true);
                        break;
                    case SongStation:
                        Log.d(logTag, "点击了 SongStation");

                        break;
                    case SongSet:
                        Log.d(logTag, "点击了songset");
                        SongListFragment songListFragment=new SongListFragment();
                        songListFragment.setContainerId(sourceType);
                        songListFragment.setNodeInfo(nodeInfo);
                        FragmentUtils.replaceFragment(getActivity(),sourceType,songListFragment,true);
                        break;
                    case SongList:
                        Log.d(logTag, "点击了songlist");
                        break;

                }

            }
        });

    }

    @Override
    public void onSuccess() {
        // Passes null to showTimedLoading, so the dialog shows no message.
        showTimedLoading(null);

    }

    @Override
    public void onFailure() {
        // Only hides the loading indicator; no message or error view is shown from here.
        hideLoading();

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showErrorView() {
        // A new error view is inflated on each call; retry removes only the latest one it
        // holds.
        errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
        // MATCH_PARENT in both directions lets the error view fill searchContainer in the space
        // the removed list held.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        errorView.setLayoutParams(layoutParams);

        if (primeContentList != null) {
            // The results list is detached rather than hidden, which is why retry has to add it
            // back.
            searchContainer.removeView(primeContentList);
        }
        searchContainer.addView(errorView);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void showMessage(String message) {
        // When no navigator is set, the message is dropped.
        if (AppSetup.navigator != null) {
            AppSetup.navigator.showMessage(getActivity(), message);
        }
    }

    @Override
    public void retry() {
        if (searchContainer != null) {
            if (primeContentList != null) {
                // indexOfChild returns -1 when the list is not a child, so it is re-added only
                // after showErrorView took it out; adding a view that already has a parent throws
                // IllegalStateException.
                if (searchContainer.indexOfChild(primeContentList) < 0) {
                    searchContainer.addView(primeContentList);
                }
            }
            if (errorView != null) {
                searchContainer.removeView(errorView);
            }
        }
        // The search runs again with the current input text.
        presenter.search(searchInput.getText().toString());
    }
}
