/*
 * Empty class; GooglePlusManager's static initializer creates and drops one instance.
 */
package com.solsatra.android2d.socialnetwork;

final class StaticInitHolder
{
}
