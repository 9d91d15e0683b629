// Working replacement of the Aliyun OSS (mbaas) SDK's upload error.
package com.aliyun.mbaas.oss.model;

public class OSSException extends Exception {
    public OSSException(String message) {
        super(message);
    }
}
