/*
 * Wraps any reply's payload T with its total, status and message; data and total are also public
 * fields, so they can be read or written directly.
 */
package com.obnetia.juer.model;

/**
 * The server's reply envelope: {"status":1,"message":"...","data":...,"total":n}.
 */
public class ResultBean<T> {
    public T data;
    public int total;
    private int status;
    private String message;

    public T getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
