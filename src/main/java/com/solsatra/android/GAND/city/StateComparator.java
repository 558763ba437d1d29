/*
 * Compares actors by position y, then z, then instance id, smaller first.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.engine.Comparer;

final class StateComparator implements Comparer
{
	@Override
	public final int compare(Object left, Object right)
	{
		Actor first = (Actor) left;
		Actor second = (Actor) right;
		// Equal keys still return 1, never 0, so the result is 1 whenever first is not strictly
		// smaller.
		if (!(first.position.y < second.position.y) && ((first.position.y != second.position.y) || ((!(first.position.z < second.position.z)) && ((first.position.z != second.position.z) || (first.instanceId >= second.instanceId)))))
		{
			return 1;
		}
		else
		{
			return -1;
		}
	}
}
