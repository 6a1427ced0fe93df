package com.telvelin.cecommon.activity;

/**
 * Callback interface with one method that receives an integer action code.
 */
public interface OnClickHandler {
    void onClickHand(int action);
}
