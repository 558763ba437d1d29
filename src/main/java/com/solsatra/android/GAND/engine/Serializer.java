/*
 * Writes and reads Persistable objects tagged with an int class id, which is their index in
 * classRegistry, plus vectors and strings built on that scheme. writeObject puts down the id and
 * then the object's own data through Log2.writeWithWriter. readObject reads the id, creates an
 * instance of the registered class with its no-argument constructor, and lets Log2.readWithReader
 * fill it. An id of -1 stands for null on both sides. Because ids are array positions, inserting
 * or reordering registry entries changes the ids that saved data relies on, while appending keeps
 * earlier ids valid.
 */
package com.solsatra.android.GAND.engine;

import com.solsatra.android.GAND.city.Actor;
import com.solsatra.android.GAND.city.EnemyAi;
import com.solsatra.android.GAND.city.UnitBrain;
import com.solsatra.android.GAND.city.TurnState;
import com.solsatra.android.GAND.city.RecoverState;
import com.solsatra.android.GAND.city.FogRubState;
import com.solsatra.android.GAND.city.CountdownState2;
import com.solsatra.android.GAND.city.FogRevealState;
import com.solsatra.android.GAND.city.IdleState2;
import com.solsatra.android.GAND.city.TimedProductionState;
import com.solsatra.android.GAND.city.ProducingState;
import com.solsatra.android.GAND.city.QueueWaitState;
import com.solsatra.android.GAND.city.DragState;
import com.solsatra.android.GAND.city.PanelState;
import com.solsatra.android.GAND.city.ActorStateProducing;
import com.solsatra.android.GAND.city.ResetState;
import com.solsatra.android.GAND.city.BuildingState;
import com.solsatra.android.GAND.city.UpgradeState;
import com.solsatra.android.GAND.city.IdleState;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.GridRouteMotor;
import com.solsatra.android.GAND.city.ConnectedState;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.city.MapObject;
import com.solsatra.android.GAND.city.LairState;
import com.solsatra.android.GAND.city.DefaultState;
import com.solsatra.android.GAND.city.SearchState;
import com.solsatra.android.GAND.city.RoutePath;
import com.solsatra.android.GAND.city.TimedState;
import com.solsatra.android.GAND.city.CountdownState;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.social.Friend;
import com.solsatra.android.GAND.social.HardValueAction;
import com.solsatra.android.GAND.social.InboxMessage;
import com.solsatra.android.GAND.social.MilestoneList;
import com.solsatra.android.GAND.social.ServerTimeStamp;
import com.solsatra.android.GAND.social.SavedInventory;
import com.solsatra.net.OnlineUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Serializer {
    // The position of a class in this array is the id written to the stream
    private static Class[] classRegistry = new Class[]{new Actor().getClass(), new EnemyAi().getClass(), new UnitBrain().getClass(), new TurnState().getClass(), new RecoverState().getClass(), new FogRubState().getClass(), new CountdownState2().getClass(), new FogRevealState().getClass(), new IdleState2().getClass(), new TimedProductionState().getClass(), new ProducingState().getClass(), new QueueWaitState().getClass(), new DragState().getClass(), new PanelState().getClass(), new ActorStateProducing().getClass(), new ResetState().getClass(), new BuildingState().getClass(), new UpgradeState().getClass(), new IdleState().getClass(), new CityManager().getClass(), new CityBuilding().getClass(), new ConnectedState().getClass(), new GridRouteMotor().getClass(), new Collectable().getClass(), new MapObject().getClass(), new Friend().getClass(), new HardValueAction().getClass(), new InboxMessage().getClass(), new LairState().getClass(), new DefaultState().getClass(), new SearchState().getClass(), new RoutePath().getClass(), new MilestoneList().getClass(), new TimedState().getClass(), new CountdownState().getClass(), new Pedestrian().getClass(), new ServerTimeStamp().getClass(), new Vec2().getClass(), new Position().getClass(), new SavedInventory().getClass()};

    public static void writeObject(Persistable persistable, DataOutputStream dataOutputStream) throws IOException {
        // A null object skips the lookup and falls through to the -1 written at the end.
        if (persistable != null) {
            Class[] classArr = classRegistry;
            Class cls = persistable.getClass();
            int i = 0;
            // The search is linear and matches exact class identity, so a subclass of a registered
            // class is not found.
            while (i < classArr.length) {
                if (cls == classArr[i]) {
                    break;
                }
                i++;
            }
            if (i == classArr.length) {
                i = -1;
            }
            // An unregistered class writes only -1 and none of its data, so it reads back as null
            // and the stream stays aligned.
            if (i == -1) {
                Log2.debugLog("ERROR: Serializer.Seralize: cannot find class " + persistable.getClass().getName());
                Log2.debugLog("\tYou forgot to add the class to Serializer.s_cSerializables.");
                dataOutputStream.writeInt(-1);
                return;
            } else {
                // The id must come before the data, since readObject needs it to pick the class to
                // instantiate.
                dataOutputStream.writeInt(i);
                Log2.writeWithWriter(dataOutputStream, persistable);
                return;
            }
        }
        dataOutputStream.writeInt(-1);
    }

    public static void writeString(String str, DataOutputStream dataOutputStream) throws IOException {
        // A null stream is logged and turned into an IOException instead of failing inside
        // writeUTF.
        if (dataOutputStream == null) {
            Log2.logTag("Serializer", "Error trying to serializing String: " + str + " in DataOutputStream " + dataOutputStream);
            throw new IOException("Trying to serialize using a null DataOutputStream");
        }
        // writeUTF writes a two-byte length followed by modified UTF-8, and throws for strings
        // longer than 65535 encoded bytes; readString reads the same format.
        dataOutputStream.writeUTF(str);
    }

    public static void writeVector(Vector vector, DataOutputStream dataOutputStream) throws IOException {
        // When OnlineUtils.isEmpty reports the vector empty, only a zero count is written, which
        // readVector reads back as an empty vector.
        if (OnlineUtils.isEmpty(vector)) {
            dataOutputStream.writeInt(0);
            return;
        }
        Log2.debugLog("Serializer: Serializing Vector with size: " + vector.size() + " => " + vector);
        // The count is written before any element is checked, so a throw below leaves the count
        // and the earlier elements already in the stream.
        dataOutputStream.writeInt(vector.size());
        for (int i = 0; i < vector.size(); i++) {
            Object obj = vector.elementAt(i);
            // Null elements are refused here instead of being written as -1.
            if (obj == null) {
                throw new IOException("Trying to serialize a vector, but one of the objects inside is null: INDEX: " + i);
            }
            // Each element goes through writeObject with its own id, so one vector may mix
            // registered classes.
            if (obj instanceof Persistable) {
                writeObject((Persistable) obj, dataOutputStream);
            } else {
                throw new IOException("Trying to serialize a vector, but one of the objects inside isn't serializable: " + vector.elementAt(i));
            }
        }
    }

    public static Persistable readObject(DataInputStream dataInputStream) throws IOException {
        int i = -1;
        try {
            i = dataInputStream.readInt();
            if (i != -1) {
                // The registered class needs an accessible no-argument constructor; failures to
                // create the instance are caught below, logged, and give null.
                Persistable persistable = (Persistable) classRegistry[i].newInstance();
                try {
                    Log2.readWithReader(dataInputStream, persistable);
                    return persistable;
                } catch (Exception e) {
                    // A failed read throws, since the stream may be left partway through the
                    // object.
                    Log2.debugLog("Serializer.Deseralize: error reading packet, ob id " + i);
                    Log2.logStackTrace();
                    throw new IOException("Serializer.Deseralize: error reading packet, ob id " + i);
                }
            } else {
                // Reached for null objects written by writeObject, and also for instances of
                // unregistered classes.
                Log2.debugLog("Serializer.Deseralize: read null id");
                return null;
            }
        } catch (IllegalAccessException e2) {
            // At this point the id has been consumed but no object data, and null is returned as
            // if -1 had been read.
            Log2.debugLog("Serializer.Deseralize: cannot access " + i);
            Log2.logStackTrace();
        } catch (InstantiationException e3) {
            Log2.debugLog("Serializer.Deseralize: cannot instantiate " + i);
            Log2.logStackTrace();
        }
        return null;
    }

    public static String readString(DataInputStream dataInputStream) throws IOException {
        // Uses the static DataInputStream.readUTF, which matches the format writeString produces.
        return DataInputStream.readUTF(dataInputStream);
    }

    /**
     * Counts above 65536 return null without reading elements; a negative count yields an empty
     * vector. Elements are null where -1 was written.
     */
    public static Vector readVector(DataInputStream dataInputStream) throws IOException {
        int readInt = dataInputStream.readInt();
        if (readInt > 65536) {
            Log2.debugLog("Serializer: ERROR WHEN DESERIALIZING VECTOR: Size of the Vector " + readInt + " higher than MAX_VECTOR_SIZE_ALLOWED: " + 65536);
            return null;
        }
        Vector vector = new Vector();
        // Elements are read in order with readObject, so each one needs the id and data that
        // writeVector put down.
        for (int i = 0; i < readInt; i++) {
            vector.addElement(readObject(dataInputStream));
        }
        return vector;
    }

    /**
     * Same as writeObject under another name.
     */
    public static void write(Persistable persistable, DataOutputStream dataOutputStream) throws IOException {
        writeObject(persistable, dataOutputStream);
    }
}
