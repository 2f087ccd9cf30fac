// Stand-in for the BLE library com.clj.fastble (not served): its scan rule and builder.
package com.clj.fastble.scan;

import java.util.UUID;

/**
 * What a scan looks for: devices offering one of serviceUuids (any device when null), for at most
 * timeout ms.
 */
public class BleScanRuleConfig {

    public final long timeout;
    public final UUID[] serviceUuids;

    BleScanRuleConfig(long timeout, UUID[] serviceUuids) {
        this.timeout = timeout;
        this.serviceUuids = serviceUuids;
    }

    /** Builds a rule: the timeout, the services, then the rule. */
    public static class Builder {

        private long timeout = 10000;
        private UUID[] serviceUuids = null;

        /**
         * The library's builder can also filter by device name and MAC and set auto-connect; this
         * one cannot.
         */
        public Builder setScanTimeOut(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setServiceUuids(UUID[] serviceUuids) {
            this.serviceUuids = serviceUuids;
            return this;
        }

        public BleScanRuleConfig build() {
            return new BleScanRuleConfig(timeout, serviceUuids);
        }
    }
}
