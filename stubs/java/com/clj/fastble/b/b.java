// Stand-in for the BLE library com.clj.fastble (not served): its scan rule and builder, under the
// obfuscated names the app spells.
package com.clj.fastble.b;

import java.util.UUID;

/**
 * What a scan looks for: devices offering one of serviceUuids (any device when null), for at most
 * timeout ms.
 */
public class b {

    public final long timeout;
    public final UUID[] serviceUuids;

    b(long timeout, UUID[] serviceUuids) {
        this.timeout = timeout;
        this.serviceUuids = serviceUuids;
    }

    /** Builds a rule: a(long) the timeout, a(UUID[]) the services, a() the rule. */
    public static class a {

        private long timeout = 10000;
        private UUID[] serviceUuids = null;

        public a a(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public a a(UUID[] serviceUuids) {
            this.serviceUuids = serviceUuids;
            return this;
        }

        public b a() {
            return new b(timeout, serviceUuids);
        }
    }
}
