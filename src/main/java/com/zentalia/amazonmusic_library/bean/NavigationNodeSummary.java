package com.zentalia.amazonmusic_library.bean;

/**
 * Where an item leads: the path of its node (relative to the page), "#section" naming a node of
 * the reply.
 */
public class NavigationNodeSummary {

    /**
     * Matches the reply's JSON key; null when the reply lacks it.
     */
    private String description;

    public String getDescription() {
        return description;
    }
}
