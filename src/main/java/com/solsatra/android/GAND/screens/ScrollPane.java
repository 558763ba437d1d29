/*
 * Scrolls a GUILayer by moving its bounds: offsetX and offsetY are added to the pane's position in
 * applyOffset. They are normally kept between (view size − content extent) and 0. handlePointer
 * drags the content and records the last move as a velocity. On each frame that the pointer is not
 * dragging, update coasts that velocity down to zero and, in paging mode 1, snaps to the nearest
 * item boundary. reset reads the configuration from value slots: 2 and 3 position, 7 and 8 view
 * size, 9 and 10 item size, 11 and 12 axis locks, 13 rows, 14 paging mode. It must run before
 * setContent.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.gllib.GLLib;

/**
 * ScrollPane represents a viewable area whose content can be scrolled.
*/
public final class ScrollPane extends GuiElement {
	
	/**
	 * Clip drawing to the pane's bounds
	 */
	boolean clipEnabled;
	/**
	 * Stops dragging and inertia
	 */
	boolean suspended = false;

	/**
	 * From slot 14. Mode 1 shrinks the view to one item height, centres it through offsetBase and
	 * snaps offsets to multiples of slot 10.
	 */
	private int pagingMode;
	
	/**
	 * The layer scrolled by this pane
	 */
	GUILayer content;
	
	/**
	 * columns comes from setContent and rows from slot 13. With rows 0, computeLimits uses columns
	 * as the divisor.
	 */
	int itemWidth, itemHeight, columns, rows;
	/**
	 * A locked axis (slot 11 or 12 above zero) ignores drags and inertia. A locked Y axis also
	 * makes the scroll bar track X.
	 */
	private boolean lockX, lockY;
	int viewWidth;
	public int viewHeight;
	/**
	 * Minimum offsets are always 0. maxScroll is the content extent, compared with the view size
	 * when clamping.
	 */
	int minOffsetX, maxScrollX, minOffsetY, maxScrollY;
	/**
	 * Added only to the content's y. Non-zero only in paging mode 1, where it centres the single
	 * visible item.
	 */
	private int offsetBase;
	/**
	 * Fractional snap distance carried between frames, so slow snapping still moves whole pixels.
	 */
	private float pageAccum;

	/**
	 * Usually 0 or negative: scrolling down moves the content up. A reversed ListContainer uses a
	 * positive X range instead.
	 */
	int offsetX = 0, offsetY = 0;
	boolean dragging;
	/**
	 * Set when a touch lands while the content is still coasting; that touch only stops the motion
	 * and is not forwarded to the content.
	 */
	private boolean inertiaStopped;
	
	private float velocityX = 0.0F, velocityY = 0.0F;

    public ScrollPane(int type, short[] values, int state) {
        super(type, values, state);
        reset();
        content = null;
    }
	
    /**
     * Speed drops by 25 per second of frame time and never crosses zero. With 40 ms frames it
     * loses 1.0 per frame, so 0.5 becomes 0.
     */
    private static float decelerate(float velocity) {
        float adjustedVelocity = 25.0F * FrameTimer.getFrameTime() / 1000.0F;
        if (velocity > 0.0F) {
            velocity -= adjustedVelocity;
            if (velocity < 0.0F)
                velocity = 0.0F;
        } else if(velocity < 0.0F) {
            velocity += adjustedVelocity;
            if (velocity > 0.0F) {
                velocity = 0.0F;
            }
        }
        
        return velocity;
    }

    /**
     * Caps a drag delta used as release velocity at ±75 per frame.
     */
    private static float clampVelocity(float velocity) {
        if (velocity > 75F) {
            velocity = 75F;
        } else if (velocity < -75F) {
            velocity = -75F;
        }
        
        return velocity;
    }

    /**
     * Uses columns as the divisor when rows is zero.
     */
    private void computeLimits() {
        // With rows 3 and columns 12, X spans 3 item widths and Y spans 12 / 3 = 4 item heights.
        // With rows 0 and columns 12, X spans 12 widths and Y one height.
        int div = rows > 0 ? rows : columns;
        int dimm = columns / div;
        minOffsetX = 0;
        minOffsetY = 0;
        maxScrollX = div * itemWidth;
        maxScrollY = itemHeight * dimm;
    }
	
