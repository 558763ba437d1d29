/*
 * Integer codes for DmkOnline.queueAction: a handled login dialog queues CODE_RETRY, and keeping
 * the local save queues CODE_UPLOAD.
 */
package com.solsatra.android.GAND.social;

public interface ActionCodes
{
    public Integer CODE_NONE = -1;
    public Integer CODE_LOCAL = 1;
    public Integer CODE_REMOTE = 2;
    public Integer CODE_UPLOAD = 3;
    public Integer CODE_RETRY = 4;
    public Integer CODE_SKIP = 5;
    public Integer CODE_ERROR = 6;
    public Integer CODE_DONE = 7;
}
