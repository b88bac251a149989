/*
 * Builds one usage report from identifying fields (cid, bid, pid, mac, license, package name and
 * client type) plus a list of Record entries. Each Record describes one counted period: start and
 * end times as strings, a counting type, a long count value, a type and an abnormal-report flag.
 * Everything is filled through setters, and nothing is computed or checked here.
 */
package com.selviro.ai.data.request;

import java.util.List;

/**
 * 用量上报请求
 */
public class UsageReportingRequest {

    private String cid;
    private String bid;
    private String pid;
    private String mac;
    private String license;
    /**
     * The field names use underscores, so any mapping based on field names writes these keys
     * exactly as spelled here.
     */
    private String package_name;
    private int client_type;
    /**
     * Null until setRecords is called; the list reference is stored as given.
     */
    private List<Record> records;

    public UsageReportingRequest() {
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getClient_type() {
        return client_type;
    }

    public void setClient_type(int client_type) {
        this.client_type = client_type;
    }

    public List<Record> getRecords() {
        return records;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    /**
     * Declared static, so records can be created without an enclosing request.
     */
    public static class Record {
        private String record_uuid;
        /**
         * Times are kept as strings, and no format is parsed or enforced.
         */
        private String start_time;
        private String end_time;
        private int counting_type;
        /**
         * count_value and type are longs while counting_type is an int, so values beyond the int
         * range fit only in those two.
         */
        private long count_value;
        private long type;
        /**
         * An int rather than a boolean, so any value can be stored here, not only 0 or 1.
         */
        private int is_abnormal_report;

        public String getRecord_uuid() {
            return record_uuid;
        }

        public void setRecord_uuid(String record_uuid) {
            this.record_uuid = record_uuid;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public int getCounting_type() {
            return counting_type;
        }

        public void setCounting_type(int counting_type) {
            this.counting_type = counting_type;
        }

        public long getCount_value() {
            return count_value;
        }

        public void setCount_value(long count_value) {
            this.count_value = count_value;
        }

        public long getType() {
            return type;
        }

        public void setType(long type) {
            this.type = type;
        }

        public int getIs_abnormal_report() {
            return is_abnormal_report;
        }

        public void setIs_abnormal_report(int is_abnormal_report) {
            this.is_abnormal_report = is_abnormal_report;
        }
    }

    @Override
    public String toString() {
        // Record does not override toString, so each entry prints as Object's default class name
        // and hash code rather than its fields.
        return "UsageReportingRequest{" +
                "cid=" + cid +
                ", bid=" + bid +
                ", pid=" + pid +
                ", mac=" + mac +
                ", license=" + license +
                ", package_name=" + package_name +
                ", client_type=" + client_type +
                ", records=" + records +
                '}';
    }
}
