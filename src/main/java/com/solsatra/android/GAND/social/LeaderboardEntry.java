/*
 * One leaderboard row built from a server JSON object, reusing Friend for name and credential.
 * getName hides guest and blank names behind a formatted string-table text keyed by a hash bucket.
 * readFrom and writeTo are empty, so persisting an entry stores and restores nothing.
 */
package com.solsatra.android.GAND.social;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.json.JSONObject;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Persistable;
import com.solsatra.federation.friend.Friend;

public final class LeaderboardEntry extends Friend implements Persistable
{
    public int rank;
    public int score;
    public int playerLevel;
    private boolean initialized;

    public LeaderboardEntry()
    {
        rank = 1;
        score = 0;
        playerLevel = 1;
        initialized = false;
    }

    public LeaderboardEntry( JSONObject obj )
    {
        rank = 1;
        score = 0;
        playerLevel = 1;
        initialized = false;
        // optInt yields 0 for a missing key, so the defaults of 1 set above do not survive a row
        // without rank or playerLevel.
        rank = obj.optInt( "rank" );
        score = obj.optInt( "score" );
        playerLevel = obj.optInt( "playerLevel" );
        setName( obj.optString( "display_name" ) );
        setCredential( obj.optString( "credential" ) );
    }

    @Override
    public final void readFrom( DataInputStream dis )
    {
    }

    @Override
    public final void writeTo( DataOutputStream dos )
    {
    }

    @Override
    public final String getName()
    {
        // A null name stays null. A name starting with "Guest-" or "GUEST" is replaced using the
        // bucket of the name itself; a name that is empty after trimming uses the bucket of the
        // credential instead. Otherwise the trimmed name is returned, e.g. " Bob " becomes "Bob".
        String s = super.getName();
        if( s == null )
            s = null;
        else
        {
            s = s.trim();
            if( !s.startsWith( "Guest-" ) && !s.startsWith( "GUEST" ) )
            {
                if( s.equals( "" ) || s == null )
                    s = StringTable.getFormatted( 8315 ).setParameter( Log2.stringHashBucket( getCredential() ) ).getText();
            } else
            {
                s = StringTable.getFormatted( 8315 ).setParameter( Log2.stringHashBucket( s ) ).getText();
            }
        }
        return s;
    }

    @Override
    public final String toString()
    {
        return "[Rank: " + rank + " Name: " + getName() + " Score: " + score + " Level: " + playerLevel + " Credentials: " + getCredential() + "]";
    }

}
