package com.solsatra.gllib.tilemap;

/**
 * Holder for an x and a y offset, both starting at zero.
 */
public final class TileOffset
{
    int offsetX ;
    int offsetY ;
}
