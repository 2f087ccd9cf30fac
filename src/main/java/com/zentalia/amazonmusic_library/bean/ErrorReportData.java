package com.zentalia.amazonmusic_library.bean;

import java.util.List;

/**
 * A report of the music service on why something cannot be had: a headline, the explanation and
 * the options it offers (a label and the page it opens).
 */
public class ErrorReportData {

    /** One choice the report offers. */
    public static class Option {
        /**
         * Filled by Gson from the reply; a key the reply lacks leaves its field null.
         */
        private String label;
        private String uri;

        public String getLabel() {
            return label;
        }

        public String getUri() {
            return uri;
        }
    }

    private String brief;
    private String explanation;
    /**
     * Null, not an empty list, when the reply has no options.
     */
    private List<Option> options;

    public String getBrief() {
        return brief;
    }

    public String getExplanation() {
        return explanation;
    }

    public List<Option> getOptions() {
        return options;
    }
}
