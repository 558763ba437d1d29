/*
 * Checks whether the player has met the next milestone, whose number comes from the completed
 * count in DmkOnline's milestone list, using requirement rows from balance table 35. Each flagged
 * row gives an item kind in column 1, an id in column 0 and a required level in column 2, and
 * these are checked against the current city and ShopManager. On success the count is raised, a
 * timestamped action is appended, everything is saved and, when connected with sync enabled, an
 * action is sent online.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.social.ActionCodes;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.HardValueAction;
import com.solsatra.android.GAND.social.MilestoneList;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.gllib.GLLib;

public final class MilestoneManager
{

    public MilestoneManager()
    {
    }

    /**
     * Completes the next milestone only if every item flagged for it in table 35 is owned at or
     * above the required level. It returns false without change when dialog flag 5 is unset or the city is
     * missing or not loaded. If no row is flagged, the milestone completes at once.
     */
    public static boolean tryCompleteMilestone()
    {
        if(!DialogManager.getInstance().isFlagSet(5))
            return false;
        if(CityManager.getCityOrPending() == null)
            return false;
        if(!CityManager.isCityLoaded())
            return false;
        Log2.log("MilestoneManager: Check if any Milestones completed");
        if(instance == null)
            instance = new MilestoneManager();
        int i = GameBalance.getRowCount(35);
        // The flag column follows the completed count: with 2 milestones done, column 5 flags the
        // rows for milestone 3.
        int j = DmkOnline.getMilestones().completedCount;
        // columns after the first three flag the items each milestone requires
        int k = j + 3;
        Log2.log((new StringBuilder("MilestoneManager: Checking next Milestone (#")).append(DmkOnline.getMilestones().completedCount + 1).append(") conditions: ").toString());
        for(int l = 0; l < i; l++)
        {
            boolean flag = GameBalance.getValue(35, k, l) == 1;
            if(!flag)
                continue;
            byte byte0 = (byte)GameBalance.getValue(35, 1, l);
            int i1 = GameBalance.getValue(35, 0, l);
            int j1 = GameBalance.getValue(35, 2, l);
            boolean flag1 = false;
            switch(byte0)
            {
            // A character must be owned according to ShopManager.isOwned(1, slot) and have a
            // decoded pedestrian level of at least the requirement.
            case 0: // '\0'
                Pedestrian pedestrian = CityManager.getCurrentCity().findBuildingByType(i1);
                boolean flag2 = false;
                if(pedestrian != null)
                    flag2 = TimeUtil.decodeInt(pedestrian.level) >= j1;
                boolean flag3 = false;
                int slot = ShopManager.findCharacterSlot(i1);
                if(ShopManager.isOwned(1, slot) && flag2)
                    flag3 = true;
                flag1 = flag3;
                break;

            // A building stores a zero-based level index, so one is added before comparing: index
            // 2 meets a requirement of 3. The building must also be finished.
            case 1: // '\001'
                CityBuilding citybuilding = CityManager.getCurrentCity().findBuildingById(0, i1);
                boolean flag4 = false;
                if(citybuilding != null)
                    flag4 = TimeUtil.decodeInt(citybuilding.levelIndex) + 1 >= j1;
                boolean flag6 = false;
                if(CityManager.getCurrentCity().isFinished(0, i1) && flag4)
                    flag6 = true;
                flag1 = flag6;
                break;
            }
            // The first unmet row ends the check with nothing changed.
            if(!flag1)
            {
                Log2.log((new StringBuilder("MilestoneManager: ============= ITEM OF TYPE ")).append(ITEM_TYPE_NAMES[byte0]).append(" WITH ID ").append(i1).append(" AND LEVEL ").append(j1).append(" NOT OWNED. MILESTONE NOT COMPLETED. CHECKING ENDED ==============").toString());
                return false;
            }
            Log2.log((new StringBuilder("MilestoneManager: ITEM OF TYPE ")).append(ITEM_TYPE_NAMES[byte0]).append(" AND WITH ID ").append(i1).append(" AND LEVEL ").append(j1).append(" REQUIRED AND OWNED. WE CONTINUE TO BINGO").toString());
        }

        // The count is raised before the action is built, so the action carries the new milestone
        // number; saving follows both changes.
        MilestoneList milestones = DmkOnline.getMilestones();
        milestones.completedCount++;
        milestones.actions.addElement(new HardValueAction(GLLib.getCurrentTime(), (byte)2, milestones.completedCount));
        RmsManager.saveAll();
        Log2.log((new StringBuilder("MilestoneManager: ====================== MILESTONE ")).append(DmkOnline.getMilestones().completedCount).append(" COMPLETED !! =====================").toString());
        if(DmkOnline.isConnected() && DmkOnline.isSyncEnabled())
            DmkOnline.sendAction(ActionCodes.CODE_REMOTE);
        return true;
    }

    /**
     * Log names indexed by the kind value from column 1.
     */
    private static final String ITEM_TYPE_NAMES[] = {
        "CHARACTER", "BUILDING"
    };
    private static MilestoneManager instance = null;

}
