/*
 * Holds one inbox message received as a JSON object and answers questions about it, mostly by
 * re-parsing the body string as JSON on each call. The type field comes from the message envelope,
 * while getType and hasType read a "messageType" key inside the body, so the two can differ. Gift
 * checks read the envelope JSON kept in json. readFrom and writeTo persist the fields in one fixed
 * order, which both must share.
 */
package com.solsatra.android.GAND.social;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.GAND.engine.Persistable;
import com.solsatra.android.GAND.engine.Serializer;
import com.solsatra.net.OnlineUtils;
import com.solsatra.callback.net.json.JsonValidator;

public final class InboxMessage implements Persistable
{
	/**
	 * Compared against the envelope type field, not the body's messageType.
	 */
	private static final String MANDATORY_RESTORE_SAVE = "MandatoryRestoreSave";
	private static final String OPTIONAL_RESTORE_SAVE = "OptionalRestoreSave";

	String id;
	private String to;
	public String body;
	private String replyTo;
	private String type;
	public Calendar deliverOn;
	public Calendar sentDate;
	public String senderCredential;
	private String replaceLabel;
	/**
	 * Envelope object as parsed; isJsonGift reads gift_type from it and writeTo saves it whole as
	 * text.
	 */
	JSONObject json;
	
	public boolean claimed;
	/** The message as received, in text form. */
	public String rawJson;

	public InboxMessage()
	{
		
	}
	
	/**
	 * With a null jobj every field except claimed stays null. Missing keys become "" through
	 * optString. claimed always starts false.
	 */
	public InboxMessage( JSONObject jobj, boolean fromWeb ) 
	{
		json = jobj;
		rawJson = jobj == null ? null : jobj.toString();
		if( json != null )
		{
			id = json.optString("id");
			to = json.optString("to");
			body = json.optString("body");
			type = json.optString("type");
			replyTo = json.optString("reply_to");
			deliverOn = OnlineUtils.parseIsoDate( json.optString("to_deliver_on") );
			sentDate = OnlineUtils.parseIsoDate( json.optString("sentDate") );
			senderCredential = json.optString("from");
			replaceLabel = json.optString("replace_label");
		}
		
		claimed = false;
	}

	/**generic method to extract a JSONObject from the body string of the message*/
	public final JSONObject getBodyJson()
	{
		// Returns null, after logging, when body is not the text of a JSON object; each call
		// builds a new object, so repeated calls parse repeatedly.
		JSONObject objBody = null;
		try
		{
			objBody = new JSONObject( body );
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
		}
		
		return objBody;
	}

	/**
	 * Returns the body's "messageType" string, or null when body is empty, not judged JSON, or
	 * lacks that key (getString throws, which is caught).
	 */
	public final String getType()
	{
		String res = null;
		
		String content = body;
		if( content != null && !OnlineUtils.isEmpty( content ) )
		{
			if ( JsonValidator.isJson( content ) )
			{
				try
				{
					JSONObject json = new JSONObject( content );
					res = json.getString( "messageType" );
				}
				catch ( JSONException e )
				{
					e.printStackTrace();
				}
			}
		}
		
		return res;
	}
	
	/**
	 * Returns the body's "allAccountCredentials" array, or null when parsing fails or the key is
	 * absent or not an array.
	 */
	public final JSONArray getAllAccountCredentials()
	{
		JSONArray accounts = null;
		
		String content = body;
		if( content != null && ( !OnlineUtils.isEmpty( content ) || JsonValidator.isJson( content ) ) )
		{
			try
			{
				JSONObject json = new JSONObject( content );
				accounts = json.getJSONArray( "allAccountCredentials" );
			}
			catch ( JSONException e )
			{
				e.printStackTrace();
			}
		}
		
		return accounts;
	}

	/**
	 * A JSON gift never matches any type. messageType must not be null, since equals is called on
	 * it.
	 */
	public final boolean hasType( String messageType )
	{
		return !isJsonGift() && messageType.equals( getType() );
	}
	
	/**
	 * True only when the envelope type is "gift" and the envelope gift_type is one of the two
	 * listed values; a missing gift_type gives null, which matches neither.
	 */
	public final boolean isJsonGift()
	{
		return "gift".equals( type ) && ( "customer_care".equals( json.optString( "gift_type", null ) ) || "hacker_redeem".equals( json.optString( "gift_type", null ) ) );
	}
	
