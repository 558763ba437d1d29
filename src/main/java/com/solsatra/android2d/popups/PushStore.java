/*
 * Push metadata for one popup show, copied from showPopUp params and sent in tracking events.
 */
package com.solsatra.android2d.popups;

final class PushStore
{

    PushStore(ErrorLog owner)
    {
        offline = false;
        priority = 0;
    }

    String campaignId;
    String pointcutArguments;
    String pointcutId;
    String popupId;
    boolean offline;
    int priority;
}
