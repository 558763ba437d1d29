/*
 * Contract for a component that stores and returns an Attachment per SensorInfo, one attachment
 * for each sensor key.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.components.api;

import com.solsatra.android.GAND.GloftDMKP.solsatra.components.Attachment;
import com.solsatra.android.GAND.GloftDMKP.solsatra.sensor.SensorInfo;

public abstract interface Attachable
  extends Component
{
  public abstract Attachment getAttachment(SensorInfo paramSensorInfo);
  
  public abstract void setAttachment(SensorInfo paramSensorInfo, Attachment paramAttachment);
}
