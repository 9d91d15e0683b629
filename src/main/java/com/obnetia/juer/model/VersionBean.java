/*
 * Wraps the Android entry of a version reply; its version, update notes and download URL are read
 * through the nested AndroidBean.
 */
package com.obnetia.juer.model;

public class VersionBean {
    private AndroidBean android;

    public AndroidBean getAndroid() {
        return android;
    }

    public static class AndroidBean {
        /**
         * version is a string, so comparing it with the installed version is up to callers.
         */
        private String version;
        /** the update notes */
        private String content;
        /** where the new package is downloaded */
        private String url;

        public String getVersion() {
            return version;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
