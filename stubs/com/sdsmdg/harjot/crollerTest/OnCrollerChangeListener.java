package com.sdsmdg.harjot.crollerTest;

/**
 * Replacement for the dial library's listener, which no registry serves here.
 */
public interface OnCrollerChangeListener {

    void onProgressChanged(Croller croller, int progress);

    void onStartTrackingTouch(Croller croller);

    void onStopTrackingTouch(Croller croller);
}