    /**
     * Order matters: the grid is filled before the limits are computed, then the offset and
     * velocity are reset so old inertia cannot carry into the new content.
     */
    public final void setContent(int dim, GUILayer grid) {
    	columns = dim;
        content = grid;
        content.fillGrid(columns, rows, itemWidth, itemHeight);
        computeLimits();
        resetOffset();
        velocityY = 0.0F;
        velocityX = 0.0F;
        applyOffset();
    }

    public final void update() {
    	
        if (content != null) {
            // Inertia runs only on an unlocked axis whose content exceeds the view and while no
            // drag is active. Reaching a clamp limit, where the offset stops changing, kills the
            // velocity at once.
            if (!lockX && maxScrollX > viewWidth && !dragging) {
                int offset = offsetX;
                offsetX += velocityX;
                clampOffsetX();
                if (offset == offsetX) {
                    velocityX = 0.0F;
                }
                velocityX = decelerate(velocityX);
            }
            
            if (!lockY && maxScrollY > viewHeight && !dragging) {
                int offset = offsetY;
                offsetY += velocityY;
                clampOffsetY();
                if (offset == offsetY) {
                    velocityY = 0.0F;
                }
                
                velocityY = decelerate(velocityY);
                
                // snap to the nearest page once scrolling has stopped
                if (velocityY == 0.0F && pagingMode == 1) {
                	// Snaps by the distance past the last page boundary. Page size is slot 10, for
                	// example 100 with offsetY −130 gives 30. Under half a page, offsetY rises
                	// toward −100; over half, it falls toward −200. It moves at 100 per second and
                	// never overshoots.
                	short itemCount = getValue(10);
                	int itemPadding = Math.abs(offsetY) % itemCount;
                	
                	if(itemPadding == 0) {
                		pageAccum = 0.0F;
                	} else {
                		pageAccum += 100.0F * FrameTimer.getFrameTime() / 1000F;
                		int v = (int) pageAccum;
                		if(v > 0) {
                			pageAccum -= v;
                			if(v > itemPadding)
                				v = itemPadding;
                			
                			if(itemPadding < itemCount / 2) {
                				offsetY += v;
                			} else if(itemPadding > itemCount / 2) {
                				offsetY -= v;
                			}
                		}
                	}
                }
            }
            
            // The scroll bar and content bounds are updated before the content ticks, so the
            // content's effects and event 2 see this frame's position.
            updateScrollBar();
            applyOffset();
            content.updateEffects();
            content.dispatchEvent(2, 0);
            content.tick();
        }
    }
    
    @Override
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    /** How far the content is scrolled down, and how far it can be. */
    public final int getScrollOffset() { return -offsetY; }
    public final int getMaxScroll() { return maxScrollY - viewHeight; }

    public final void setContentSize(int width, int height) { setItemSize(width, height); }

