/*
 * Gathers client identity values when constructed, mostly from the TrackingManager singleton.
 * writeTo then serializes them through NetworkByteOrderStream as two header bytes, a pair count,
 * and then pairs of unsigned field id and value.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

public class ClientInfo
{

	  /**
	   * Field ids written as unsigned ints ahead of each value in writeTo.
	   */
	  public static final int FIELD_0 = 0;
	  public static final int FIELD_1 = 1;
	  public static final int FIELD_2 = 2;
	  public static final int FIELD_3 = 3;
	  public static final int FIELD_4 = 4;
	  public static final int FIELD_5 = 5;
	  public static final int FIELD_6 = 6;
	  public static final int FIELD_7 = 7;
	
	  
	  /**
	   * Same id as FIELD_2; writeTo uses this one for the pair whose value is the fixed constant
	   * 2.
	   */
	  public static final int FIELD_2_ALIAS = 2;
	  
	  String clientId;
	  int clientVersion;
	  String platform;
	  String buildVersion;
	  int protocolVersion;
	  
	  String appKey;
	  
	  public ClientInfo(String appKey){
		  this.appKey = appKey;
		  this.clientId = TrackingManager.getInstance().getClientId();
		  this.clientVersion = TrackingManager.getGameGgi();
		  
		  
		  this.platform = "Java-GLOTv3";
		  this.buildVersion = TrackingManager.getInstance().getUserAgent();
		  // Drops the first seven characters of the user agent; a user agent shorter than seven
		  // characters makes substring throw.
		  this.buildVersion = this.buildVersion.substring(7);
		  this.protocolVersion = Integer.valueOf("327");
		  
	  }
	  
	  public void writeTo(NetworkByteOrderStream stream){
		  stream.writeHeader(NetworkByteOrderStream.TYPE_TWENTY); 
		  stream.writeHeader(NetworkByteOrderStream.TYPE_EIGHTEEN);
		  // The value 7 equals the number of id/value pairs written after it, so adding or
		  // removing a pair means changing it.
		  stream.writeInt(NetworkByteOrderStream.TYPE_SEVEN, true);
		  stream.writeInt(FIELD_0, true);
		  stream.writeString(platform);
		  stream.writeInt(FIELD_1, true);
		  stream.writeInt(clientVersion, true);
		  stream.writeInt(FIELD_3, true);
		  stream.writeString(clientId);
		  // Ids go out in the order 0, 1, 3, 2, 4, 5, 6; changing that order changes the bytes
		  // produced.
		  stream.writeInt(FIELD_2_ALIAS, true);
		  stream.writeInt(NetworkByteOrderStream.TYPE_TWO, true);
		  stream.writeInt(FIELD_4, true);
		  stream.writeString(appKey);
		  stream.writeInt(FIELD_5, true);
		  stream.writeString(buildVersion);
		  stream.writeInt(FIELD_6, true);
		  stream.writeInt(protocolVersion, true);
	  }
}
