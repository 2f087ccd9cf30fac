package com.galsaza.action.prime.bean;

import com.zentalia.amazonmusic_library.bean.ErrorReportData;

/**
 * A speaker's Prime event saying that the account plays on another device ("otherDevice"): the
 * report offering to play here, and the music API address its options are relative to.
 */
public class PrimeOtherDeviceBean {

    /** The event's content. */
    public static class ResultBean {

        /** The event's reports. */
        public static class GeneralErrorReportsBeanX {

            /** The report. */
            public static class GeneralErrorReportsBean extends ErrorReportData {
            }

            /**
             * The inner report. It has the same name as the outer field, one level deeper.
             */
            private GeneralErrorReportsBean generalErrorReports;

            public GeneralErrorReportsBean getGeneralErrorReports() {
                return generalErrorReports;
            }
        }

        /**
         * Reaching the report takes two getters,
         * getResult().getGeneralErrorReports().getGeneralErrorReports(), and any level may be
         * null.
         */
        private GeneralErrorReportsBeanX generalErrorReports;

        public GeneralErrorReportsBeanX getGeneralErrorReports() {
            return generalErrorReports;
        }
    }

    /**
     * The base that the report's options are resolved against. It is null when unset.
     */
    private String requestURL;
    private ResultBean result;

    public String getRequestURL() {
        return requestURL;
    }

    public ResultBean getResult() {
        return result;
    }
}
