/*
 * On any result, restores the RmsStore session for the stored ShopItem, passing that item's own
 * currency and listener.
 */
package com.solsatra.gllib.stream;

final class SessionRestorer implements ResponseCallback
{
    private ShopItem channel = null;

    SessionRestorer( final RoomConnectionListener roomConnectionListener,  final ShopItem channel)
    {
        this.channel = channel;
    }

    @Override
     public final void onResult(final HttpResponse httpResponse) {
        final ShopItem channel = this.channel;
        final String currency = this.channel.currency;
        final ResponseCallback listener = this.channel.listener;
         channel.currency = currency;
         channel.listener = listener;
         RmsStore.restoreSession(channel, currency, listener);
    }
}
