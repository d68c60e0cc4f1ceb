/*
 * Callbacks for ad image sync: start, percentage progress text, completion.
 */
package com.calrobex.freshnews.service.ad;

public interface SyncAdsListener {
    void onSyncStart();

    void onSynUpdate(String progress);

    void onSyncFinish();
}
