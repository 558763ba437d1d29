package com.solsatra.gllib.stream;

/**
 * Receives one HttpResponse for each completed request.
 */
public abstract interface ResponseCallback
{

    public abstract void onResult(HttpResponse response);
}
