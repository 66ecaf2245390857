package com.renrara.fjds;

/**
 * Package-private, so only classes in this package can implement it.
 */
interface OnDataCheckedChangeListener {

    /**
     * Called when the checked state of a data changes.
     */
    void onDataCheckedChanged();
}
