package com.solsatra.gllib.tilemap;

/**
 * Holder for a row count, a column count and a total count.
 */
final class TileCounter
{
    int rows ;
    int columns ;
    int count ;
}
