/*
 * Parses one navigation JSON response into protected and private fields, then resolves
 * "#"-prefixed references against those sections. The get methods strip "#" from a key, look it up
 * in the matching section and map it to a bean with Gson. The fields live on the instance and
 * carry over between parse calls, so a subclass must call parse before it reads them or uses the
 * get methods.
 */
package com.zentalia.amazonmusic_library.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.bean.ItemDescription;
import com.zentalia.amazonmusic_library.bean.NavigationNodeSummary;
import com.zentalia.amazonmusic_library.bean.PlayableBean;
import com.zentalia.amazonmusic_library.bean.TrackDefintionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splits a navigation response into its sections and resolves "#"-prefixed references against them.
 */
public class ResponseParser {
    protected JSONObject trackDefinitions;
    protected JSONObject generalErrorReports;
    /**
     * Paging values are set only when the response has navigationNodeDescriptions; otherwise they
     * keep the previous response's values.
     */
    protected String nextPageUrl = "";
    protected String totalPages = "1";
    protected boolean hasNextPage;
    protected JSONArray items;
    private JSONObject itemDescriptions;
    private JSONObject navigationNodeSummaries;
    protected JSONObject playables;

    private Gson gson;
    private JSONObject navigationNodeDescriptions;

    ResponseParser() {
        gson = new Gson();
    }

    /**
     * With a null lab the node label comes from "result" without "#", for example "#root" gives
     * "root". A label missing from navigationNodeDescriptions makes getJSONObject throw.
     */
    void parse(String str, String lab) throws JSONException {
        JSONObject responseJson = new JSONObject(str);
        if (lab == null) {
            lab = responseJson.isNull("result") ? "" : responseJson.getString("result").replace("#", "");
        }
        JSONObject descriptions = responseJson.isNull("navigationNodeDescriptions") ?
                null : responseJson.getJSONObject("navigationNodeDescriptions");
        if (descriptions != null) {
            navigationNodeDescriptions = descriptions.getJSONObject(lab);
            items = navigationNodeDescriptions.getJSONArray("items");
            try {
                // nextPage wins over lastPage. The chosen value must contain "#", and the part
                // before it becomes nextPageUrl. For example, "/browse/x/2#n" gives "/browse/x/2".
                // When only lastPage exists, an empty prefix means there is no next page.
                if (navigationNodeDescriptions.isNull("nextPage") || navigationNodeDescriptions.getString("nextPage") == null) {
                    if (navigationNodeDescriptions.isNull("lastPage") || navigationNodeDescriptions.getString("lastPage") == null) {
                        hasNextPage = false;
                    } else {
                        nextPageUrl = navigationNodeDescriptions.getString("lastPage");
                        nextPageUrl = nextPageUrl.substring(0, nextPageUrl.indexOf("#"));
                        Log.d("Mynextpage", "nexpage=" + nextPageUrl);
                        hasNextPage = !nextPageUrl.equals("");
                    }
                } else {
                    nextPageUrl = navigationNodeDescriptions.getString("nextPage");
                    nextPageUrl = nextPageUrl.substring(0, nextPageUrl.indexOf("#"));
                    hasNextPage = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hasNextPage = false;
            }
            try {
                if (navigationNodeDescriptions.isNull("lastPage") || navigationNodeDescriptions.getString("lastPage") == null) {
                    totalPages = "1";
                } else {
                    totalPages = navigationNodeDescriptions.getString("lastPage");
                    totalPages = totalPages.replace("/", "");
                    // Slashes are removed, then the text between "=" and "#" is kept. For example,
                    // "/browse?page=5#n" becomes "browse?page=5#n" and then "5".
                    totalPages = totalPages.substring(totalPages.indexOf("=") + 1, totalPages.indexOf("#"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                totalPages = "1";
            }
        }
        // Unlike the paging values, these sections are reset on every parse, to null when the
        // response lacks them.
        itemDescriptions = responseJson.isNull("itemDescriptions") ?
                null : responseJson.getJSONObject("itemDescriptions");
        navigationNodeSummaries = responseJson.isNull("navigationNodeSummaries") ?
                null : responseJson.getJSONObject("navigationNodeSummaries");
        playables = responseJson.isNull("playables") ?
                null : responseJson.getJSONObject("playables");
        trackDefinitions = responseJson.isNull("trackDefinitions") ?
                null : responseJson.getJSONObject("trackDefinitions");
        generalErrorReports = responseJson.isNull("generalErrorReports") ?
                null : responseJson.getJSONObject("generalErrorReports");
    }

    /**
     * Returns null when the section is absent. A key missing from a present section makes
     * getJSONObject throw JSONException.
     */
    ItemDescription getItemDescription(String key) throws JSONException {
        if (itemDescriptions == null) return null;
        if (key.contains("#")) key = key.replace("#", "");
        return gson.fromJson(itemDescriptions.getJSONObject(key).toString(), ItemDescription.class);
    }

    NavigationNodeSummary getNavigationNodeSummary(String key) throws JSONException {
        if (navigationNodeSummaries == null) return null;
        if (key.contains("#")) key = key.replace("#", "");
        return gson.fromJson(navigationNodeSummaries.getJSONObject(key).toString(), NavigationNodeSummary.class);
    }

    PlayableBean getPlayable(String key) throws JSONException {
        if (key.contains("#")) key = key.replace("#", "");
        // Here "#" is stripped before the null check on the section, so a null key throws even
        // when there are no playables.
        return playables != null ? gson.fromJson(playables.getJSONObject(key).toString(), PlayableBean.class) : null;
    }

    TrackDefintionInfo getTrackDefinition(String key) throws JSONException {
        if (trackDefinitions == null) return null;
        if (key.contains("#")) key = key.replace("#", "");
        return gson.fromJson(trackDefinitions.getJSONObject(key).toString(), TrackDefintionInfo.class);
    }

    /**
     * Returns the report as raw JSON text instead of a bean.
     */
    String getGeneralErrorReport(String key) throws JSONException {
        Log.d("generalErrorReports", "error_lab=" + key);
        if (generalErrorReports == null) return null;
        if (key.contains("#")) key = key.replace("#", "");
        return generalErrorReports.getJSONObject(key).toString();
    }

}
