/*
 * Shows the end of a browse path: a header title and a single message line, with search, back and
 * settings buttons that open in the same container. Callers set the node, title and container
 * position before it is shown. The node's title becomes the message text, so NodeFragment uses
 * this screen both for a leaf node and for a server error explanation.
 */
package com.zentalia.amazonmusic_library.view.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.ui.BaseFragment;
import com.zentalia.amazonmusic_library.utils.FragmentUtils;

public class LastNodeFragment extends BaseFragment {

    private NodeInfo nodeInfo;
    private ImageView backButton;
    private ImageView searchButton;
    private TextView messageView;
    /**
     * Container view id that search and settings screens are swapped into; it is also passed to
     * them as their source type.
     */
    private int position;
    private ImageView logoutButton;
    private TextView titleView;
    /**
     * Starts empty, so the header shows blank text rather than "null" when setTitle is never
     * called.
     */
    private String title = "";
    public void setNodeInfo(NodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;


    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_lastnode;
    }

    @Override
    protected void initView() {
        backButton = rootView.findViewById(R.id.lastnode_back_btn);
        searchButton = rootView.findViewById(R.id.lastnode_search_btn);
        messageView = rootView.findViewById(R.id.lastnode_msg);
        logoutButton = rootView.findViewById(R.id.prime_logout_btn);
        titleView = rootView.findViewById(R.id.lastnode_title);

    }

    @Override
    protected void initData() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment searchFragment = new SearchFragment();
                searchFragment.setSourceType(LastNodeFragment.this.position);
                FragmentUtils.replaceFragment(getActivity(), position, searchFragment, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Pops one back-stack entry; getActivity is null once the fragment is
                    // detached, and then nothing happens.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsFragment settingsFragment = new SettingsFragment();
                settingsFragment.setSourceType(LastNodeFragment.this.position);
                FragmentUtils.replaceFragment(getActivity(), position, settingsFragment, true);
            }
        });
    }

    @Override
    protected void initListener() {
        // A null node leaves the message as laid out, while the title is still applied.
        if(nodeInfo!=null){
            messageView.setText(nodeInfo.getTitle());
        }
        titleView.setText(title);


    }



}
