/*
 * Marker interface with no members; SoundManager implements it and hands its instance to each
 * channel as its hook.
 */
package com.solsatra.gllib.sound;

public abstract interface SoundHook {}
