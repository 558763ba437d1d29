package com.solsatra.android2d.socialnetwork;

public final class SignInFailureReason
{
  int serviceErrorCode;
  // -100 means no activity result code is known
  int activityResultCode = -100;
  
  /**
   * Without an activity result code, -100 is kept and toString prints only the service code.
   */
  public SignInFailureReason(int paramInt)
  {
    this(paramInt, -100);
  }
  
  public SignInFailureReason(int paramInt1, int paramInt2)
  {
    serviceErrorCode = paramInt1;
    activityResultCode = paramInt2;
  }
  
  public final String toString()
  {
    StringBuilder localStringBuilder = new StringBuilder("SignInFailureReason(serviceErrorCode:").append(GmsUtils.errorCodeToString(serviceErrorCode));
    String str;
    // -100 leaves out the activity part, giving "SignInFailureReason(serviceErrorCode:...)".
    if (activityResultCode == -100) {
      str = ")";
    } else {
      str = ",activityResultCode:" + GmsUtils.activityResultCodeToString(activityResultCode) + ")";
    }
    return localStringBuilder.append(str).toString();
  }
}
