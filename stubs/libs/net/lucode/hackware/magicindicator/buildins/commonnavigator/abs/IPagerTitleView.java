// Working replacement of MagicIndicator's IPagerTitleView: one tab title; a fraction 1 is fully selected (enter) or fully left (leave).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onEnter(int index, int totalCount, float enterPercent);

    void onLeave(int index, int totalCount, float leavePercent);
}
