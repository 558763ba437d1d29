/*
 * Builds a scrollable grid of language entries, lets the player pick one and then restarts the
 * title flow in that language. onEnter flows one entry for each available language into centered
 * rows, sizes the scroll pane and marks the current language. Command 6 applies the entry whose
 * checkmark is visible. onHide applies the language again if it differs from the one active on
 * entry.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.StateLanguageSelection;
import com.solsatra.android.GAND.state.StateTitle;
import com.solsatra.android.GAND.engine.Position;

import com.solsatra.android.GAND.balance.StringTable;
public final class ItemListScreen2 extends GUILayer
{
	/**
	 * Holds thirteen pairs of (graphic id, language id), indexed as 2i and 2i+1.
	 */
	private static final int[] ITEM_LAYOUT =
	{
		0,
		0,
		1,
		2,
		2,
		1,
		3,
		4,
		4,
		3,
		5,
		5,
		6,
		11,
		7,
		10,
		8,
		16,
		9,
		15,
		11,
		12,
		12,
		20,
		10,
		17
	};
	/**
	 * Stores the language active when the screen opened, or -1 if none was set. onHide compares
	 * against it.
	 */
	private int savedIndex = -1;
	private Group itemList = null;

	public ItemListScreen2(int nFlags1, short[][] tilesets)
	{
		super(nFlags1, tilesets);
	}

	public static ItemListScreen2 getInstance()
	{
		return (ItemListScreen2) ScreenManager.getLayer(116);
	}

	@Override
	public final boolean onKeyEvent(int nKey, int... parameters)
	{
		boolean isHandled = true;

		if (nKey == -1)
		{
			if (!DialogManager.getInstance().isCurrentState(StateLanguageSelection.getInstance()))
			{
				onCommand(3);
			}

			else
			{
				ScreenManager.registerLayer(128);
				ScreenManager.showLayer(128);
			}
		}

		else
		{
			// Apart from back, only key 3 is reported as handled, and only outside the language
			// selection state.
			if (nKey != 3 || DialogManager.getInstance().isCurrentState(StateLanguageSelection.getInstance()))
			{
				isHandled = false;
			}

		}

		return isHandled;
	}

	@Override
	public final void onCommand(int cmdId)
	{
		switch (cmdId)
		{
			case 3:
				Analytics.trackEvent(28);
				activateLayer(false);
				Browser.openPage("Game_Options");
				break;

			case 6:
				Analytics.trackEvent(31);
				ScreenManager.suspendLayer(9);
				int nSelectedLang = -1;

				// Takes the first entry whose element 3 is visible. When none is visible, -1 is
				// passed to setLanguage.
				for (int i = 0; i < itemList.children.size(); ++i)
				{
					LanguageScreen screen = (LanguageScreen) itemList.getLayer(i);
					Widget checkmark = screen.getElement(3);

					if (checkmark.isVisible())
					{
						nSelectedLang = screen.languageId;

						break;
					}

				}

				StringTable.setLanguage(nSelectedLang);
				StringTable.applyLanguage(true);
				RmsManager.saveMask(1);
				DialogManager.getInstance().switchStateThroughLoading(StateTitle.getInstance(), 3, "Loading...");
				break;
			default:
				break;
		}
	}

	@Override
	public final void onEnter()
	{
		setFlag2(true);
		ScrollPane scroller = getScrollPane(4);
		short width = scroller.getValue(7);
		itemList = new Group(width);

		for (int i = 0; i < 0x0D; ++i)
		{
			int nIndex = ITEM_LAYOUT[(i << 1) + 1];

			if (StringTable.isLanguageAvailable(nIndex))
			{
				LanguageScreen screen = (LanguageScreen) ScreenManager.getLayer(118);
				screen = (LanguageScreen) screen.setFocusable(true);
				int graphic_id = ITEM_LAYOUT[i << 1];
				screen.languageId = nIndex;
				Button2 titleText = screen.getComponent(2);
				titleText.setValueAt(7, graphic_id);
				titleText.setValueAt(9, graphic_id);
				screen.refreshLanguageSelection();
				Group group = itemList;

				// start a new row when the entry no longer fits
				if (group.offsetX + screen.getWidth() > group.margin && group.offsetX > 0)
				{
					group.contentHeight += group.offsetY;
					group.offsetX = 0;
					group.offsetY = 0;
					group.spacing = group.children.size();
				}

				group.children.addElement(screen);
				group.offsetX += screen.getWidth();
				group.offsetY = Math.max(group.offsetY, screen.getHeight());
				group.width = Math.max(group.offsetX, group.width);
				// center the current row
				int posX = (group.margin - group.offsetX) / 2;

				for (int j = group.spacing; j < group.children.size(); j++)
				{
					GUILayer layer = (GUILayer) group.children.elementAt(j);
					layer.bounds.x = posX;
					layer.bounds.y = group.contentHeight + (group.offsetY - layer.getHeight()) / 2;
					posX = layer.getWidth() + posX;
				}
			}
		}

		int requestedHeight = scroller.getValue(8);
		int newHeight;
		int itemHeight = itemList.getLayer(0).getHeight();
		// round the visible height to whole entries
		newHeight = (int) Math.ceil((float) requestedHeight / (float) itemHeight);
		newHeight *= itemHeight;
		scroller.setValueAt(8, newHeight);
		scroller.reset();
		int totalItemHeight = itemList.getHeight();

		// Content shorter than the requested height is centered by moving the pane down by half
		// the gap and shrinking it to the content.
		if (totalItemHeight < requestedHeight)
		{
			Position pos = scroller.bounds;
			pos.y += (requestedHeight - totalItemHeight) / 2;
			scroller.setValueAt(8, totalItemHeight);
			scroller.setItemSize(width, totalItemHeight);
		}

		scroller.setItemSize(itemList.width, itemList.getHeight());
		scroller.setContent(1, itemList);

		if (StringTable.isLanguageSet())
		{
			refreshContent();
			savedIndex = StringTable.getLanguage();
		}

		else
		{
			((LanguageScreen) itemList.getLayer(0)).setButtonsVisible(true);
			savedIndex = -1;
		}

		if (DialogManager.getInstance().isCurrentState(StateLanguageSelection.getInstance()))
		{
			Button2 button = getComponent(6);
			button.setVisible(true);
		}

	}

	@Override
	public final void onHide()
	{
		itemList = null;

		// Applies the language again only if it changed while the screen was open and one was set
		// on entry.
		if (savedIndex != -1)
		{
			if (savedIndex != StringTable.getLanguage())
			{
				StringTable.applyLanguage(true);
			}
		}

	}

	@Override
	public final void refreshContent()
	{
		getScrollPane(4).refreshContent();
		TextLabel title = getLabel(5);
		title.setTextOnly(StringTable.getString(32860));
	}
}
