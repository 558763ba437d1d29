/*
 * Drives a map side panel that slides between a collapsed size and an open size fitted to up to
 * three pinned quest cards. The panel sprite belongs to QuickHud: its source height follows
 * currentPos, its y follows currentEnd, and the card elements 2 to 10 move with currentEnd. state
 * is 0 closed, 1 open, 2 opening and 3 closing. setExpanded either snaps to a resting state or
 * starts tweens of time 300, which onShow advances and settles. initLayout must run before any
 * positioning, because it captures the base and shown values.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.engine.Alpha;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;

public final class WorldMap extends GUILayer
{
    /**
     * Both gaps are converted by Log2.toFixed6. topGap is added to each card height to give
     * rowHeight, and bottomGap is added below the last card.
     */
    private static final int topGap = Log2.toFixed6(10);
    private static final int bottomGap = Log2.toFixed6(30);

    private Alpha basePos;
    private Alpha baseEnd;
    private Alpha shownPos;
    private Alpha shownEnd;
    private Alpha openPos;
    private Alpha openEnd;
    private Alpha currentPos;
    private Alpha currentEnd;

    private int rowHeight;
    private int missionCount;
    private AnimatedSprite panel;

    int state = 0;

    private Tween slideStart = null;
    private Tween slideEnd = null;

    public WorldMap(int width, short[][] cells)
    {
        super(width, cells);
    }

    public static WorldMap getInstance()
    {
        return (WorldMap)ScreenManager.getLayer(18);
    }

    private void layoutMissions()
    {
        QuestManager qm = CatalogHolder.questManager;
        // At most three cards. Elements 2+i show while i < missionCount*3, so two missions show
        // elements 2 to 7.
        missionCount = Math.min(3, qm.countPinned());

        for(int i = 0; i < 9; ++i)
            getElement(2+i).setVisible(i < missionCount*3);

        // Initialize mission cards
        for(int i = 0; i < missionCount; ++i)
        {
            BuildingData mission = qm.getPinnedActive(i);
            // Each card uses three elements; its button is at 3+i*3, the ids that onCommand
            // matches.
            Button2 btn = getComponent(3 + i*3);

            // Set the mission icon
            btn.setValueAt(7, mission.slot+0);
            btn.setValueAt(9, mission.slot+0);
        }

        // The open size is capped at shownPos, and openEnd moves down by whatever the size falls
        // short. With basePos 50, rowHeight 60, two missions and bottomGap 30, openPos is 200
        // under a shownPos of 300, and openEnd is shownEnd+100.
        openPos = new Alpha(GLUtil.min(basePos.value + missionCount*rowHeight + bottomGap, shownPos.value));
        openEnd = new Alpha(shownEnd.value + (shownPos.value-openPos.value));
    }

    private void initLayout()
    {
        // Runs only once, because basePos stays non-null afterwards and is assigned nowhere else.
        if(basePos == null)
        {
            this.state = 0;

            panel = QuickHud.getInstance().getSprite(9);
            ImageWidget imgShown = getImage(11);

            basePos = new Alpha(panel.getSrcY());
            baseEnd = new Alpha(panel.getValue(3));

            currentPos = new Alpha(basePos.value);
            currentEnd = new Alpha(baseEnd.value);

            shownPos = new Alpha(imgShown.height);
            shownEnd = new Alpha((int)imgShown.bounds.y);
            // Until layoutMissions runs, the open target equals the shown image's values.
            openPos = shownPos;
            openEnd = shownEnd;

            AnimatedSprite asMission = getSprite(8);
            rowHeight = asMission.getHeight() + topGap;

            // Cards start hidden at their stored y (value 3), which updatePositions later offsets.
            for(int i = 2; i <= 10; ++i)
            {
                GuiElement ge = (GuiElement)getElement(i);
                ge.setVisible(false);
                ge.bounds.y = ge.getValue(3);
            }
        }
    }

    public final void collapse()
    {
        // Acts only while open or opening. state is reset to 0 so that setExpanded(true, true)
        // passes its early return, re-lays out the cards and snaps to the open position.
        if(state == 2 || state == 1)
        {
            state = 0;
            setExpanded(true, true);
        }
    }

    private void updatePositions()
    {
        // Update the panel sprite
        panel.setSrcHeight(currentPos.value);
        panel.setPosY(currentEnd.value);

        // Cards move by the panel's offset from its base y: currentEnd 120 against baseEnd 100
        // places each card 20 below its stored y.
        int delta = currentEnd.value - baseEnd.value;

        // Update each row
        for(int i = 2; i <= 10; ++i)
        {
            GuiElement ge = (GuiElement)getElement(i);
            ge.bounds.y = ge.getValue(3) + delta;
        }
    }

    private void startSlide()
    {
        int time = 300;

        // Only opening (2) and closing (3) get tweens; any other state leaves the existing tweens
        // untouched.
        if(state == 2)
        {
            slideEnd = new Tween(currentEnd, openEnd, time);
            slideStart = new Tween(currentPos, openPos, time);
            slideEnd.start();
            slideStart.start();
        }
        else if(state == 3)
        {
            slideEnd = new Tween(currentEnd, baseEnd, time);
            slideStart = new Tween(currentPos, basePos, time);
            slideEnd.start();
            slideStart.start();
        }
    }

    public final void showMap(boolean value, boolean instant) { setExpanded(value, instant); }

    /**
     * Lays the mission rows out again after the quest list changed.
     */
    public final void refresh()
    {
        initLayout();
        updatePositions();
    }

    public final void refresh(boolean value, boolean instant) { setExpanded(value, instant); }

    public final void setExpanded(boolean value, boolean instant)
    {
        int query = state;

        // Returns early only when already resting in the requested state, so an opening or closing
        // panel can be reversed or snapped.
        if((value && query == 1) || (!value && query == 0))
            return;

        // Init layout if needed
        initLayout();

        // If expanding, recaculate the layout
        if(value && query == 0)
            layoutMissions();

        // Cards are re-laid out only when opening from the closed state. Instant requests replace
        // currentPos and currentEnd with copies of the targets, set the resting state and set the
        // QuickHud toggle flag, which onEnter reads to restore an open panel.
        if(value && instant)
        {
            currentPos = new Alpha(openPos.value);
            currentEnd = new Alpha(openEnd.value);
            state = 1;
            updatePositions();
            QuickHud.getInstance().setToggleFlag(true);
        }
        else if(!value && instant)
        {
            currentPos = new Alpha(basePos.value);
            currentEnd = new Alpha(baseEnd.value);
            state = 0;
            updatePositions();
            QuickHud.getInstance().setToggleFlag(false);
        }
        else if(value)
        {
            // The moving state is set before startSlide, because startSlide picks its targets from
            // state.
            state = 2;
            startSlide();
            QuickHud.getInstance().setToggleFlag(true);
        }
        else if(!value)
        {
            state = 3;
            startSlide();
            QuickHud.getInstance().setToggleFlag(false);
        }
    }


    //----------------------------------------------------------------------------------//
    //                            BASE GUI LAYER METHODS
    //----------------------------------------------------------------------------------//

    @Override
    public final void onCommand(int id)
    {
        // Card buttons respond only while the panel is fully open.
        if(id == -1 || state != 1) return;

        // Check if it was a mission button
        QuestManager qm = CatalogHolder.questManager;

        for(int i = 0; i < 3; ++i)
        {
            // Ids 3, 6 and 9 map to cards 0, 1 and 2. A mission that has not failed only logs.
            if(id != 3+i*3)
                continue;

            BuildingData mission = qm.getPinnedActive(i);

            // If it was a failed mission, open the formation view
            if(mission != null)
            {
                if(mission.failed)
                {
                    ScreenManager.hideDependentDialogs();
                    Analytics.logEvent(31);
                    FormationScreen.getInstance().open(qm.getPinnedActive(i), 0);
                }
                else Log2.reservedLog("Error!!: NOT MISSION");
            }

            break;
        }
    }

    @Override
    public final void onEnter()
    {
        this.state = 0;

        // Shift the layer and its panel element by the scaled scroll step
        float shift = ((float)GLLib.getScreenWidth())/AppPaths.getBaseWidth();
        // Example: screen width 1600 and base width 800 give a factor of 2, so an inset of 20
        // moves both this layer and panel 1 by 40.
        getInstance().bounds.x += AppPaths.cutoutInset * shift;
        Position name = getPanel(1).bounds;
        name.x += AppPaths.cutoutInset * shift;

        // Init the panel
        if(QuickHud.getInstance().toggleFlag && CatalogHolder.questManager.countPinned() > 0)
            getInstance().setExpanded(true, true);
        else
        {
            // Otherwise the panel is placed closed, at currentPos and currentEnd.
            initLayout();
            updatePositions();
        }
    }

    @Override
    public final void onHide()
    {}

    @Override
    public final void onShow()
    {
        if(slideEnd != null)
        {
            // Both tweens advance on each call, but only slideEnd's finished flag ends the slide.
            // The panel is then placed once more, and state settles to 1 after opening or 0 after
            // closing.
            slideEnd.update(false);
            slideStart.update(false);

            if(slideEnd.finished)
            {
                updatePositions();

                slideEnd = null;
                slideStart = null;

                if(state == 2)
                    state = 1;
                else
                    state = 0;
            }
            else
                updatePositions();
        }

    }

}
