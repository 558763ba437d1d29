/*
 * Layer that stacks child layers horizontally (orientation 0) or vertically, giving each child an
 * offset equal to the running total size. It forwards ticks, pauses, refreshes and pointer tests
 * to the children. Coordinates are shifted by the container's bounds and, when reversed, also by
 * the first item's width and reverseOffset.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;

import java.util.Vector;

public final class ListContainer extends GUILayer{

	/**
	 * Every element is cast to GUILayer when read.
	 */
	public Vector items = new Vector(4, 8);
	public int totalHeight = 0;
	public int totalWidth = 0;
	private boolean visible = true;
	private int orientation = 1;
	int spacing = 0;
	private int padding = 0;
	boolean reversed = false;
	private float reverseOffset = 0;
	public ListContainer(int type)
	{
		orientation = type;
	}

	/**
	 * The copy shares the same items Vector reference and copies only totalHeight, visibility and
	 * orientation.
	 */
	private ListContainer(ListContainer guiSrc, boolean focus)
	{
		super(guiSrc, focus);
		this.totalHeight = guiSrc.totalHeight;
		this.visible = guiSrc.visible;
		this.orientation = guiSrc.orientation;
		this.items = guiSrc.items;
	}

	/**
	 * Element index i is the outer loop, so element i of every item is tested before element i+1,
	 * and only indices 0 to 48 are reached. The break assumes items are ordered along the axis and
	 * stops at the first one past the screen edge; continue skips items wholly off the other edge.
	 */
	private boolean drawItems(float x,float y){
		for (int i =0;i<49; i++){
			for (int j=0;j<items.size();j++){
				GUILayer layer = (GUILayer) items.elementAt(j);
				if(i<layer.getElementCount()){


					Widget el = layer.getElement(i);
					if(el.isVisible()){

						if(!reversed)
						{
							if(layer.bounds.x+bounds.x
									>GLLib.getScreenWidth())break;
							if (layer.bounds.x+bounds.x+layer.getWidth()<0) continue;

						}
						else
						{
							if (layer.bounds.x+bounds.x+reverseOffset<0) break;
							if(layer.bounds.x+bounds.x-layer.getWidth()+reverseOffset
									>GLLib.getScreenWidth())continue;
						}
						layer.containsWidget(el,x,y);
					}
				}
			}
		}

		return false;
	}

	@Override
	public final void tick(){
		for (int i = 0; i < items.size(); i++)
		{
			GUILayer l = (GUILayer)items.elementAt(i);

			l.updateEffects();

			// Each child is updated in a fixed order: effects, then state 2, then tick.
			l.dispatchState(2);

			l.tick();
		}


	}

	@Override
	public final Widget setFocusable(boolean value)
	{
		return new ListContainer(this, value);

	}


	@Override
	public final void setVisible(boolean v){
		visible = v;
	}
	@Override
	public final boolean contains(float x, float y){
		boolean cont = false;
		if(visible == false)return cont;

		for(int i=0;i<items.size();i++){
			GUILayer l= (GUILayer)items.elementAt(i);
			// If a child has one of these layer types, the whole test is handed to drawItems for
			// all children. This method returns false on every path, so the child calls are made
			// for their own handling.
			if(l.layerType == 26||
					l.layerType == 27||
					l.layerType == 80||
					l.layerType == 81||
					l.layerType == 82||
					l.layerType == 104||
					l.layerType == 156)return reversed? drawItems(x+bounds.x-((GUILayer)items.elementAt(0)).getWidth()+reverseOffset,bounds.y+y) :drawItems(x+bounds.x,
							bounds.y+y);
			if(reversed)l.contains(x+bounds.x-((GUILayer)items.elementAt(0)).getWidth()+reverseOffset,bounds.y+y);
			else l.contains(x+bounds.x,bounds.y+y);
		}

		return cont;
	}


	public final void setReversed(boolean v,int wz)
	{
		reversed = v;
		reverseOffset = wz;
	}

	@Override
	public final void resetOffset()
	{
	}

	@Override
	public final boolean handlePointer(float x, float y){
		boolean cont = false;

		for(int i=0;i<items.size();i++){
			GUILayer l= (GUILayer)items.elementAt(i);
			if(reversed){
				// The first child that handles the pointer wins, so earlier items take priority.
				if(l.handlePointer(x+bounds.x-((GUILayer)items.elementAt(0)).getWidth()+reverseOffset,y+bounds.y))return true;
			}else
			if(l.handlePointer(x+bounds.x,y+bounds.y))return true;
		}
		return cont;
	}

	@Override
	public final GUILayer getLayer(int idx)
	{
		if( idx < 0 || items.size() <=idx ) return null;
		return (GUILayer)items.elementAt(idx);
	}


	public final void addItem(GUILayer item) { addChild(item); }
	public final GUILayer getItem(int idx) { return getLayer(idx); }

	public final void addChild(GUILayer guiElement){


		// In a horizontal list, spacing is added after each child. For example, widths 50 and 60
		// with spacing 10 give x positions 0 and 60 and a totalWidth of 130, or 0 and -60 when
		// reversed. Vertical stacking adds no spacing.
		int s = reversed? -1 : 1;
		if(orientation == 0 ){
			guiElement.bounds.x=s*totalWidth;
			items.addElement(guiElement);
			totalWidth += guiElement.getWidth()+spacing;
			totalHeight = GLUtil.max(
					totalHeight,
					guiElement.getHeight());
		}else{ //VERTICAL
			guiElement.bounds.y=s*totalHeight;
			items.addElement(guiElement);
			totalHeight += guiElement.getHeight();
			totalWidth = GLUtil.max(
					totalWidth,
					guiElement.getWidth());
		}
	}



	@Override
	public final int getHeight(){

		return totalHeight;
	}
	@Override
	public final int getWidth(){
		return totalWidth;
	}



	@Override
	public final boolean isVisible(){
		return visible;
	}






	@Override
	public final void onPause(){
		for (int i =0;i<items.size();i++){
			GUILayer l= (GUILayer)items.elementAt(i);
			l.onPause();
		}
	}
	@Override
	public final void refreshContent(){
		for (int i =0;i<items.size();i++){
			GUILayer l= (GUILayer)items.elementAt(i);
			l.refreshContent();
		}
	}



	/**
	 * Orientation and the reversed settings are kept.
	 */
	@Override
	public final void reset()
	{
		items.removeAllElements();

		totalHeight = 0;

		totalWidth = 0;

		spacing = 0;
		padding = 0;
	}

	/**
	 * Removes the trailing spacing added by addChild, so 130 becomes 120 in the example above;
	 * each call subtracts the spacing again.
	 */
	public final void adjustWidth(){
		if(items.size()>1)totalWidth -=spacing;
		if(items.size()>1)totalHeight = totalHeight;

	}
}
