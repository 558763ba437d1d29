package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweenable;

/**
 * A Widget represents a single entity in the user interface.
 * It is a bounding rectangle that encloses a UI element or control.
 */
public abstract class Widget implements Tweenable {
	
    /**
     * The widget's bounding geometry. 
     */
	public Position bounds = null;
	
	/**
	 * Creates the widget with new bounds.
	 */
    public Widget() {
        // Every widget starts with its own bounds object, so subclasses may write into bounds
        // immediately.
        bounds = new Position();
    }

    /**
     * Handles this widget at the given offset.
     * @param xPos
     * @param yPos
     */
    public abstract boolean contains(float xPos, float yPos);

    public abstract void reset();

    /**
     * Sets this widget's focus state
     * @param focused
     */
    public abstract Widget setFocusable(boolean focused);

    public final Widget duplicate(boolean focused) { return setFocusable(focused); }

    public abstract void setVisible(boolean visible);

    public abstract boolean isVisible();
    
    public abstract void resetOffset();

    /**
     * Event associated with tweenable object
     */
    @Override
    public void onTweenFinished(Tween tween) {}
    
    /**
     * Only animated sprites animate; every other widget answers false.
     */
    public boolean isAnimating() { return false; }

    /**
     * Sets the shown text; widgets that show no text ignore it (TextLabel and Button2 override it).
     */
    public void setText(String text) {}

    /**
     * No-op by default; containers override it to pass the refresh down to their children.
     */
    public void refreshContent() {}
}
