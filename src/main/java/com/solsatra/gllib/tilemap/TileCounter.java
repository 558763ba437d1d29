package com.solsatra.gllib.tilemap;

/**
 * Holder for a tile's animation id, its type and the time its animation ends.
 */
final class TileCounter
{
    int animId ;
    int type ;
    int endTime ;
}
