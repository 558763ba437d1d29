package com.solsatra.gllib.tilemap;

/**
 * Plain holder of a width and a height; all fields start at zero.
 */
public final class Dimensions
{
    int width ;
    int height ;
}