	/**
	 * True when the message is a JSON gift and any entry of the body's "gifts" array is named
	 * "reset" or "agequestion"; the loop stops at the first such entry.
	 */
	public final boolean hasResetOrAgeGift()
	{
		boolean retVal = false;
		
		if( isJsonGift()
			&& getBodyJson() != null
			&& getBodyJson().has( "gifts" ) )
		{
			JSONArray infoGifts = getBodyJson().optJSONArray( "gifts" );
			for ( int i = 0; i < infoGifts.length(); ++i )
			{
				JSONObject infoGift = infoGifts.optJSONObject( i );
				if ( "reset".equals( infoGift.optString( "name", null ) ) )
				{
					retVal = true;
					break;
				}
				else if ( "agequestion".equals( infoGift.optString( "name", null ) ) )
				{
					retVal = true;
					break;
				}
			}
		}
		
		return retVal;
	}
	
	public final boolean isMandatoryRestoreSave()
	{
		return MANDATORY_RESTORE_SAVE.equals( type );
	}

	public final boolean isOptionalRestoreSave()
	{
		return OPTIONAL_RESTORE_SAVE.equals( type );
	}

	/**
	 * True if a gift name starts with 'char', i.e. char, char1, char2, ...
	 */
	public final boolean hasCharacterGift()
	{
		boolean retVal = false;
		
		if( this.isJsonGift() )
		{
			JSONObject bodyJson = this.getBodyJson();
			// Any failure here, such as a missing gifts array or an entry without a name, is
			// caught and leaves the result false. Example: names "coins", "char2" give true at
			// index 1.
			try
			{
				JSONArray giftsJson = bodyJson.getJSONArray( "gifts" );
				for ( int i = 0; i < giftsJson.length(); i++ )
				{
					JSONObject obj = giftsJson.getJSONObject( i );
					String str = obj.getString( "name" );
					
					//starts with 'char'
					if( str != null && str.startsWith( "char" ) )
					{
						retVal = true;
						break;
					}
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
		
		return retVal;
	}
	
	@Override
	public final void readFrom( DataInputStream dis ) throws IOException
	{
		// Fields are read in exactly the order writeTo wrote them; reordering either side misreads
		// saved data.
		id = Serializer.readString( dis );
		to = Serializer.readString( dis );
		body = Serializer.readString( dis );
		replyTo = Serializer.readString( dis );
		type = Serializer.readString( dis );
		deliverOn = Calendar.getInstance();
		// Dates are stored as epoch milliseconds, so the restored Calendar carries the default
		// time zone, not the one it was saved with.
		deliverOn.setTime( new Date( dis.readLong() ) );
		sentDate = Calendar.getInstance();
		sentDate.setTime( new Date( dis.readLong() ) );
		senderCredential = Serializer.readString( dis );
		replaceLabel = Serializer.readString( dis );
		
		try
		{
			json = new JSONObject( Serializer.readString( dis ) );
			rawJson = json.toString();
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
			// Unparseable saved JSON falls back to an empty object, so later gift checks see no
			// gift_type; rawJson then keeps its previous value.
			json = new JSONObject();
		}
		
		claimed = dis.readBoolean();
	}

	@Override
	public final void writeTo( DataOutputStream dos ) throws IOException
	{
		Serializer.writeString( id, dos );
		Serializer.writeString( to, dos );
		Serializer.writeString( body, dos );
		Serializer.writeString( replyTo, dos );
		Serializer.writeString( type, dos );
		// deliverOn, sentDate and json are dereferenced, so all three must be set before saving.
		dos.writeLong( deliverOn.getTime().getTime() );
		dos.writeLong( sentDate.getTime().getTime() );
		Serializer.writeString( senderCredential, dos );
		Serializer.writeString( replaceLabel, dos );
		Serializer.writeString( json.toString(), dos );
		
		dos.writeBoolean( claimed );
	}
	
	@Override
	public String toString()
	{
		return "[InboxMessage: type: " + type + " | created on: " + OnlineUtils.formatCalendar( sentDate ) + " | from: " + senderCredential + " | to: " + to + " body:" + body + " ]";
	}

	/**
	 * Extract a field from the Body string.
	 * @param field
	 * @return null if there is an error.
	 */
	public final String getString( String field )
	{
		// Any exception, including the one raised when getBodyJson returns null, yields null.
		String retVal = null;
		
		try
		{
			retVal = getBodyJson().getString( field );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		return retVal;
	}

	public final boolean isClaimed()
	{
		return claimed;
	}

	/** Sent by the game's service (customer care), not by a player: no player credential. */
	public final boolean isFromSystem()
	{
		// Any credential containing ':' counts as a player: "a:b" gives false, "admin" or null
		// gives true.
		return senderCredential == null || senderCredential.indexOf(':') < 0;
	}

	public final String getSenderId()
	{
		return senderCredential;
	}
}
