/*
 * Plain holder that pairs a ShopItem request with the dialog listener to notify; both fields are
 * public and can be replaced.
 */
package com.solsatra.android.GAND.social;

public final class RequestListenerPair
{
    public ShopItem request;
    public com.solsatra.android.GAND.screens.listener.StateListener listener;

    public RequestListenerPair(ShopItem request, com.solsatra.android.GAND.screens.listener.StateListener listener)
    {
        this.request = request;
        this.listener = listener;
    }
}
