package com.zentalia.amazonmusic_library.bean;

/**
 * The music service's upsell reply: the report that asks the user to buy, under one of three names.
 */
public class PrimeNeedBuyInfo {

    /** The reply's reports. */
    public static class GeneralErrorReportsBean {

        /** One report. */
        public static class Obj0Bean extends ErrorReportData {
        }

        /**
         * The report comes under one of these three keys and the other two stay null, so check
         * each one.
         */
        private Obj0Bean _obj0;
        private Obj0Bean upsell_banner;
        private Obj0Bean error_report;

        public Obj0Bean get_obj0() {
            return _obj0;
        }

        public Obj0Bean getUpsell_banner() {
            return upsell_banner;
        }

        public Obj0Bean getError_report() {
            return error_report;
        }
    }

    private GeneralErrorReportsBean generalErrorReports;

    public GeneralErrorReportsBean getGeneralErrorReports() {
        return generalErrorReports;
    }
}
