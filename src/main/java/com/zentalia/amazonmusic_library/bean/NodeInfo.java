package com.zentalia.amazonmusic_library.bean;

import com.zentalia.amazonmusic_library.utils.NodeType;

/**
 * One row of a catalogue page: what it shows, where it leads (a child node, remote or held in the
 * page's own reply) and what playing it plays.
 */
public class NodeInfo {

    /**
     * When localNode is true, the child page is read from localData instead of being requested.
     */
    private boolean havChild;
    private boolean localNode;
    /** The reply holding a local node. */
    private String localData;
    private boolean playNode;
    private String playableself;
    /**
     * A string, "true" or "false" as in PlayableBean, not a boolean. It defaults to "false", so a
     * row that is never set counts as not explicit.
     */
    private String isExplicit = "false";
    /** The error report (JSON) that keeps the row from playing; null when it plays. */
    private String explanation;
    private String imgUrl;
    private String subtitle;
    private String artist;
    private NodeType nodeType;
    /** The path of the page the row is on. */
    private String currentUrl;
    /**
     * Empty rather than null until set, so it can be shown without a null check.
     */
    private String description = "";
    private String title;
    /**
     * A string, not a number, and null until set.
     */
    private String totlePage;

    public boolean isHavChild() {
        return havChild;
    }

    public void setHavChild(boolean havChild) {
        this.havChild = havChild;
    }

    public boolean isLocalNode() {
        return localNode;
    }

    public void setLocalNode(boolean localNode) {
        this.localNode = localNode;
    }

    public String getLocalData() {
        return localData;
    }

    public void setLocalData(String localData) {
        this.localData = localData;
    }

    public boolean isPlayNode() {
        return playNode;
    }

    public void setPlayNode(boolean playNode) {
        this.playNode = playNode;
    }

    public String getPlayableself() {
        return playableself;
    }

    public void setPlayableself(String playableself) {
        this.playableself = playableself;
    }

    public String getIsExplicit() {
        return isExplicit;
    }

    public void setIsExplicit(String isExplicit) {
        this.isExplicit = isExplicit;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(NodeType nodeType) {
        this.nodeType = nodeType;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotlePage() {
        return totlePage;
    }

    public void setTotlePage(String totlePage) {
        this.totlePage = totlePage;
    }

    /** The catalogue marks no row as to be bought. */
    public boolean isNeedBuy() {
        return false;
    }

    /** Rows carry no search words; a search's words are in Constants.searchQuery. */
    public String getKeyWords() {
        return null;
    }
}
