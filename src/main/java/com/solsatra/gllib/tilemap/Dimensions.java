package com.solsatra.gllib.tilemap;

/**
 * Plain holder of a count and a first index; all fields start at zero.
 */
public final class Dimensions
{
    int count ;
    int firstIndex ;
}
