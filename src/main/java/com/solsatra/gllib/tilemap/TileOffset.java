package com.solsatra.gllib.tilemap;

/**
 * Holder for the first index and the count of a run of entries, both starting at zero.
 */
public final class TileOffset
{
    int firstIndex ;
    int count ;
}
