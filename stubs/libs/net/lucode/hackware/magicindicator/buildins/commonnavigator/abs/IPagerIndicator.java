// Working replacement of MagicIndicator's IPagerIndicator: the mark under the current tab title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    /** The title views, laid out in the same parent as the indicator. */
    void onPositionDataProvide(List<View> titleViews);
}
