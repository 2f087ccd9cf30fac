package com.galsaza.action.prime.bean;

import com.zentalia.amazonmusic_library.bean.ErrorReportData;

/**
 * A speaker's Prime event saying that the account must be bought first ("BuyAccount"), with the
 * report whose first option opens the offer.
 */
public class PrimeEventBean {

    /** The event's content. */
    public static class ResultBean {

        /** The report. */
        public static class ErrorReport0Bean extends ErrorReportData {
        }

        /**
         * There is no setter, so the value comes only from whatever builds this object, and it is
         * null when unset.
         */
        private ErrorReport0Bean error_report_0;

        public ErrorReport0Bean getError_report_0() {
            return error_report_0;
        }
    }

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }
}
