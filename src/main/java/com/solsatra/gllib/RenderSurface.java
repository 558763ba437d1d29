/*
 * Static helpers for several areas, plus one instance feature. JSON helpers built on org.json read
 * and copy values. Persistence keeps one record per named record store, reopened by name on every
 * read and write. Touch input stores per-pointer positions, states and pressed/released/dragged
 * flags, with pointer 0 mirrored into single-pointer fields. A button list is created on first use
 * and trimmed of expired buttons each update. Each instance is a triangle hit test whose edge
 * terms setVertices precomputes for containsPoint. The pointer-count setting
 * FeatureFlags.textureSize picks between the single- and multi-pointer paths.
 */
package com.solsatra.gllib;

import com.solsatra.gllib.math.MathUtil;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.ui.Button;
import com.solsatra.gllib.ui.ButtonListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenderSurface{
	
	/**
	 * Single-pointer position and state; the multi-pointer handlers also keep pointer 0 mirrored
	 * here.
	 */
	static int pointerState, pointerX, pointerY;
	public static ArrayList<Button> activeButtons;
	public static ArrayList<Button> expiredButtons;
	static int numPressed, numReleased;
	static boolean pressedFlag, releasedFlag, draggedFlag;
	private static int currentPointer; // Currently interacted pointer ID
	/**
	 * Used only when textureSize exceeds 1; they must then be allocated with at least textureSize
	 * entries before any event or query reaches them.
	 */
	static int[] pointerXs, pointerYs, pointerPrevXs, pointerPrevYs;
	static int[] pointerStates, pointerPrevStates, pointerHeldStates;
	static boolean[] pressedPointers, releasedPointers, draggedPointers;
	
	private static javax.microedition.rms.RecordStore recordStore;
	
	String name;
	int value;
	MathUtil mathUtil;
	
	public static Object[] getJsonValues(JSONObject j)
	{
		// Values come out in the order keys() yields them; a value that throws leaves its slot
		// null while the index still advances.
		Object[] value = new Object[j.length()];
		int i = 0;
		Iterator i2 = j.keys();
		
		while(i2.hasNext())
		{
			try { value[i] = j.get((String) i2.next());      } catch(JSONException e) { e.printStackTrace(); }
			i++;
		}
		return value;
	}
	public static void replaceJsonContents(JSONObject dest, JSONObject source)
	{
		Iterator i = source.keys();
		while(i.hasNext())
		{
			dest.remove((String) i.next());
		}
		i=source.keys();
		while(i.hasNext())
		{
			String s = (String) i.next();
			try {
				dest.put(s, source.get(s));
			} catch (JSONException e) { GLLib.handleException();  }
		}
	}
	public static boolean hasString(JSONObject tempNode, String tag)
	{
		// True only when getString returns without a JSONException.
		try{
			tempNode.getString(tag);
			return true;
		}catch(JSONException e){
			return false;
		}
	}
	/**
	 * Text of the value under key for logs: the JSON text of an object or array, the value's text
	 * otherwise, "null" when the object or key is missing.
	 */
	public static String describe(JSONObject obj, String key)
	{
		if (obj == null || key == null)
			return "null";
		Object value = obj.opt(key);
		return String.valueOf(value);
	}
	public static boolean hasJsonArray(JSONObject parent, String tag)
	{
		// Any exception, including a missing tag, prints a stack trace before false is returned.
		try{
			parent.getJSONArray(tag);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	public static JSONObject[] getJsonObjectArray(JSONObject j, String key) throws JSONException
	{
		// Throws JSONException if the key is absent or any element is not an object.
		JSONArray array = j.getJSONArray(key);
		JSONObject[] out = new JSONObject[array.length()];
		for(int i=0;i<out.length;i++)
		{
			out[i] = array.getJSONObject(i);
		}
		return out;
	}
	public static String[] getStringArray(JSONObject j, String key) throws Exception
	{
		Object o = j.get(key);
		if(o==null) throw new Exception("Key not found: "+key);
		// Anything other than a JSONArray is rejected; getString on each element may still throw.
		if(!(o instanceof JSONArray)) throw new Exception("There is no array for this key: "+key);
		JSONArray array = (JSONArray)o;
		String[] out = new String[array.length()];
		for(int i=0;i<array.length();i++)
		{
			out[i] = array.getString(i);
		}
		return out;
	}
	public static String stripBrackets(String s)
	{
		if(s!=null)
		{
			if(s.length()>1)
			{
				s=s.trim();
				// Drops the first and last characters of trimmed text that opens with '[': " [a,b]
				// " becomes "a,b". The closing character is not checked, and strings of length 0
				// or 1 come back unchanged.
				if(s.charAt(0)=='[') s = s.substring(1, s.length()-1);
			}
		}
		return s;
	}
	
	private static void openRecordStore(String a) throws javax.microedition.rms.RecordStoreException
	{
		GLLib.debugLog(" Open recordstore : "+a);
		// The second argument asks the store to be created if it does not exist.
		recordStore = javax.microedition.rms.RecordStore.openRecordStore(a, true );

	}
	private static byte[] readRecordStore(String a, byte defaultValue[])
	{
		byte data[];
		int recordNumber;
		data=null;
		recordNumber=1;
		try
		{
			openRecordStore(a);

			// Only record 1 is read, matching writeRecord, which keeps a single record per store.
			// An empty store or a RecordStoreException leaves data null.
			if(recordStore.getNumRecords()>0)
				data = recordStore.getRecord(recordNumber);
		}
		catch(javax.microedition.rms.RecordStoreException e)
       	{
       		GLLib.debugLog("ERROR! Failed reading from RMS: "+e);
       	}
		boolean disconnectCheckpointingAllowed = FeatureFlags.streamingEnabled;
		// Runs on success and failure alike, so the shared field is dropped after every read.
		clearRecordStore();
		return data;
	}
	
	/**
	 * Read a record using the record store
	 * @param a name of record
	 * @return bytes of the given record
	 */
	public static byte[] readRecord(String a)
	{
		String type = "";
		byte defaultValue[];
		// type is the empty string, so defaultValue is null on every call.
		if(type!=null && !type.equals(""))
		{
			byte [] typeByte = type.getBytes();
			defaultValue = typeByte;
		}
		else defaultValue = null;
		// Returns the record's bytes, or null when the store is empty or reading fails.
		return readRecordStore(a, defaultValue);
		
	}
	/**
	 * Write a record using the record store
	 * @param a name of record
	 * @param b bytes to write to record
	 * @throws javax.microedition.rms.RecordStoreException unable to write to record
	 */
	public static void writeRecord(String a, byte b[]) throws javax.microedition.rms.RecordStoreException
	{
		String type = "";
		byte defaultValue[];
		if(type!=null && !type.equals(""))
		{
			byte [] typeByte = type.getBytes();
			defaultValue = typeByte;
		}
		else defaultValue = null;
		
		int len = b.length;
		boolean disconnectCheckpointingAllowed = FeatureFlags.streamingEnabled;
		openRecordStore(a);
		// Replaces record 1 when one exists, otherwise adds the first record, so the store never
		// holds more than one record. A throwing call propagates before clearRecordStore runs.
		if(recordStore.getNumRecords()>0)
			recordStore.setRecord(1, b, 0, len);
		else
			recordStore.addRecord(b, 0, len);
		clearRecordStore();
		
	}
	/**
	 * Release the recordstore object
	 */
	private static void clearRecordStore()
	{
		// Only drops the reference; every read and write reopens the store by name.
		if(recordStore!=null)
			recordStore=null;
	}
	
	private static void reportPointerState(int ID, int oldState, int newState)
	{
		if(ID > FeatureFlags.textureSize)	
		{
			new StringBuilder("Pointer_ChangeStateCallback: pointer ID ").append(ID)
					.append(" out of range.  Change GLLibConfig.touchScreen_numPointers.");
			GLLib.debugAssert();
		}
		// This call and the one in reportSinglePointerChange need opposite textureSize conditions,
		// so the mutual calls stop after one step instead of looping.
		if(FeatureFlags.textureSize <= 1)
			reportSinglePointerChange(oldState, newState);
	}
	
	private static void reportSinglePointerChange(int oldState, int newState)
	{
		if(FeatureFlags.textureSize > 1)
			reportPointerState(0, oldState, newState);
	}
	
	public static void setPointerState(int pointer, int state)
	{
		if(pointer > FeatureFlags.textureSize)
		{
			new StringBuilder("Pointer_SwitchState: pointer ID ").append(pointer)
				.append(" out of range.  Change GLLibConfig.touchScreen_numPointers.");
			GLLib.debugAssert();
		}
		
		// Multi-pointer mode stores the state per pointer and mirrors pointer 0 into pointerState;
		// single-pointer mode ignores the pointer index.
		if(FeatureFlags.textureSize > 1)
		{
			reportPointerState(pointer, pointerStates[pointer], state);
			pointerStates[pointer] = state;
			if(pointer == 0)
				pointerState = state;
		} 
		else {
			reportSinglePointerChange(pointerState, state);
			pointerState = state;
		}
	}
	public static void setCurrentPointer(int pointer)
	{
		if(FeatureFlags.textureSize > 1)
		{
			if(pointer > FeatureFlags.textureSize)
			{
				new StringBuilder("Pointer_SetCurrentPointer: pointer ID ").append(pointer)
						.append(" out of range.  Change GLLibConfig.touchScreen_numPointers.");
				GLLib.debugAssert();
			}
			// Only ids below textureSize are stored; any other id leaves the current pointer
			// unchanged.
			if(pointer < FeatureFlags.textureSize)
				currentPointer = pointer;
		}
	}
	
	public static boolean isPointerReleased(int pointer){
		if(pointer > FeatureFlags.textureSize)
		{
			new StringBuilder("Pointer_IsReleased: pointer ID ").append(pointer)
					.append(" out of range.  Change GLLibConfig.touchScreen_numPointers.");
			GLLib.debugAssert();
		}
		
		if(FeatureFlags.textureSize > 1)
		{ 
			// State 2 counts as released.
			return (pointerStates[pointer] == 2);
		}
		else {
			return (pointerState == 2);
		}
	}
	public static boolean isPointerDown(int pointer)
	{
		if(pointer > FeatureFlags.textureSize)
		{
			new StringBuilder("Pointer_IsDown: pointer ID ").append(pointer)
					.append(" out of range.  Change GLLibConfig.touchScreen_numPointers.");
			GLLib.debugAssert();
		}
		
		if(FeatureFlags.textureSize > 1) 
		{
			// State 4 counts as down.
			return (pointerStates[pointer] == 4);
		}
		else {
			return (pointerState == 4);
		}
	}
	public static boolean isPointerHeldDown(int pointer)
	{
		if(pointer > FeatureFlags.textureSize)
		{
			new StringBuilder("Pointer_IsHeldDown: pointer ID ").append(pointer)
					.append(" out of range.  Change GLLibConfig.touchScreen_numPointers.");
			GLLib.debugAssert();
		}
		
		if(FeatureFlags.textureSize > 1) 
		{ 
			// States 1, 3 and 4 all count as held.
			return (pointerStates[pointer] == 4 
					|| pointerStates[pointer] == 1
					|| pointerStates[pointer] == 3);
		} 
		else {
			return (pointerState == 4 
					|| pointerState == 1
					|| pointerState == 3);
		}
	}
	
	public static int getPointerX(int pointer)
	{
		if(pointer > FeatureFlags.textureSize)
		{
			new StringBuilder("Pointer_GetX: pointer ID ").append(pointer)
					.append(" out of range.  Change GLLibConfig.touchScreen_numPointers.");
			GLLib.debugAssert();
		}
		
		if(FeatureFlags.textureSize > 1) 
		{
			return pointerXs[pointer]; 
		}
		else 
			return pointerX;
		
	}
	public static int getPointerY(int pointer)
	{
		if(pointer > FeatureFlags.textureSize)
		{
			new StringBuilder("Pointer_GetY: pointer ID ").append(pointer)
					.append(" out of range.  Change GLLibConfig.touchScreen_numPointers.");
			GLLib.debugAssert();
		}
		
		if(FeatureFlags.textureSize > 1) 
		{
			return pointerYs[pointer]; 
		}
		else 
			return pointerY;
		
	}
	public boolean containsPoint(int pX, int pY) {
		// dirty is never set to true in this class, so unless markClean has been given reason to
		// keep it set the test below always runs.
		if (this.dirty) {
			return false;
		}

		int dX = pX - this.originX;
		int dY = pY - this.originY;

		// cpa, cpb and cpc are the point's weights against each edge, scaled by triangleArea. The
		// point is inside, edges included, when all three lie between 0 and the area, whatever the
		// winding. Example: vertices (0,0),(4,0),(0,4) give area 16; point (1,1) gives 8, 4 and 4
		// and passes, while (5,5) gives cpa -24 and fails.
		int cpa = this.edgeACoefX * dX + this.edgeACoefY * dY;
		if (cpa < this.minBound || cpa > this.maxBound) {
			return false;
		}

		int cpb = this.edgeBCoefX * dX + this.edgeBCoefY * dY;
		if (cpb < this.minBound || cpb > this.maxBound) {
			return false;
		}

		// The three weights sum to the area, so the third costs no multiplication.
		int cpc = this.triangleArea - cpa - cpb;
		if (cpc < this.minBound || cpc > this.maxBound) {
			return false;
		}

		return true;
	}

	public void setVertices(int x1, int y1, int x2, int y2, int x3, int y3) {
		markClean(false);

		// Vertex 3 is the origin. Each coefficient pair is a perpendicular to an edge meeting it:
		// A from vertex 2, B from vertex 1.
		this.originX = x3;
		this.originY = y3;
		this.edgeACoefX = y2 - this.originY;
		this.edgeACoefY = x3 - x2;
		this.edgeBCoefX = y3 - y1;
		this.edgeBCoefY = x1 - x3;

		this.triangleArea = this.edgeACoefX * this.edgeBCoefY - this.edgeACoefY
				* this.edgeBCoefX;
		// Bounds follow the sign of the area, so both windings work; a degenerate triangle with
		// area 0 only accepts points with zero weights. Products overflow for coordinates past
		// roughly 46000.
		this.minBound = Math.min(this.triangleArea, 0);
		this.maxBound = Math.max(this.triangleArea, 0);
	}

	public void markClean(boolean resetBounds) {
		this.dirty = false;
	}

	private boolean dirty;
	private int originX;
	private int originY;
	private int edgeACoefX;
	private int edgeACoefY;
	private int edgeBCoefX;
	private int edgeBCoefY;
	private int triangleArea;
	private int minBound;
	private int maxBound;
	
	public static Button addButton(int x, int y, boolean useCollisions, ButtonListener listener)
	{
		// Both lists are created together here, which updateButtons relies on when it only checks
		// activeButtons.
		if(activeButtons == null)
			activeButtons = new ArrayList<>();
		if(expiredButtons == null)
			expiredButtons = new ArrayList<>();
		Button button = new Button(x, y, listener);
		activeButtons.add(button);
		return button;
	}
	
	public static void onPointerDragged(int x, int y)
	{
		// currentPointer is chosen beforehand by setCurrentPointer; each handler below writes to
		// that index.
		if(currentPointer > FeatureFlags.textureSize)
		{
			new StringBuilder("pointerDragged: pointer ID ").append(currentPointer)
					.append(" out of range.  Change GLLibConfig.touchScreen_numPointers.");
			GLLib.debugAssert();
		}
		if(FeatureFlags.textureSize > 1)
		{ 
			// Pointer 0 also feeds the single-pointer fields and flag, so code reading pointerX
			// and draggedFlag sees the first finger.
			if(currentPointer == 0)
			{
				pointerX = x;
				pointerY = y;
			}
			
			
			pointerXs[currentPointer] = x;
			pointerYs[currentPointer] = y;
			draggedPointers[currentPointer] = true;
			if(currentPointer == 0)
			{ 
				draggedFlag = true;
			}
		}
		else {
			pointerX = x;
			pointerY = y;
			draggedFlag = true;
		}
	}
	public static void onPointerPressed(int x, int y)
	{
		if(currentPointer > FeatureFlags.textureSize)
		{
			new StringBuilder("pointerPressed: pointer ID ").append(currentPointer)
					.append(" out of range.  Change GLLibConfig.touchScreen_numPointers.");
			GLLib.debugAssert();
		}
		if(FeatureFlags.textureSize > 1)
		{ 
			// Same pointer-0 mirroring as onPointerDragged, here for the pressed flag.
			if(currentPointer == 0)
			{
				pointerX = x;
				pointerY = y;
			}
			
			
			pointerXs[currentPointer] = x;
			pointerYs[currentPointer] = y;
			pressedPointers[currentPointer] = true;
			if(currentPointer == 0)
			{ 
				pressedFlag = true;
			}
		}
		else {
			pointerX = x;
			pointerY = y;
			pressedFlag = true;
		}		
	}
	public static void onPointerReleased(int x, int y)
	{
		if(currentPointer > FeatureFlags.textureSize)
		{
			new StringBuilder("pointerReleased: pointer ID ").append(currentPointer)
					.append(" out of range.  Change GLLibConfig.touchScreen_numPointers.");
			GLLib.debugAssert();
		}
		if(FeatureFlags.textureSize > 1)
		{
			// Same pointer-0 mirroring as onPointerDragged, here for the released flag.
			if (currentPointer == 0) 
			{ 
				pointerX = x;
				pointerY = y;
			}
			
			pointerXs[currentPointer] = x;
			pointerYs[currentPointer] = y;
			releasedPointers[currentPointer] = true;
			if(currentPointer == 0) 
			{
				releasedFlag = true;
			}
		}
		else {
			pointerX = x;
			pointerY = y;
			releasedFlag = true;
		}
	}
	public static void updateButtons(int elapsedTime) {
		if(activeButtons!=null)
		{
			int index,length;
		    Button currentButton;
		    // The size is taken before the loop, so buttons added during an update are first
		    // visited on the next call.
		    length = activeButtons.size();
		    for(index=0;index<length;index++)
		    {
		        currentButton = (Button)activeButtons.get(index);
		        currentButton.update(elapsedTime);
		        if(currentButton.isExpired())
		        	expiredButtons.add(currentButton);
		    }
		    // Expired buttons are removed only after the update pass so the index loop above is
		    // not shifted mid-walk. The list is then cleared to start empty on the next call.
		    length = expiredButtons.size();
		    for(index=0; index<length;index++)
		    	activeButtons.remove((Button)expiredButtons.get(index));
		    expiredButtons.clear();
		}
	}
	
	
}
