/*
 * Loads navigation JSON through a PrimeMusicPresenter, either from the network by path or search,
 * or from a response cached in a NodeInfo. It turns the JSON into a list of NodeInfo entries with
 * a page-level NodeType and hands them to a NodeListView. The inherited ResponseParser fields are
 * the shared state: parse must fill them before parseNodes reads them, and every load on one
 * presenter overwrites them. Most loads call view.onSuccess before work starts, and view.onFailure
 * once the request or parse has finished, whatever the outcome. reload refreshes the token, then
 * either lets the view retry or reloads the root path.
 */
package com.zentalia.amazonmusic_library.parser;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.ItemDescription;
import com.zentalia.amazonmusic_library.bean.NavigationNodeSummary;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.bean.PlayableBean;
import com.zentalia.amazonmusic_library.bean.TrackDefintionInfo;
import com.zentalia.amazonmusic_library.callback.ResultCallback;
import com.zentalia.amazonmusic_library.callback.StringResultCallback;
import com.zentalia.amazonmusic_library.data.PrimeMusicPresenter;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.view.NodeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NodeListPresenter extends ResponseParser {
    private Context context;
    private NodeListView view;
    /**
     * Built from the same context as the presenter. Every network load here goes through it.
     */
    private PrimeMusicPresenter repository;

    public NodeListPresenter(Context context, NodeListView view) {
        this.context = context;
        this.view = view;
        repository = new PrimeMusicPresenter(context);
    }
    /**
     * Behaves like loadPath with a null label, so parse takes the node label from the response's
     * "result" field.
     */
    public void loadPathWithSuffix(String path, String nextpagepath){
        String path_url;
        // A non-empty page suffix goes before the query string so the parameters stay last. For
        // example, "/browse/rec?x=1" with "/2" becomes "/browse/rec/2?x=1". A path with no "?"
        // just gets the suffix appended.
        if (nextpagepath != null && !nextpagepath.equals("")) {
            if (path.contains("?")) {
                StringBuffer stringBuffer = new StringBuffer(path);
                stringBuffer.insert(stringBuffer.indexOf("?"), nextpagepath);
                path_url = new String(stringBuffer);
                Log.d("NodeFragment", "   path_url11=" + path_url);
            } else {
                path_url = path +  nextpagepath;
            }
        } else {
            // Only a first-page load, where the suffix is empty, signals the view before the
            // request. Paging loads skip this call.
            view.onSuccess();
            path_url = path;

        }
        Log.d("NodeFragment", "   path_url_f=" + path_url);


        // The anonymous callback can only capture an effectively final local, and path_url is
        // assigned in several branches.
        String finalPath_url = path_url;
        repository.getPrimeBaseData(path_url, new StringResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    parseNodes(finalPath_url, result, null,nextpagepath);
                }catch (JSONException e) {
                    e.printStackTrace();
                    view.showErrorView();
                }finally {
                    // Runs after the parse whether it succeeded or threw, so the view is always
                    // told the load ended. Each other callback does the same.
                    view.onFailure();
                }

            }

            @Override
            public void onUpsell(String upsellUrl) {
                view.showMessage(upsellUrl);
                view.onFailure();
            }

            @Override
            public void onErrorContent(String errorStr) {
                view.showError(errorStr);
                view.onFailure();
            }

            @Override
            public void onError(Exception e, int code) {
                view.onFailure();
                view.showErrorView();

            }
        });
    }

    /**
     * The lab argument picks which entry of navigationNodeDescriptions is read. A null lab falls
     * back to the response's "result" field.
     */
    public void loadPath(String path,String lab,String nextpagepath) {
        Log.d("NodeFragment", "   path_url="+path);

        String path_url;
        if (nextpagepath != null && !nextpagepath.equals("")) {
            if (path.contains("?")) {
                StringBuffer stringBuffer = new StringBuffer(path);
                stringBuffer.insert(stringBuffer.indexOf("?"), nextpagepath);
                path_url = new String(stringBuffer);
                Log.d("NodeFragment", "   path_url11=" + path_url);
            } else {
                path_url = path +  nextpagepath;
            }
        } else {
            view.onSuccess();
            path_url = path;

        }
        Log.d("NodeFragment", "   path_url_f=" + path_url);


        String finalPath_url = path_url;
        repository.getPrimeBaseData(path_url, new StringResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("TwoLevelActivity", "   result="+result);
                    parseNodes(finalPath_url, result, lab,nextpagepath);
                }catch (JSONException e) {
                    e.printStackTrace();
                    view.showErrorView();
                }finally {
                    view.onFailure();
                }

            }

            @Override
            public void onUpsell(String upsellUrl) {
                view.showMessage(upsellUrl);
                view.onFailure();
            }

            @Override
            public void onErrorContent(String errorStr) {
                view.showError(errorStr);
                view.onFailure();
            }

            @Override
            public void onError(Exception e, int code) {
                view.onFailure();
                view.showErrorView();

            }
        });
    }

    /**
     * Search results are parsed with "search/" as the current URL of every node, and with no page
     * suffix, so a page-level type is computed.
     */
    public void search(String keywords) {
        view.onSuccess();
        repository.getNodeDataBySearch(keywords,new StringResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    parseNodes("search/",result, null,"");
                    // Set only after a successful parse. If parseNodes throws, the previous query
                    // string stays.
                    Constants.searchQuery = "?keywords=" + keywords;
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showErrorView();
                }finally {
                    view.onFailure();
                }
            }

            @Override
            public void onUpsell(String upsellUrl) {
                view.showMessage(upsellUrl);
                view.onFailure();
            }

            @Override
            public void onErrorContent(String errorStr) {
                view.showError(errorStr);
                view.onFailure();
            }

            @Override
            public void onError(Exception e, int code) {
                view.onFailure();
                view.showErrorView();
            }
        });
    }


    /**
     * Makes no request. It re-parses the full response cached in the node's localData, using the
     * node's description without "#" as the label. For example, "#node_2" reads the "node_2"
     * entry.
     */
    public void loadNode(NodeInfo nodeInfo) {
        view.onSuccess();
        String navgation_lab = nodeInfo.getDescription().replace("#","");
        Log.d("TwoLevelActivity", "   navgation_lab="+navgation_lab+"localData="+nodeInfo.getLocalData());
        try {
            parseNodes(nodeInfo.getCurrentUrl(), nodeInfo.getLocalData(), navgation_lab, "");
        }catch (JSONException e) {
            e.printStackTrace();
            view.showErrorView();
        }finally {
            view.onFailure();
        }
    }

    private void parseNodes(String path, String result, String local_navigation_lab,String nextpagepath) throws JSONException {
        // Fills the inherited fields that everything below reads, such as items, playables,
        // trackDefinitions and the paging values.
        parse(result,local_navigation_lab);
        Log.d("TwoLevelActivity", "   generalErrorReports="+generalErrorReports);

        List<NodeInfo> nodeInfos = new ArrayList<>();
        // parse does not reset items, so it stays null only until some response with
        // navigationNodeDescriptions has been parsed on this presenter.
        if (items == null) {
            try {
                // Any failure of this lookup, including a missing error section, is caught and
                // logged, so onFailure still runs.
                view.showError(generalErrorReports.getJSONObject("generalErrorReports").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.onFailure();
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            NodeInfo nodeInfo = new NodeInfo();
            //1:判断是否有子节点,有就进入子节点
            String description = "";
            // Each item is a "#"-prefixed key into the response's itemDescriptions section.
            ItemDescription itemDescription = getItemDescription(items.getString(i));
            // An item has children only if it references a summary and that summary carries a
            // description.
            if (itemDescription.getNavigationNodeSummary() == null || itemDescription.getNavigationNodeSummary().equals("")) {
                nodeInfo.setHavChild(false);
            } else {
                NavigationNodeSummary navigationNodeSummary = getNavigationNodeSummary(itemDescription.getNavigationNodeSummary());
                if (navigationNodeSummary.getDescription() != null) {
                    description = navigationNodeSummary.getDescription();
                    nodeInfo.setHavChild(true);
                    // A description containing "/" or "?" is a path that must be fetched. Anything
                    // else names another node in this same response, so the whole response is kept
                    // as localData for loadNode. For example, "#node_3" is local and
                    // "/browse/abc?x=1" is remote.
                    if (description.contains("/") || description.contains("?")) {
                        nodeInfo.setLocalNode(false);
                    } else {
                        nodeInfo.setLocalNode(true);
                        nodeInfo.setLocalData(result);
                    }
                } else {
                    description="";
                    nodeInfo.setHavChild(false);
                }

            }

            //2:判断是否有有歌曲
            String imgUrl = null;
            // Any item with a playable reference counts as a play node, even if the playable
            // section itself is missing and getPlayable returns null.
            if (itemDescription.getPlayable() == null) {
                nodeInfo.setPlayNode(false);
            } else {
                Log.d("TwoLevelActivity", "   itemDescription.getPlayable().toString()="+itemDescription.getPlayable().toString());
                PlayableBean playableBean = getPlayable(itemDescription.getPlayable().toString());
                if (playableBean != null) {
                    Log.d("TwoLevelActivity", "   playableBean.getSelf()="+playableBean.getSelf());

                    nodeInfo.setPlayableself(playableBean.getSelf());
                    nodeInfo.setIsExplicit(playableBean.getIsExplicit());
                    if (playableBean.getTrackDefinition() != null) {
                        TrackDefintionInfo trackDefintionInfo = getTrackDefinition(playableBean.getTrackDefinition().toString());
                        if (trackDefintionInfo != null) {
                            if (trackDefintionInfo.getError() != null) {
                                Log.d("TwoLevelActivity", "   getExplanation="+getGeneralErrorReport(""+trackDefintionInfo.getError()));
                                // The explanation is the JSON text of the general error report
                                // that the track definition points to.
                                nodeInfo.setExplanation(getGeneralErrorReport(""+trackDefintionInfo.getError()));
                            }
                            if (trackDefintionInfo.getImage() != null) {
                                imgUrl = trackDefintionInfo.getImage().getUri();
                            }

                        }

                    }
                }
                nodeInfo.setPlayNode(true);
            }
            // The item's own image, when present, replaces an image taken from the track
            // definition.
            if (itemDescription.getImage() != null) {
                imgUrl = itemDescription.getImage().getUri();
            }
            if (imgUrl != null) {
                nodeInfo.setImgUrl(imgUrl);
            }
            if(itemDescription.getSubtitle() == null){
                nodeInfo.setSubtitle("");
            }else{
                nodeInfo.setSubtitle(itemDescription.getSubtitle().toString());
            }

            Log.d("PrimeMusicTitle",""+itemDescription.getArtist());
            if (itemDescription.getArtist() != null) {
                try {
                String artist = itemDescription.getArtist().toString();
                    // Keeps the text between the first "=" and the first "}". For example, a
                    // string form "{text=Abc}" gives "Abc". If "}" comes before "=", substring
                    // throws and the artist falls back to "".
                    if (artist.contains("=") && artist.contains("}")){
                        artist = artist.substring(artist.indexOf("=") + 1, artist.indexOf("}"));
                        nodeInfo.setArtist(artist);
                    }else{
                        nodeInfo.setArtist("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("PrimeMusicTitle","e="+e);
                    nodeInfo.setArtist("");
                }
            }else{
                nodeInfo.setArtist("");
            }

            // Base type: children plus playable gives SongSet; playable only gives SongStation
            // when the response has no trackDefinitions or the key contains "station_", otherwise
            // SongList; everything else is ListNode.
            if (nodeInfo.isHavChild() && nodeInfo.isPlayNode()) {
                nodeInfo.setNodeType(NodeType.SongSet);
            } else if (!nodeInfo.isHavChild() && nodeInfo.isPlayNode()) {
                if (trackDefinitions == null) {
                    nodeInfo.setNodeType(NodeType.SongStation);
                } else {
                    if (items.getString(i).contains("station_")) {
                        nodeInfo.setNodeType(NodeType.SongStation);
                    } else {
                        nodeInfo.setNodeType(NodeType.SongList);
                    }
                }
            } else {
                nodeInfo.setNodeType(NodeType.ListNode);
            }
            // Substring checks on the item key then override the base type in order, and later
            // checks win. For example, "#library_track_5" becomes library_tracks_search.
            if (items.getString(i).contains("tracks_search_item")) {
                nodeInfo.setNodeType(NodeType.Songs);
            }
            if (items.getString(i).contains("library_track_")&& !items.getString(i).contains("tracks_see_more_label")) {
                nodeInfo.setNodeType(NodeType.library_tracks_search);
            }else if (items.getString(i).contains("catalog_track_")&& !items.getString(i).contains("tracks_see_more_label")) {
                nodeInfo.setNodeType(NodeType.catalog_tracks_search);
            }
            else if (items.getString(i).contains("stations_search_")&& !items.getString(i).contains("stations_search_item")) {
                if (items.getString(i).contains("stations_search_see_more_item")){
                    nodeInfo.setNodeType(NodeType.stations_seemore);
                }else{
                    nodeInfo.setNodeType(NodeType.stations_search);
                }

            }else if (items.getString(i).contains("tracks_see_more_label")) {
                nodeInfo.setNodeType(NodeType.tracks_see_more);
            }
            // Checked last, so any key containing "see_more" ends as see_more, whatever was set
            // above.
            if(items.getString(i).contains("see_more")){
                nodeInfo.setNodeType(NodeType.see_more);
            }
            //4:set current path
            nodeInfo.setCurrentUrl(path);
            nodeInfo.setDescription(description);
            nodeInfo.setTitle(itemDescription.getItemLabel());
            // Every node gets the same page count, taken from the response's lastPage by parse.
            nodeInfo.setTotlePage(totalPages);
            nodeInfos.add(nodeInfo);

        }

        // Stays null for an empty result, and on paging loads unless the page holds a single leaf.
        NodeType nodeType=null;
        Log.d("PrimeNodeType","   nextpagepath="+nextpagepath);
        if (nextpagepath == null || nextpagepath.equals("")){
            Log.d("PrimeNodeType","   nodeInfos.size()="+nodeInfos.size());
            if(nodeInfos.size() > 0){
                NodeInfo nodeInfo = nodeInfos.get(0);

                Log.d("PrimeNodeType","   playable="+playables+"   !nodeInfo.isHavChild()="+!nodeInfo.isHavChild());
                // A first page whose only item neither plays nor has children is a final leaf
                // page. Otherwise the first item's type decides, downgraded when the response
                // lacks trackDefinitions or playables.
                if(nodeInfos.size() == 1 && !nodeInfo.isPlayNode() && !nodeInfo.isHavChild()){
                    nodeType = NodeType.LastNode;
                }else if (nodeInfo.getNodeType() == NodeType.SongList && trackDefinitions == null) {
                    nodeType = NodeType.SongStation;
                } else if (nodeInfo.getNodeType() == NodeType.SongSet && playables == null) {
                    nodeType = NodeType.ListNode;
                }else{
                    nodeType = nodeInfo.getNodeType();
                }
            }
        }else{
            // On paging loads only the single-leaf case is detected. The size > 0 test is implied
            // by size == 1.
            if(nodeInfos.size() > 0 &&  nodeInfos.size() == 1 &&  playables==null && !nodeInfos.get(0).isHavChild()){
                nodeType = NodeType.LastNode;
            }
        }



        Log.d("TwoLevelActivity", "   nodeInfos="+nodeInfos);

        // hasNextPage and nextPageUrl come from the parse of this same response.
        view.showNodes(nodeInfos, nodeType,hasNextPage,nextPageUrl);
    }

    /**
     * Refreshes the token first. On success it either asks the view to retry (isRefresh false) or
     * reloads the empty root path with no suffix. On failure it opens the login screen.
     */
    public void reload(boolean isRefresh){
        view.onSuccess();
        repository.refreshToken(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if(!isRefresh){
                    try{
                        // Exceptions thrown by the view's retry are only logged, so onFailure
                        // below still runs.
                        view.retry();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    loadPathWithSuffix("","");
                }
                view.onFailure();
            }

            @Override
            public void onError(Exception e) {

                // The cast requires the presenter's context to be a FragmentActivity, otherwise it
                // throws ClassCastException.
                AmazonUtils.showLoginFragment((FragmentActivity) context);
                view.onFailure();
            }
        });
    }
}
