/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.solsatra.gllib.tilemap;

final class SpriteMarker
{
}
