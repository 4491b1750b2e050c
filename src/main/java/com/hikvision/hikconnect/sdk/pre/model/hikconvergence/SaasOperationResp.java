/*
 * The nested classes mirror the cloud's JSON. Each Data entry carries a version description under
 * extra and a title, url and content under entry.
 */
package com.hikvision.hikconnect.sdk.pre.model.hikconvergence;

import java.util.ArrayList;

/**
 * The operations the cloud offers; entries of type "1" offer an app version.
 */
public class SaasOperationResp {

    public ArrayList<Data> data;

    public static class Data {
        public String type;
        public String id;
        public Extra extra;
        public Entry entry;
    }

    public static class Extra {
        public Version version;
    }

    public static class Version {
        public String force;
        /**
         * Version numbers and sizes arrive as strings; readers must parse them before comparing.
         */
        public String versionCode;
        public String versionSize;
    }

    public static class Entry {
        public String title;
        public String url;
        public String content;
    }
}
