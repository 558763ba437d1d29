/*
 * Listener for a connection tracked by RmsStore under connectionId. For a connection in the ROOM
 * state, onResponse parses the body as JSON and keeps a room_info reconnect key on the ShopItem in
 * slot 0. Every response is then passed to the callback as an HttpResponse. onClosed may send a
 * chat_auto_subscribe request for that item first, then always releases the connection and reports
 * state 3.
 */
package com.solsatra.gllib.stream;

import com.solsatra.gllib.GLLib;

import org.json.JSONException;
import org.json.JSONObject;

final class RoomConnectionListener implements ConnectionListener
{
    private ResponseCallback callback;
    private int connectionId = 0;
    private String requestTag;

     public RoomConnectionListener(final RmsStore rmsStore, final ResponseCallback callback,  int connectionId, final String requestTag) {
        this.callback = callback;
         this.connectionId = connectionId;
         this.requestTag = requestTag;
    }

     @Override
     public final void onClosed() {
         // Only a connection still in the ROOM state asks to resubscribe. Slot 0 is expected to
         // hold its ShopItem.
         if (RmsStore.getState(connectionId) == RequestTypes.ROOM) {
            final ShopItem channel = (ShopItem)RmsStore.getSlots(connectionId)[0];
             // Resubscribe to the room chat once the connection has closed
             if (channel.getExtras() != null) {
                // The SessionRestorer and the item go to an ArionUrlHandler, which is passed with
                // the chat_auto_subscribe request.
                final SessionRestorer sessionRestorer = new SessionRestorer(this, channel);
                final ArionUrlHandler rmsResponseHandler = new ArionUrlHandler(channel, sessionRestorer);
                final int userKey = StoreMode.defaultMode;
                 RmsStore.sendRequest(channel, "chat_auto_subscribe", rmsResponseHandler);
            }
        }
         // Runs whether or not a resubscribe was sent.
         RmsStore.releaseConnection(connectionId);
         RmsStore.notifyState(connectionId, 3);
    }

     @Override
     public final void onResponse(final int currentPage, final String subtitleUrl, final String headersJson, final String responseBody) {
         if (RmsStore.getState(connectionId) == RequestTypes.ROOM) {
            final ShopItem channel = (ShopItem)RmsStore.getSlots(connectionId)[0];
             try {
                // The headersJson argument holds the response body. getString throws JSONException
                // when a key is missing, so a message without type or reconnect_key is traced and
                // skipped.
                final JSONObject jsonObject = new JSONObject(headersJson);
                 // Remember the room's reconnect key unless the server disabled it
                 if ("room_info".equals(jsonObject.getString("type"))) {
                    final String string = jsonObject.getString("reconnect_key");
                     if (!"disabled".equals(string)) {
                        channel.packId = string;
                    }
                }
            }
             catch (JSONException ex) {
                 GLLib.debugTrace();
            }
        }
         // resultCode is the connection's current RmsStore state, the body is headersJson, and
         // currentPage and subtitleUrl become statusCode and statusMessage.
         callback.onResult(new HttpResponse(RmsStore.getState(connectionId), headersJson, null, requestTag, currentPage, subtitleUrl, null, null));
    }
}
