/*
 * Pairs a Play services error code with an optional activity result code and renders both as text
 * through GmsUtils.
 */
package com.solsatra.android2d.socialnetwork;

public final class SignInFailureReason
{
  int serviceErrorCode;
  // -100 means no activity result code is known
  int activityResultCode = -100;
  
  public SignInFailureReason(int serviceErrorCode)
  {
    this(serviceErrorCode, -100);
  }
  
  public SignInFailureReason(int serviceErrorCode, int activityResultCode)
  {
    this.serviceErrorCode = serviceErrorCode;
    this.activityResultCode = activityResultCode;
  }
  
  public final String toString()
  {
    // With only a service code, as in new SignInFailureReason(30), the text closes right after the
    // converted code; otherwise ",activityResultCode:" and the converted result code come before
    // the closing parenthesis.
    StringBuilder localStringBuilder = new StringBuilder("SignInFailureReason(serviceErrorCode:").append(GmsUtils.errorCodeToString(serviceErrorCode));
    String str;
    if (activityResultCode == -100) {
      str = ")";
    } else {
      str = ",activityResultCode:" + GmsUtils.activityResultCodeToString(activityResultCode) + ")";
    }
    return localStringBuilder.append(str).toString();
  }
}
