/*
 * Reports connection changes; CommManager passes false when binding fails.
 */
package com.intel.ita.snf.interfaces;

public interface StoreAndForwardServiceConnectionCallback {

    public void onServiceConnectionStateChanged(boolean connected);
}
