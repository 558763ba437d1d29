package com.solsatra.gllib.collections;

public final class CollectionHolder {
	private static CollectionHolder instance;

	public CollectionHolder() {
		// The collections are created and discarded right away; nothing keeps them.
		new java.util.Vector();
		new java.util.LinkedList();
		new java.util.HashMap();
		new java.util.HashSet();
		new java.util.HashSet();
		new java.util.HashSet();
		new java.util.HashSet();
		new java.util.HashSet();
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static CollectionHolder getInstance() {
		if (instance == null) {
			instance = new CollectionHolder();
		}
		return instance;
	}
}
