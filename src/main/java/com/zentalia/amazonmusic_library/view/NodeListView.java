package com.zentalia.amazonmusic_library.view;

import com.zentalia.amazonmusic_library.ui.ViewCallback;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.NodeType;

import java.util.List;

/**
 * View contract for a screen that lists nodes, with loading, title and error states.
 */
public interface NodeListView extends ViewCallback
{
    /**
     * The id and the explicit filter flag are passed through alongside the nodes so the view can
     * tell which request they answer.
     */
    public void showNodes(List<NodeInfo> nodes, NodeType nodeType, boolean explicitFilter, String id);
    public void showTitle(String titleText);
    public void showError(String errorMsg);
    public void showLoading();
    public void hideLoading();
}
