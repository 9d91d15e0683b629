/*
 * Holds one page of the user's works as Opera items; total, the overall count, is a string, not a
 * number.
 */
package com.obnetia.juer.model;

import java.util.List;

/** A page of the user's works. */
public class PersonalWork {
    private List<Opera> data;
    private String total;

    public List<Opera> getData() {
        return data;
    }

    public void setData(List<Opera> data) {
        this.data = data;
    }

    public String getTotal() {
        return total;
    }
}
