/*
 * Receives ad-sync callbacks: start, progress text like "34 %", and finish.
 */
package com.calrobex.freshnews.ad;

public interface SyncAdsListener {
    void onSyncStart();

    void onSynUpdate(String progress);

    void onSyncFinish();
}
