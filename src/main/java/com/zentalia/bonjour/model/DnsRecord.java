/*
 * Holds what an mDNS lookup reports for one service. Only the service name, flags and interface
 * index are fixed at construction, and every other field stays null or zero until a Builder sets
 * it. A Builder starts from an existing record and copies each field into a new record with the
 * same three fixed values. Callers then overwrite fields one at a time, and build returns that
 * record.
 */
package com.zentalia.bonjour.model;

import java.util.Date;

/**
 * A service found by Bonjour (mDNS): its name, where it answers, and its DNS record; time is when
 * it was seen. Built with a Builder from a record.
 */
public class DnsRecord {

    private final String serviceName;
    private final int flags;
    private final int ifIndex;
    private String ip;
    private int port;
    private String uuid;
    private String fullName;
    private int rrtype;
    private int rrclass;
    private byte[] rdata;
    /**
     * Stamped when the record is made, but a Builder overwrites it with the base record's time, so
     * a built record keeps the base's time unless setTime is called.
     */
    private Date time = new Date();

    public DnsRecord(String serviceName, int flags, int ifIndex) {
        this.serviceName = serviceName;
        this.flags = flags;
        this.ifIndex = ifIndex;
    }

    /** Copies a record and changes its fields one by one. */
    public static class Builder {

        private final DnsRecord record;

        public Builder(DnsRecord base) {
            record = new DnsRecord(base.serviceName, base.flags, base.ifIndex);
            record.ip = base.ip;
            record.port = base.port;
            record.uuid = base.uuid;
            record.fullName = base.fullName;
            record.rrtype = base.rrtype;
            record.rrclass = base.rrclass;
            // Copies the array reference, not its bytes, so the base and the built record share
            // one rdata array.
            record.rdata = base.rdata;
            record.time = base.time;
        }

        public Builder setIp(String ip) {
            record.ip = ip;
            return this;
        }

        public Builder setPort(int port) {
            record.port = port;
            return this;
        }

        public Builder setUuid(String uuid) {
            record.uuid = uuid;
            return this;
        }

        public Builder setFullName(String fullName) {
            record.fullName = fullName;
            return this;
        }

        public Builder setRrtype(int rrtype) {
            record.rrtype = rrtype;
            return this;
        }

        public Builder setRrclass(int rrclass) {
            record.rrclass = rrclass;
            return this;
        }

        public Builder setRdata(byte[] rdata) {
            record.rdata = rdata;
            return this;
        }

        public Builder setTime(Date time) {
            record.time = time;
            return this;
        }

        /**
         * Returns the builder's own record rather than a copy, so a setter called after build
         * still changes the record already handed out.
         */
        public DnsRecord build() {
            return record;
        }
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getFlags() {
        return flags;
    }

    public int getIfIndex() {
        return ifIndex;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFullName() {
        return fullName;
    }

    public int getRrtype() {
        return rrtype;
    }

    public int getRrclass() {
        return rrclass;
    }

    public byte[] getRdata() {
        return rdata;
    }

    public Date getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Prints only the name, the address and the uuid; unset fields show as null, or as 0 for
        // the port.
        return "DnsRecord{" + serviceName + ", " + ip + ":" + port + ", " + uuid + "}";
    }
}
