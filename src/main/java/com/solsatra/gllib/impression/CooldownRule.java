/*
 * Cooldown limit read from a time filter entry: count firings allowed within each
 * windowSeconds-long window.
 */
package com.solsatra.gllib.impression;

final class CooldownRule
{
    long windowSeconds;
    long count;
}
