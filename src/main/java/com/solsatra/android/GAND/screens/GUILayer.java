/*
 * Holds an array of child widgets built from short-array descriptors and manages their lifecycle.
 * Activation sets the active flag, cascades into nested layers, resets children and dispatches
 * numeric event codes to overridable hooks such as onEnter and onHide. Pointer input scans
 * children from last to first, routes it to buttons, sliders, scroll panes and nested layers, then
 * dispatches press, move and release codes with the index of the element hit. Layout helpers grow
 * or shrink the element array and clone the first elements into a grid. Copies are made through
 * setFocusable, which calls the copy constructor and so clones each child recursively.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.gllib.GLLib;
import com.solsatra.net.OnlineUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public class GUILayer extends Widget
{

	public GUILayer()
	{
		// An empty descriptor array gives a layer with layer type -1, no elements and a size of
		// zero.
		init(this, -1, new short[0][]);
	}

	public GUILayer(int p_layerType, short[][] p_elementsDesc)
	{
		init(this, p_layerType, p_elementsDesc);
	}

	public GUILayer(int p_layerType)
	{
		// Copies the layer registered for this type with ensureCapacity true, so the copy starts
		// at the template's saved position and is reset after its children are cloned.
		this(ScreenManager.getLayer(p_layerType), true);
	}

	/**
	 * With ensureCapacity true, both the bounds and the saved position come from the template's
	 * saved position; otherwise both come from its current bounds, including any offset applied to
	 * it. Each child is cloned through setFocusable with the same flag, and nested layers recurse
	 * back into this constructor.
	 */
	protected GUILayer(final GUILayer template, final boolean ensureCapacity)
	{
		Log2.trace();
		layerType = template.layerType;
		active = false;
		hoveredIndex = -1;
		activated = false;
		flags = 0;
		pendingFlag = false;
		width = 0;
		height = 0;
		if (ensureCapacity)
		{
			bounds.set(template.savedState);
			savedState.set(template.savedState);
		}
		else
		{
			bounds.set(template.bounds);
			savedState.set(template.bounds);
		}
		// reset() later trims the array back to this count, so it has to match the template's
		// array length.
		elementCount = template.elements.length;
		elements = new Widget[elementCount];
		for (int i = 0; i < elements.length; ++i)
		{
			elements[i] = template.elements[i].setFocusable(ensureCapacity);
		}
		// Width and height stay zero when no child is an ImageWidget.
		findSizeFromHeader();
		if (ensureCapacity)
		{
			// reset reads every slot below elementCount, so it can only run after all the children
			// have been cloned.
			reset();
		}
	}

	/**
	 * Builds each element from its descriptor row, where column 0 selects the kind passed to
	 * GuiElement.create. A row of kind 407 stores its column 6 as trackedId. That id is passed to
	 * that row's element and to every later row, so the order of the rows matters.
	 */
	private static void init(final GUILayer target, final int layerType, final short[][] elementsDesc)
	{
		target.layerType = layerType;
		target.active = false;
		target.hoveredIndex = -1;
		target.activated = false;
		target.flags = 0;
		target.pendingFlag = false;
		target.elementCount = elementsDesc.length;
		target.elements = new GuiElement[target.elementCount];
		target.firstIndex = 0;
		target.secondIndex = 0;
		for (int i = 0; i < target.elements.length; ++i)
		{
			if (elementsDesc[i][0] == 407)
			{
				target.trackedId = elementsDesc[i][6];
			}
			target.elements[i] = GuiElement.create(elementsDesc[i][0], elementsDesc[i], target.layerType, true, target.trackedId);
		}
		target.findSizeFromHeader();
		target.timer = 0L;
	}

	/**
	 * Acts only when the requested state differs from active; a repeated call only logs. Trace for
	 * a hide with p_dontDispatchEvent true: the condition at 108 is false, so active stays true,
	 * no hide hook runs and no cascade happens. Only the flags are cleared and state event 16 is
	 * sent. A hide with p_dontDispatchEvent false clears active, cascades to the nested layers and
	 * dispatches event 1.
	 */
	private void activate(final boolean p_active, final boolean p_dontDispatchEvent, final int p_stategy)
	{
		if (p_active == active)
		{
			if (p_active)
				Log2.log("ERROR:: GUILayer.activate() - The layer is already active " + this);
			else
				Log2.log("ERROR:: GUILayer.activate() - The layer is already unactive " + this);
		}
		else
		{
			flags = 0;
			if (p_active || !p_active && !p_dontDispatchEvent)
			{
				active = p_active;
				for (int i = 0; i < elements.length; i++)
					if (elements[i] instanceof GUILayer)
						((GUILayer)elements[i]).activateLayer(p_active);

			}
			if (p_active)
			{
				// The reset happens before onEnter, so the hook sees the children and the position
				// already restored.
				reset();
				activated = true;
				dispatchEvent(0, 0);
			} else
			if (!p_active && !p_dontDispatchEvent)
			{
				activated = false;
				dispatchEvent(1, 0);
			}
			if (p_dontDispatchEvent && active)
				if (p_active)
					dispatchEvent(6, 0);
				else
					dispatchEvent(7, 0);
			if (p_active && !active)
				activated = false;
			// Sent on every actual state change, 15 for activation and 16 for deactivation,
			// including a hide that leaves active set.
			DialogManager.getInstance().sendStateEvent(p_active ? 15 : 16, null);
		}
	}

	/**
	 * Runs on event 1, so hiding a layer releases the emitters of its direct children; nested
	 * layers release theirs when the cascade in activate hides them.
	 */
	private void stopEmitters()
	{
		for (int count = elements.length, i = 0; i < count; i++)
		{
			final Widget element = elements[i];
			if (element instanceof GuiEmitterWidget)
				((GuiEmitterWidget)element).releaseEmitter();
		}
		
	}

	/**
	 * Runs on event 0 after onEnter. Until initBannerLayers has filled nonBannerLayers the list is
	 * empty, so only the friend-list check can hide the banner.
	 */
	private void closeAdBannerIfNeeded()
	{
		Log2.log("GUILayerCloseAdBannerIfNeeded() : Checking if layer " + getClass().getName() + " should close any shown banner");
		if (!OnlineUtils.isEmpty(GUILayer.nonBannerLayers) &&  GUILayer.nonBannerLayers.contains(this))
		{
			Log2.log("GUILayerCloseAdBannerIfNeeded() : The layer " + getClass().getName() + " is in the NON Banner layer list. Calling DMKOnline.hideGLAdsBanner()");
			DmkOnline.hideGLAdsBanner();
		}
		if (this == FriendListContainer.getInstance())
		{
			final FriendListContainer friendList = FriendListContainer.getInstance();
			// The banner is hidden only on the friend tab, and only when the friend count or the
			// mail count is above zero.
			if ((friendList.isFriendTab() && FriendListContainer.getFriendCount() > 0) || (friendList.isFriendTab() && FriendListContainer.getMailCount() > 0))
				DmkOnline.hideGLAdsBanner();
		}
		
	}

	private boolean isFlag32Set()
	{
		return Log2.hasFlag(flags, 32);
	}

	public final void setElement(final Widget p_element, final int p_elementIdx)
	{
		elements[p_elementIdx] = p_element;
	}

	@Override
	public void onTweenFinished(Tween p_tween)
	{
	}

	public boolean onKeyEvent(int p_key, int... p_args)
	{
		return false;
	}

	/**
	 * Takes a snapshot of GLLib's clip rectangle before the widget is asked, and restores it only
	 * when the widget's contains returns true; this method returns false in every case.
	 */
	public boolean containsWidget(final Widget widget, final float p_offsetX, final float p_offsetY)
	{
		final int x = GLLib.getClipX();
		final int y = GLLib.getClipY();
		final int w = GLLib.getClipWidth();
		final int h = GLLib.getClipHeight();
		boolean flag = false;
		flag |= widget.contains(bounds.x + p_offsetX, bounds.y + p_offsetY);
		if (flag)
			GLLib.setClip(x, y, w, h);
		return false;
	}

	/**
	 * Updates the ScrollPane children from the last index to the first.
	 */
	public void tick()
	{
		for ( int i = elements.length - 1; i >= 0; i--)
		{
			final Widget element = elements[i];
			if ( element instanceof ScrollPane )
				((ScrollPane)element).update();
		}
		
	}
	
	@Override
	public Widget setFocusable(boolean ensureCapacity)
	{
		return new GUILayer(this, ensureCapacity);
	}

	/**
	 * Showing or hiding a layer through the Widget interface uses the full activation path,
	 * including event dispatch.
	 */
	@Override
	public void setVisible(boolean p_visible)
	{
		activate(p_visible, false, 0);
	}

	public final void activateLayer(boolean p_active)
	{
		activate(p_active, false, 0);
	}

	public final void setFlag16(boolean p_isSet)
	{
		if (p_isSet)
			flags = Log2.setFlag(flags, 16);
		else
			flags = Log2.clearFlag(flags, 16);
	}

	public final void clearFlag1(boolean p_isSet)
	{
		flags = Log2.clearFlag(flags, 1);
	}

	public final void setFlag2(boolean p_isSet)
	{
		if (p_isSet)
			flags = Log2.setFlag(flags, 2);
		else
			flags = Log2.clearFlag(flags, 2);
	}

	/**
	 * Passing p_isSet true while hiding keeps the layer active and skips onHide; see activate.
	 */
	public final void setActiveWithFlag(boolean p_active, boolean p_isSet)
	{
		activate(p_active, p_isSet, 0);
	}

	public final void setFlag32(boolean p_isSet)
	{
		if (p_isSet)
			flags = Log2.setFlag(flags, 32);
		else
			flags = Log2.clearFlag(flags, 32);
	}

	public final void setFlag64(boolean p_isSet)
	{
		if (p_isSet)
			flags = Log2.setFlag(flags, 64);
		else
			flags = Log2.clearFlag(flags, 64);
	}

	public final void setFlag128(boolean p_isSet)
	{
		flags = Log2.setFlag(flags, 128);
	}

	/**
	 * Sets active alone: no cascade, no reset, no events and no flag clearing.
	 */
	public final void setActiveRaw(boolean p_active)
	{
		active = p_active;
	}

	/**
	 * Other modules reuse these codes: handlePointer sends 10 on press (onCommandExtra with the
	 * index hit), 11 on move (onResume), 5 on release (onCommand), and 12 or 14 for presses or
	 * releases outside the header. Codes with no case, such as 6 to 9, reach no hook.
	 */
	public final void dispatchEvent(int p_event, int p_data)
	{
		switch (p_event)
		{
		case 0:
			onEnter();
			closeAdBannerIfNeeded();
			break;
		case 1:
			onHide();
			setFlag64(false);
			stopEmitters();
			break;
		case 2:
			onShow();
			break;
		case 3:
			onPause();
			break;
		case 4:
			onExit();
			break;
		case 5:
			onCommand(p_data);
			break;
		case 10:
			onCommandExtra(p_data);
			break;
		case 11:
			onResume();
			break;
		case 12:
			onRefresh();
			break;
		case 13:
			refreshContent();
			break;
		case 14:
			onDispose();
			break;
		}
		
	}

	/**
	 * Asks each visible child with the layer position added to the offset. It saves the clip
	 * rectangle first and restores it when any child reports true. Layer type 1 returns false
	 * while hudHidden is set, or while hudLocked is set with hudLockStep above 4.
	 */
	@Override
	public boolean contains(float p_X, float p_Y)
	{
		int x = GLLib.getClipX();
		int y = GLLib.getClipY();
		int w = GLLib.getClipWidth();
		int h = GLLib.getClipHeight();
		if (Log2.hudLocked && Log2.hudLockStep > 4 && layerType == 1)
			return false;
		if (layerType == 31)
			Log2.specialLayerDrawn = true;
		if (Log2.hudHidden && layerType == 1)
			return false;
		boolean isVisible = false;
		for (int i = 0; i < elements.length; i++)
		{
			if (!elements[i].isVisible())
				continue;
			// This test does not depend on the child, so once bounds.x + p_X passes the screen
			// width, no child is processed at all.
			if (bounds.x + p_X > GLLib.getScreenWidth())
				break;
			// clip rects, elements within the vertical range and tall labels are processed
			if ((elements[i] instanceof ClipRectElement)
					|| (!(elements[i].bounds.y + bounds.y + p_Y < -GLLib.getScreenHeight()) && !(elements[i].bounds.y + bounds.y + p_Y > GLLib.getScreenHeight() * 2))
					|| ((elements[i] instanceof TextLabel) && (((TextLabel)elements[i]).getHeight() > GLLib.getScreenHeight() / 2)))
				isVisible |= elements[i].contains(bounds.x + p_X, bounds.y + p_Y);
		}
		if (isVisible)
		{
			GLLib.setClip(x, y, w, h);
		}
		return false;
	}

	/**
	 * Scans from the last child to the first and stops at the first hit, so later elements win
	 * over earlier ones. Returns true when a child was hit, when a nested layer handled the input,
	 * or when a disabled button was hovered.
	 */
	public boolean handlePointer(float p_pointerX, float p_pointerY)
	{
		final int len = elements.length;
		ImageWidget header = null;
		int activeElement = -1;
		if (InputState.hasEvent(InputState.EVENT_PRESS | InputState.EVENT_MOVE | InputState.EVENT_RELEASE))
		{
			for (int i = len - 1; i >= 0 && activeElement == -1; --i)
			{
				// On the world map, a press below the top half of quick HUD component 11 is left
				// alone. Example: component y 700 and height 100 give a threshold of 650, so a
				// press at 660 returns false.
				if ((this == WorldMap.getInstance()) && InputState.getPressY() > QuickHud.getInstance().getComponent(11).bounds.y - QuickHud.getInstance().getComponent(11).getHeight() * 0.5f)
					return false;
				final Widget w = elements[i];
				if (w instanceof Button2)
				{
					final Button2 btn = (Button2)w;
					if (btn.updateHover(bounds.x + p_pointerX, bounds.y + p_pointerY))
					{
						// A hovered disabled button swallows the input: it clears the hover of the
						// active button, or releases it with null when there is none, and returns
						// before any event is dispatched.
						if (!btn.isEnabled())
						{
							if (Button2.getActiveButton() != null)
								Button2.getActiveButton().setHovered(false);
							else
								Button2.releaseActive(null);
							return true;
						}
						activeElement = i;
					}
				} else if (w instanceof Slider)
				{
					if (((Slider)w).dragTo(bounds.x + p_pointerX, bounds.y + p_pointerY))
						activeElement = i;
				} else if (w instanceof ScrollBar)
				{
					// scroll bars take no pointer input here
				} else if (w instanceof ScrollPane)
				{
					final ScrollPane pane = (ScrollPane)w;
					// While flag 32 is set, a release is withheld from the pane, and the pane can
					// never become the element that was hit.
					if (!isFlag32Set() || !InputState.hasEvent(InputState.EVENT_RELEASE))
					{
						pane.handlePointer(bounds.x + p_pointerX, bounds.y + p_pointerY);
						continue;
					}
				}
				else if (w instanceof ImageWidget)
				{
					// When nothing is hit every child is visited, so header ends as the
					// ImageWidget with the lowest index.
					header = (ImageWidget)w;
				}
				else if (w instanceof GUILayer)
				{
					if (((GUILayer)w).handlePointer(bounds.x + p_pointerX, bounds.y + p_pointerY)) 
						return true;
				}
			}
			if (InputState.hasEvent(InputState.EVENT_PRESS))
				dispatchEvent(10, activeElement);
			if (InputState.hasEvent(InputState.EVENT_MOVE))
				dispatchEvent(11, activeElement);
			// Flag 32 suppresses both the release command and the city click notification.
			if (InputState.hasEvent(InputState.EVENT_RELEASE) && !isFlag32Set())
			{
				dispatchEvent(5, activeElement);
				if (activeElement != -1)
				{
					if (CityManager.getCurrentCity() != null)
					{
						if (CityManager.getCityState() != null)
						{
							CityManager.getCityState().onUiClick();
						}
					}
				}
			}
			if (activeElement != -1)
				InputState.consumeEvent();
		}
		// This also runs when there is no pointer event; activeElement is then -1, so a frame
		// without input sets hoveredIndex back to -1.
		if (hoveredIndex != activeElement)
		{
			dispatchEvent(9, hoveredIndex);
			dispatchEvent(8, activeElement);
			hoveredIndex = activeElement;
		}
		// The header test only happens when no child was hit during this call.
		if (activeElement == -1 && header != null)
		{
			if (InputState.hasEvent(InputState.EVENT_PRESS) && !header.containsPoint(InputState.getPointerX(), InputState.getPointerY()))
				dispatchEvent(12, -1);
			if (InputState.hasEvent(InputState.EVENT_RELEASE) && !header.containsPoint(InputState.getPointerX(), InputState.getPointerY()))
				dispatchEvent(14, -1);
		}
		
		return activeElement != -1;
	}

	public GUILayer getLayer(int p_elementIdx)
	{
		Log2.trace();
		return (GUILayer) elements[p_elementIdx];
	}

	public final Widget getElement(int p_elementIdx)
	{
		return elements[p_elementIdx];
	}

	public final Button2 getComponent(int p_elementIdx)
	{
		Log2.trace();
		return (Button2) elements[p_elementIdx];
	}

	public final AnimatedSprite getSprite(int p_elementIdx)
	{
		Log2.trace();
		return (AnimatedSprite) elements[p_elementIdx];
	}

	public final Slider getSlider(int p_elementIdx)
	{
		Log2.trace();
		return (Slider) elements[p_elementIdx];
	}

	public final FacebookAvatar getFacebookAvatar(int p_elementIdx)
	{
		Log2.trace();
		return (FacebookAvatar) elements[p_elementIdx];
	}

	public final TextLabel getLabel(int p_elementIdx)
	{
		Log2.trace();
		return (TextLabel) elements[p_elementIdx];
	}

	public final ProgressBar2 getProgressBar(int p_elementIdx)
	{
		Log2.trace();
		return (ProgressBar2) elements[p_elementIdx];
	}

	public final ScrollPane getScrollPane(int p_elementIdx)
	{
		Log2.trace();
		return (ScrollPane) elements[p_elementIdx];
	}

	public final ScrollBar getScrollBar(int p_elementIdx)
	{
		Log2.trace();
		return (ScrollBar) elements[p_elementIdx];
	}

	/**
	 * Reads index 2 whatever the argument is.
	 */
	public final ScrollPane getScrollPaneAt2(int p_elementIdx)
	{
		Log2.trace();
		return (ScrollPane) elements[2];
	}

	public final BlendSprite getBlendSprite(int p_elementIdx)
	{
		Log2.trace();
		return (BlendSprite) elements[p_elementIdx];
	}

	public final ClipRectElement getClipRect(int p_elementIdx)
	{
		Log2.trace();
		return (ClipRectElement) elements[p_elementIdx];
	}

	public final HitBox getHitBox(int p_idx)
	{
		Log2.trace();
		return (HitBox) elements[p_idx];
	}

	public final GuiEmitterWidget getEmitter(int p_idx)
	{
		Log2.trace();
		return (GuiEmitterWidget) elements[p_idx];
	}

	public final ImageWidget getImage(int p_elementIdx)
	{
		Log2.trace();
		return (ImageWidget) elements[p_elementIdx];
	}

	public final AnimatedSprite getAnimatedSprite(int p_elementIdx) { return getSprite(p_elementIdx); }
	public final AnimatedSprite getGuiElement(int p_elementIdx) { return getSprite(p_elementIdx); }
	public final AnimatedSprite getComponentSprite(int p_elementIdx) { return getSprite(p_elementIdx); }
	public final TextLabel getTextLabel(int p_elementIdx) { return getLabel(p_elementIdx); }
	public final TextLabel getTextElement(int p_elementIdx) { return getLabel(p_elementIdx); }
	public final TextLabel getText(int p_elementIdx) { return getLabel(p_elementIdx); }
	public final TextLabel getComponentLabel(int p_elementIdx) { return getLabel(p_elementIdx); }
	public final Button2 getButton(int p_elementIdx) { return getComponent(p_elementIdx); }
	public final Widget getWidget(int p_elementIdx) { return getElement(p_elementIdx); }
	public final FacebookAvatar getAvatar(int p_elementIdx) { return getFacebookAvatar(p_elementIdx); }
	public final Widget getChild(int p_elementIdx) { return getElement(p_elementIdx); }
	public final AnimatedSprite getRowElement(int p_elementIdx) { return getSprite(p_elementIdx); }
	public final TextLabel getTextBox(int p_elementIdx) { return getLabel(p_elementIdx); }
	public final Button2 getControl(int p_elementIdx) { return getComponent(p_elementIdx); }
	public final ScrollPane getScroll(int p_elementIdx) { return getScrollPane(p_elementIdx); }
	public final HitBox getArea(int p_elementIdx) { return getHitBox(p_elementIdx); }
	public final HitBox getContainer(int p_elementIdx) { return getHitBox(p_elementIdx); }
	public final GuiEmitterWidget getEffect(int p_elementIdx) { return getEmitter(p_elementIdx); }
	public final ProgressBar2 getGauge(int p_elementIdx) { return getProgressBar(p_elementIdx); }
	public final Button2 getRowButton(int rows, int cols, int stride) { return getItemAt(rows, cols, stride); }
	public final void setActive(boolean p_active) { activateLayer(p_active); }
	public void activate(boolean p_active) { activateLayer(p_active); }
	public final void bringToFront() { ScreenManager.moveToTop(this); }
	public final void openLayer() { activateLayer(true); }
	public final void closeLayer() { activateLayer(false); }
	public final GuiElement getPanel(int p_elementIdx) { return (GuiElement) elements[p_elementIdx]; }
	public final GuiElement getGroup(int p_elementIdx) { return (GuiElement) elements[p_elementIdx]; }
	public final GuiElement getFrame(int p_elementIdx) { return (GuiElement) elements[p_elementIdx]; }
	public final GuiElement getIcon(int p_elementIdx) { return (GuiElement) elements[p_elementIdx]; }
	public final GuiElement getAnimation(int p_elementIdx) { return (GuiElement) elements[p_elementIdx]; }
	public final GuiElement getRegion(int p_elementIdx) { return (GuiElement) elements[p_elementIdx]; }
	public final GuiElement getRectOnGui(int p_elementIdx) { return (GuiElement) elements[p_elementIdx]; }
	public final ImageWidget getView(int p_elementIdx) { return (ImageWidget) elements[p_elementIdx]; }
	public final ScrollPane findScrollPane(int p_elementIdx) { return getScrollPane(p_elementIdx); }
	public final int getChildCount() { return getElementCount(); }

	/**
	 * Shrinking keeps the array and hides the slots from p_newSize up; for example, with four
	 * elements, ensureCapacity(2) hides indices 2 and 3 and the length stays 4. Growing copies
	 * into a larger array whose new slots stay null until they are filled, for example by
	 * fillGrid.
	 */
	public final void ensureCapacity(int p_newSize)
	{
		if (p_newSize <= elements.length)
		{
			for (int i = p_newSize; i < elements.length; i++)
				elements[i].setVisible(false);
			Log2.trace();
		}
		else
		{
			Widget newElements[] = new Widget[p_newSize];
			for (int i = 0; i < elements.length; i++)
				newElements[i] = elements[i];
			elements = newElements;
		}
	}

	public final void dispatchState(int p_event)
	{
		dispatchEvent(p_event, 0);
	}

	public void onCommand(int p_command)
	{
	}

	public void onCommandExtra(int p_command)
	{
	}

	public void onEnter()
	{
	}

	public void onExit()
	{
	}

	public void onPause()
	{
	}

	public void onHide()
	{
	}

	public void onShow()
	{
	}

	public void onResume()
	{
	}

	public void onRefresh()
	{
	}

	public int getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}

	public void onDispose()
	{
	}

	/**
	 * Treats the first elementCount entries as a template row and makes p_elementCount rows in
	 * total, with copy y of element x at index y*initSize + x. Slots that already exist are reset
	 * rather than cloned again. Example with p_cols 0: initSize 3, p_elementCount 4 and width 100
	 * put copy 2 at indices 6 to 8, each shifted 200 to the right of its template, with the same
	 * y.
	 */
	public final void fillGrid(int p_elementCount, int p_cols, int p_elementSizeX, int p_elementSizeY)
	{
		int initSize = elementCount;
		// A p_elementCount of 0 shrinks the capacity to zero, which hides every element and
		// creates no copies.
		ensureCapacity(elementCount * p_elementCount);
		for (int y = 1; y < p_elementCount; y++)
		{
			for (int x = 0; x < initSize; x++)
			{
				int elementIdx = y * initSize + x;
				if (elements[elementIdx] == null)
					elements[elementIdx] = elements[x].setFocusable(true);
				else
					elements[elementIdx].reset();
				float offsetX = elements[x].bounds.x;
				float offsetY = elements[x].bounds.y;
				int _y;
				int _x;
				if (p_cols > 0)
				{
					// Log2.divide and Log2.modulo of the copy number by p_cols pick the grid row
					// and column.
					_y = Log2.divide(y, p_cols);
					_x = Log2.modulo(y, p_cols);
				}
				else
				{
					_y = 0;
					_x = y;
				}
				float posSet = _x * p_elementSizeX + offsetX;
				float posPage = _y * p_elementSizeY + offsetY;
				elements[elementIdx].bounds.x = posSet;
				elements[elementIdx].bounds.y = posPage;
			}
		}
	}

	@Override
	public boolean isVisible()
	{
		return active;
	}

	@Override
	public void resetOffset()
	{
		bounds.set(savedState);
	}

	/**
	 * Advances visible animated sprites by the frame delta and steps visible emitters; hidden
	 * children are left frozen.
	 */
	public final void updateEffects()
	{
		for (int i = 0; i < elements.length; i++)
		{
			final Widget element = elements[i];
			if (element instanceof AnimatedSprite && element.isVisible())
			{
				((AnimatedSprite)element).advanceFrame(FrameTimer.getDelta());
			}
			else if (element instanceof GuiEmitterWidget && element.isVisible())
			{
				FrameTimer.getDelta();
				((GuiEmitterWidget)element).stepEmitter();
			}
		}
	}

	/**
	 * The size comes from the first ImageWidget child and stays as it was when there is none.
	 */
	public final void findSizeFromHeader()
	{
		for (int i = 0; i < elements.length; i++)
		{
			if (elements[i] instanceof ImageWidget)
			{
				final ImageWidget header = (ImageWidget) elements[i];
				width = header.getWidth();
				height = header.height;
				break;
			}
		}
	}

	/**
	 * Recurses into nested layers and into the content of scroll panes, and marks those panes
	 * suspended; panes with null content are left as they are.
	 */
	public final void disableButtons()
	{
		for (int i = 0; i < elements.length; i++)
		{
			Widget element = elements[i];
			if (element instanceof Button2)
			{
				((Button2) element).setEnabled(false);
			}
			else if (element instanceof ScrollPane)
			{
				ScrollPane scrollPane = (ScrollPane) element;
				if (scrollPane.content != null)
				{
					scrollPane.suspended = true;
					scrollPane.content.disableButtons();
				}
			}
			else if (element instanceof GUILayer)
			{
				((GUILayer) element).disableButtons();
			}
		}
	}

	/**
	 * Mirrors disableButtons: it re-enables buttons, clears suspended on panes with content and
	 * recurses into nested layers.
	 */
	public final void enableButtons()
	{
		for (int i = 0; i < elements.length; i++)
		{
			Widget element = elements[i];
			if (element instanceof Button2)
			{
				((Button2) element).setEnabled(true);
			}
			else if (element instanceof ScrollPane)
			{
				ScrollPane scrollPane = (ScrollPane) element;
				if (scrollPane.content != null)
				{
					scrollPane.suspended = false;
					scrollPane.content.enableButtons();
				}
			}
			else if (element instanceof GUILayer)
			{
				((GUILayer) element).enableButtons();
			}
		}
	}

	public final long getTimer()
	{
		return timer;
	}

	/**
	 * Children refresh first, then the texts are resolved again; GameMenuScreen uses refreshAll
	 * instead of refreshTexts.
	 */
	@Override
	public void refreshContent()
	{
		for (int i = 0; i < elements.length; i++)
			elements[i].refreshContent();
		if (!(this instanceof GameMenuScreen))
		{
			refreshTexts();
		}
		else
		{
			((GameMenuScreen)this).refreshAll();
		}
	}

	/**
	 * A key or string id of -1 means none was stored, so text set directly on that element is left
	 * untouched.
	 */
	public void refreshTexts()
	{
		for (Widget element : elements)
		{
			if (element instanceof Button2)
			{
				final int key = ((Button2)element).getTextKey();
				if (key != -1)
				{
					((Button2)element).setTextId(key);
				}
			}
			else if (element instanceof TextLabel)
			{
				final int stringId = ((TextLabel)element).getStringId();
				if (stringId != -1)
				{
					((TextLabel)element).setTextOnly(StringTable.getString(stringId));
				}
			}
		}
	}

	public final int getElementCount()
	{
		return elements.length;
	}

	public final boolean isFlag16Clear()
	{
		return !Log2.hasFlag(flags, 16);
	}

	public final boolean isFlag2Set()
	{
		return Log2.hasFlag(flags, 2);
	}

	public final boolean isActive()
	{
		return active;
	}

	/**
	 * Trims the array back to elementCount, which drops any slots added by ensureCapacity or
	 * fillGrid. It then resets each remaining child, restores the saved position and clears the
	 * flags. An array shrunk by ensureCapacity keeps its length, so every index below elementCount
	 * still exists.
	 */
	@Override
	public void reset()
	{
		Widget newElements[] = new Widget[elementCount];
		for (int i = 0; i < newElements.length; i++)
		{
			newElements[i] = elements[i];
			elements[i].reset();
		}
		elements = newElements;
		resetOffset();
		flags = 0;
	}
	
	/**
	 * The index is cols*33 + rows and the third argument is not read; for example, rows 2 and cols
	 * 1 give index 35. Returns null when the index is out of range or the element is not a
	 * Button2.
	 */
	public final Button2 getItemAt(int rows, int cols, int dont_know_what)
	{
		int index = cols*33 + rows;
		if (index >= 0 && index < elements.length)
			if (elements[index] instanceof Button2)
				return (Button2)this.elements[index];
		return null;
	}

	/**
	 * Index of the child hit during the last handlePointer call, or -1 when none was hit.
	 */
	private int hoveredIndex = -1;
	/**
	 * Can be longer than elementCount after ensureCapacity or fillGrid, until reset trims it.
	 */
	protected Widget[] elements;
	public int layerType;
	private int firstIndex;
	public boolean active;
	private int secondIndex;
	private int elementCount;
	/**
	 * A bit set read and written through Log2; activate and reset clear it to zero.
	 */
	int flags;
	private int width;
	private int height;
	private int trackedId = -1;
	
	public static List<GUILayer> nonBannerLayers;
	boolean activated;
	
	public boolean dirty = false;
	
	/**
	 * Resting position restored by resetOffset; bounds can drift from it through offsets.
	 */
	private Position savedState = new Position();
	long timer;
	boolean pendingFlag;
	
	static
	{
		GUILayer.nonBannerLayers = new ArrayList<GUILayer>();
	}
	
	/**
	 * Replaces the list with a fixed-size Arrays.asList view of five screen instances, so adding
	 * to or removing from it afterwards throws UnsupportedOperationException.
	 */
	public static void initBannerLayers()
	{
		GUILayer.nonBannerLayers = Arrays.asList(ItemInfoScreen.getInstance(), CharUnlockScreen.getInstance(), ItemListScreen2.getInstance(), StarterPack.getInstance(), ProgressSaver.getInstance());
	}

}
