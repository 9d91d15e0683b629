/*
 * Groups the home feed's two lists of DataInfo rows; both are read-only here and stay null until
 * something assigns them.
 */
package com.obnetia.juer.model;

import java.util.List;

/** The home feed: banners and rows. */
public class HomeData {
    private List<FocusPictureModel<DataInfo>> indexHead;
    private List<FocusPictureModel<DataInfo>> index;

    public List<FocusPictureModel<DataInfo>> getIndexHead() {
        return indexHead;
    }

    public List<FocusPictureModel<DataInfo>> getIndex() {
        return index;
    }
}
