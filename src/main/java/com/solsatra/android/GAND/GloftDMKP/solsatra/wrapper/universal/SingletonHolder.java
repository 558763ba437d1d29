/*
 * Holds the single UniversalWrapper, created when this class first loads.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper.universal;

class SingletonHolder
{
	static final UniversalWrapper INSTANCE = new UniversalWrapper();

	private SingletonHolder()
	{
	}
}
