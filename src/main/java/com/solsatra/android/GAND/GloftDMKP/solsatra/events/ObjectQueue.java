/*
 * Holds objects first-in, first-out: push appends to the end of a Vector, and pop removes its
 * front element or returns null when empty.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import java.util.Vector;

public class ObjectQueue  {

	private Vector items= new Vector();

	Object pop() {
		Object item ;
		if(!items.isEmpty()) {
			item= items.elementAt(0);
			items.removeElementAt(0);
		}
		else item = null;
		return item;
		
	}

	void push(Object item) {
		items.addElement(item);
	}
	
	int size() {
		return items.size();
	}

}
