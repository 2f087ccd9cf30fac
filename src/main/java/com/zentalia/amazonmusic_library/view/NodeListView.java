package com.zentalia.amazonmusic_library.view;

import com.zentalia.amazonmusic_library.ui.ViewCallback;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.NodeType;

import java.util.List;

/**
 * View contract for a screen that lists nodes, with loading, message and error states.
 */
public interface NodeListView extends ViewCallback
{
    /**
     * Whether a next page exists and its URL are passed along with the nodes, so the view can ask
     * for more.
     */
    public void showNodes(List<NodeInfo> nodes, NodeType nodeType, boolean hasNextPage, String nextPageUrl);
    public void showMessage(String message);
    public void showError(String errorMsg);
    public void showErrorView();
    public void retry();
}
