/*
 * Adapter contract: a swipe layout resource per position, plus data-change notice.
 */
package com.telvelin.cecommon.thirdparty.swipemenu.interfaces;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);
    void notifyDatasetChanged();
}
