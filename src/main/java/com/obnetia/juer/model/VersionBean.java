package com.obnetia.juer.model;

public class VersionBean {
    private AndroidBean android;

    public AndroidBean getAndroid() {
        return android;
    }

    public static class AndroidBean {
        private String version;

        public String getVersion() {
            return version;
        }
    }
}
