/*
 * Row layer, built from template 165, that shows one leaderboard entry. LeaderboardLayer fetches
 * the template with getInstance(), makes one copy per row through setFocusable(true) and calls
 * bind(), which writes the name to label 5, the score to label 3, the player level to label 4 and
 * the rank to label 6.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.social.LeaderboardEntry;

import com.solsatra.android.GAND.balance.StringTable;
public final class FriendListElement2 extends GUILayer
{
    FriendListElement2(int n, final short[][] array)
    {
        super(n, array);
    }
    
    /**
     * Copy constructor, reached through setFocusable().
     */
    private FriendListElement2(final FriendListElement2 friendListElement2, final boolean b)
    {
        super(friendListElement2, b);
    }
    
    /**
     * Logs the raw name, then shows its translated form with the layout recomputed by
     * setTextAndLayout().
     */
    private void setName(final String s)
    {
        Log2.log(s);
        UserAge.alwaysTrueS();
        this.getLabel(5).setTextAndLayout(StringTable.translate(s), true, true, false);
    }
    
    private void setRank(final int n)
    {
        this.getLabel(6).setIntText(n);
    }
    
    private void setAvatarIcon(final int n)
    {
        this.getLabel(4).setVisible(true);
        this.getLabel(4).setTextOnly(StringTable.getLocalizedString(n));
    }
    
    /**
     * Makes label 3 visible and shows StringTable.getLocalizedString(n); bind() passes the score
     * here.
     */
    private void setStatusIcon(final int n)
    {
        this.getLabel(3).setVisible(true);
        this.getLabel(3).setTextOnly(StringTable.getLocalizedString(n));
    }
    
    public static FriendListElement2 getInstance()
    {
        return (FriendListElement2)ScreenManager.getLayer(165);
    }
    
    @Override
    public final void onEnter()
    {
    }
    
    public final void bind(final LeaderboardEntry leaderboardEntry)
    {
        this.setName(leaderboardEntry.getName());
        this.setStatusIcon(leaderboardEntry.score);
        this.setAvatarIcon(leaderboardEntry.playerLevel);
        this.setRank(leaderboardEntry.rank);
    }
    
    /**
     * Returns a new copy instead of changing this layer, so each list row is its own instance and
     * the template is not bound by the list.
     */
    @Override
    public final Widget setFocusable(final boolean b)
    {
        return new FriendListElement2(this, b);
    }
    
    /**
     * Only -1 is acted on, and only by logging it.
     */
    @Override
    public final void onCommand(final int n)
    {
        if (n == -1)
        {
            Log2.log("GUILayer_FriendListElement. ERROR: Invalid Input: " + n);
        }
    }
}