    public final void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }
    
    /**
     * Centres content point (offsetX, offsetY) in the view. With viewHeight 400, y = 500 gives
     * offsetY 200 − 500 = −300 before clamping.
     */
    public final void setOffset(int offsetX, int offsetY) {
        this.offsetY = -offsetY + viewHeight / 2;
        this.offsetX = -offsetX + viewWidth / 2;
        Log2.debug("soffs " + offsetX + "," + this.offsetX + "," + viewWidth);
        clampOffsetY();
        clampOffsetX();
        updateScrollBar();
        applyOffset();
    }
    
    /**
     * Despite the name, this dispatches hit testing to the content under the pane's clip and
     * always returns false. The previous clip is restored afterwards.
     */
    @Override
    public final boolean contains(float x, float y) {
   	
    	if(!visible || content == null)
    		return false;
    	 
        int clipX = GLLib.getClipX();
        int clipY = GLLib.getClipY();
        int clipW = GLLib.getClipWidth();
        int clipH = GLLib.getClipHeight();
        
        if(clipEnabled)
        	GLLib.setClip((int) (bounds.x + x), (int) (bounds.y + y), getValue(7), getValue(8));
        
        if(!(content.layerType == 125 || content.layerType == 51 || content.layerType == 20))
        	content.contains(x, y);
        else {
        	// For grid layers, items are read as index rowCount * m + n. Items below the screen
        	// end the inner loop, and items wholly above the top are skipped.
        	int columnCount = content.getElementCount();
        	int rowCount = columnCount / columns;
        	
            int i = columns;
            int j = itemHeight;
            
            for(int n = 0; n < rowCount; n++) {
	            for(int m = 0; m < i; m++) {
	                Widget itemElement = content.getElement(rowCount * m + n);
	                
	                //continue to the next column of items since this one is off-screen
	                if(itemElement.bounds.y + offsetY > GLLib.getScreenHeight())
	                	break;
	                
	                if(itemElement.isVisible() && itemElement.bounds.y + offsetY + j > 0.0F)
	                	content.containsWidget(itemElement, x, y);
	            }
            }
        }

        if(clipEnabled)
        	GLLib.setClip(clipX, clipY, clipW, clipH);
        
        return false;
    }
    
    /**
     * Always returns false. Pointer events reach the content only when the pointer is inside the
     * pane and the touch did not just stop a coast.
     */
    public final boolean handlePointer(float pX, float pY) {
    	
    	if(content == null)
    		return false;
    	
        // Clears inertiaStopped once any coast has fully ended, so the next touch is forwarded
        // normally.
        if(velocityX == 0.0F && velocityY == 0.0F)
            inertiaStopped = false;
        // While suspended, any drag is dropped and velocity zeroed on every call.
        if(suspended) {
            dragging = false;
            velocityY = 0.0F;
            velocityX = 0.0F;
        } else if(InputState.isReleased()) {
            dragging = false;
            inertiaStopped = false;
        } else if(Log2.isInRect(InputState.getPointerX(), InputState.getPointerY(), (int) (bounds.x + pX), (int) (bounds.y + pY), (int) (bounds.x + pX + getValue(7)), (int) (bounds.y + pY + getValue(8))))
        {
            // A fresh touch during a coast is marked here, and velocity is zeroed below so the
            // content halts under the finger.
            if(!inertiaStopped && !dragging && (velocityX != 0.0F || velocityY != 0.0F))
                inertiaStopped = true;
            dragging = true;
            velocityY = 0.0F;
            velocityX = 0.0F;
            // Each move shifts the offset by the pointer delta, clamped to the limits. The same
            // delta, capped at ±75, becomes the release velocity that update then coasts.
            if(InputState.isMoving()) {
                if(!lockX) {
                    offsetX += InputState.getDeltaX();
                    clampOffsetX();
                    velocityX = clampVelocity(InputState.getDeltaX());
                }
                if(!lockY) {
                    offsetY += InputState.getDeltaY();
                    clampOffsetY();
                    velocityY = clampVelocity(InputState.getDeltaY());
                }
            }
        } else {
            dragging = false;
        }
        if(!InputState.checkPoint(InputState.getPressX(), InputState.getPressY()))
            content.setFlag32(true);
        
        if(!inertiaStopped &&
        		Log2.isInRect(InputState.getPointerX(),
        				InputState.getPointerY(),
        				(int) (bounds.x + pX),
        				(int) (bounds.y + pY),
        				(int) (bounds.x + pX + getValue(7)),
        				(int) (bounds.y + pY + getValue(8)))) {
            content.handlePointer(pX, pY);
        }
        content.setFlag32(false);
        return false;
    }
    
    /**
     * The content layer is the one whose id is stored in slot 6; the argument becomes the column
     * count.
     */
    public final void setColumns(int page) {
        setContent(page, ScreenManager.getLayer(getValue(6)));
    }

    public final void setViewHeight(int height) {
        viewHeight = height;
        setValueAt(8, height);
    }

    public final void setViewWidth(int width) {
        viewWidth = width;
        setValueAt(7, width);
    }

    public final void setPage(int page) { setColumns(page); }

    public final void scrollToPage(int pageCount) {
        if (pagingMode == 1) {
            short itemCount = getValue(10);
            int pageIndex = maxScrollY / itemCount;
            
            if (pageCount < 0)
                pageCount = 0;
            else
             if (pageCount > pageIndex - 1)
                pageCount = pageIndex - 1;
            offsetY = itemCount * -pageCount;
        }
    }
    
    /**
     * Resets the scroll view's bounding rectangle
     * @param bounds int[4] containing 2 coordinates 
     * left, top of rect is coords 0,1
     * right, bottom of rect coords 2,3
     */
    public final void setViewRect(int[] rect) { setBounds(rect); }

    /**
     * Takes left, top, right and bottom. {10, 20, 310, 420} gives position (10, 20) and view 300 ×
     * 400, stored in slots 2, 3, 7 and 8.
     */
    public final void setBounds(int[] bounds) {
        setValueAt(2, bounds[0]);
        setValueAt(3, bounds[1]);
        setValueAt(7, bounds[2] - bounds[0]);
        setValueAt(8, bounds[3] - bounds[1]);
        this.bounds.x = getValue(2);
        this.bounds.y = getValue(3);
        viewWidth = getValue(7);
        viewHeight = getValue(8);
    }

    /**
     * Gets the width of the scroll pane
     */
    @Override
    public final int getWidth() {
        return getValue(7);
    }

    /**
     * Only maxY is taken from the arguments. The X extent becomes exactly viewWidth, so X cannot
     * scroll. Y is raised to at least viewHeight.
     */
    public final void setScrollRange(int minX, int minY, int maxX, int maxY) {
        minOffsetX = 0;
        maxScrollX = 0;
        minOffsetY = 0;
        maxScrollY = maxY;
        if (maxScrollX < viewWidth)
            maxScrollX = viewWidth;
        if (maxScrollY < viewHeight)
            maxScrollY = viewHeight;
    }
    
    /**
     * Item height becomes a scaled 50 plus val; a single column then recomputes the limits for
     * that height.
     */
    public final void setScrollHeight(float val) {
        itemHeight = (int)(Log2.scale(50) + val);
        setColumns(1);
    }

    /**
     * Gets the scroll item's visibility state
     */
    @Override
    public final boolean isVisible() {
        return visible;
    }

    @Override
    public final void resetOffset() {
        offsetX = minOffsetX;
        offsetY = minOffsetY;
        updateScrollBar();
    }

    public final void setItemCount(int count) { setColumns(count); }
    public final int getRowHeight() { return itemHeight; }
    public final void clampScroll() { clampOffsetY(); clampOffsetX(); }
    public final void updateItems() { applyOffset(); }
    public final void invalidate() { refreshContent(); }

    /**
     * Scrolls so that content point (x, y) sits at the view's top left, within the limits.
     */
    public final void scrollTo(int x, int y) {
        offsetX = -x;
        offsetY = -y;
        clampScroll();
        applyOffset();
        updateScrollBar();
    }

    /**
     * The content's origin is the pane's position plus the scroll offset, plus offsetBase on Y
     * only.
     */
    void applyOffset() {
        if (content != null) {
            content.bounds.x = bounds.x + offsetX;
            content.bounds.y = bounds.y + offsetBase + offsetY;
        }
    }
    
    /**
     * Example: maxScrollY 1000, viewHeight 400 and offsetY −300 give 300 * 100 / 600 = 50. Content
     * that fits the view gives 0.
     */
    public final int getScrollPercent() {
    	int possibleScrollY = maxScrollY - viewHeight;
    	if(possibleScrollY > 0)
    		return Math.abs(offsetY) * 100 / possibleScrollY;
        return 0;
    }
    
    public final int getScrollRange() { return maxScrollY - minOffsetY; }
    
	public ScrollBar scrollBar = null;
	
    /**
     * Passes progress as a percentage: X when Y is locked, Y otherwise. A zero range gives 0
     * instead of dividing by zero.
     */
    void updateScrollBar() {
        if (scrollBar != null) {
            if (lockY) {
            	int totalScroll = maxScrollX - minOffsetX - viewWidth;
            	int currentScroll = offsetX - minOffsetX;
            	scrollBar.setScrollPosition(totalScroll == 0 ? 0 : -currentScroll * 100 / totalScroll);
            } else {
                int totalScroll = maxScrollY - minOffsetY - viewHeight;
                int currentScroll = offsetY - minOffsetY;
                int scrollPosition = totalScroll == 0 ? 0 : -currentScroll * 100 / totalScroll;
                scrollBar.setScrollPosition(scrollPosition);
            }
        }
    }

    /**
     * True only in a paging mode, at rest, not dragging and exactly on a multiple of slot 10.
     */
    public final boolean isOnPage() {
        boolean onPage = false;
        if (pagingMode != 0 && velocityY == 0.0F && dragging != true) {
            short itemCount = getValue(10);
            if(Math.abs(offsetY) % itemCount == 0)
            		onPage = true;
        }
        return onPage;
    }
    
    /**
     * Example: offsetY −200 with slot 10 = 100 gives page 2. While between pages or moving, the
     * result is −1.
     */
    public final int getPageIndex() {
    	int pageIndex;

        if(isOnPage()) {
	        int itemCount = getValue(10);
	        pageIndex = Math.abs(offsetY) / itemCount;
        } else 
        	pageIndex = -1;
        

        return pageIndex;
    }

    /**
     * Keeps offsetY within [viewHeight − maxScrollY, minOffsetY]. With maxScrollY 1000 and
     * viewHeight 400, −700 becomes −600. Content shorter than the view is pinned to the top.
     */
    void clampOffsetY() {
        if (maxScrollY < viewHeight)
            offsetY = minOffsetY;
        else
        if (offsetY > minOffsetY)
            offsetY = minOffsetY;
        else
        if (maxScrollY + offsetY < viewHeight)
            offsetY = viewHeight - maxScrollY;
    }

    void clampOffsetX() {
        // A reversed ListContainer uses the positive range [minOffsetX, maxScrollX − viewWidth];
        // all other content uses the same negative range as Y.
        if (!(content instanceof ListContainer) || !((ListContainer)content).reversed) {
            if (maxScrollX < viewWidth)
                offsetX = minOffsetX;
            else if (offsetX > minOffsetX)
            	offsetX = minOffsetX;
            else if (maxScrollX + offsetX < viewWidth)
            	offsetX = viewWidth - maxScrollX;
        } else if (maxScrollX < viewWidth) {
            offsetX = minOffsetX;
        } else {
            if (offsetX < minOffsetX)
                offsetX = minOffsetX;
            else if (offsetX > maxScrollX - viewWidth)
                offsetX = maxScrollX - viewWidth;
                
                
            Log2.debug("MENUOFFSETX: " + String.valueOf(offsetX));
            Log2.debug("MAXSCROLLX: " + String.valueOf(maxScrollX));
            Log2.debug("MINSCROLLX: " + String.valueOf(minOffsetX));
            Log2.debug("SCROLLWIDTH: " + String.valueOf(viewWidth));
        }
    }
    
    public final int getItemCount() {
        return getValue(10);
    }

    /**
     * Initialize the scroll pane in its initial state
     */
    @Override
    public final void reset() {
        // Reads the whole configuration from value slots, so any slot change needs a reset to take
        // effect.
        super.reset();
        suspended = false;
        offsetX = 0;
        offsetY = 0;
        dragging = false;
        velocityY = 0.0F;
        velocityX = 0.0F;
        itemWidth = getValue(9);
        itemHeight = getValue(10);
        rows = getValue(13);
        lockX = getValue(11) > 0;
        lockY = getValue(12) > 0;
        viewWidth = getValue(7);
        viewHeight = getValue(8);
        bounds.x = getValue(2);
        bounds.y = getValue(3);
        offsetBase = 0;
        pagingMode = getValue(14);
        
        // In paging mode 1 the view shrinks to one item and offsetBase centres it. A 400-high view
        // with 100-high items gives offsetBase 150.
        if(pagingMode == 1) {
            offsetBase = (viewHeight - itemHeight) / 2;
            viewHeight = itemHeight;
        }
        
        computeLimits();
        // The scroll bar is detached on every reset and must be assigned again afterwards.
        scrollBar = null;
        visible = true;
        inertiaStopped = false;
        clipEnabled = true;
    }
    
    @Override
    public final void refreshContent() {
        if (content != null) {
        	content.refreshContent();
        }
    }
}
