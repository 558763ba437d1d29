/*
 * Holds child GUILayer objects in a Vector and passes ticking, pointer handling and content
 * refresh to each child in insertion order. Pointer coordinates are shifted by this group's bounds
 * before they reach a child. setFocusable uses the private copy constructor to make a new Group
 * that shares the same children Vector, so changes made to the list through either object show in
 * both.
 */
package com.solsatra.android.GAND.screens;

import java.util.Vector;

public final class Group extends GUILayer
{
	Vector children = new Vector(4, 8);
	int width = 0;
	int margin = 0;
	int offsetX = 0;
	int offsetY = 0;
	int spacing = 0;
	int contentHeight = 0;
	private boolean visible = true;

	public Group (int margin)
	{
		this.margin = margin;
	}

	/**
	 * Copies every layout field from parent, so the only difference is the focusable flag passed
	 * to super.
	 */
	private Group (Group parent, boolean focusable)
	{
		super(parent, focusable);
		margin = parent.margin;
		width = parent.width;
		visible = parent.visible;
		offsetX = parent.offsetX;
		offsetY = parent.offsetY;
		spacing = parent.spacing;
		contentHeight = parent.contentHeight;

		children = parent.children;
	}
	
	@Override
	public final void tick() {
	// For each child, effects are updated, then state 2 is dispatched, then the child's own tick
	// runs, all before the next child starts.
	for(int idx = 0; idx < children.size(); idx++) {
		GUILayer layer = (GUILayer) children.elementAt(idx); 
		layer.updateEffects();
	    layer.dispatchState(2);
	    layer.tick();
	}
		
	}
	
	@Override
	public final Widget setFocusable(boolean focusable) {
		return new Group(this, focusable);
	}
	
	@Override
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	@Override
	public final boolean contains(float x, float y) {
		if (visible)
		for (int i = 0; i < children.size(); i++) {
			GUILayer layer = (GUILayer) children.elementAt(i); 
			layer.contains(bounds.x + x,bounds.y + y);
		}
			
		return false;
	}
	
	@Override
	public final boolean handlePointer(float x, float y) {
		// Stops at the first child that accepts the pointer, so earlier children take priority
		// over later ones.
		for (int i = 0; i < children.size(); i++) {
			GUILayer layer = (GUILayer) children.elementAt(i); 
			if (layer.handlePointer(bounds.x + x, bounds.y + y)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final GUILayer getLayer(int idx) {
		return (GUILayer) children.elementAt(idx);
	}
	@Override
	public final void resetOffset() {
		
	}
	
	@Override
	public final void refreshContent() {
		for (int i = 0; i < children.size(); i++) {
			((GUILayer) children.elementAt(i)).refreshContent();
		}
	}
	
	@Override
	public final int getHeight() {
		return contentHeight + offsetY;
	}
	@Override
	public final int getWidth() {
		return width;
	}
	
	@Override
	public final boolean isVisible() {
		return visible;
	}
	
	@Override
	public final void reset() {
		// Empties the children and zeroes the layout values, but leaves margin and visibility
		// unchanged.
		children.removeAllElements();
		width = 0;
		offsetX = 0;
		offsetY = 0;
		spacing = 0;
		contentHeight = 0;
	}
}
