/*
 * Result codes that popup calls return as plain ints through code; -1 means undefined and 0
 * success.
 */
package com.solsatra.android2d.popups;

public enum StorageStatus
{

    E_UNDEFINED(-1),
    E_SUCCESSFUL(0),
    E_FILE_NOT_VALID(1),
    E_FILE_DOWNLONDING(2),
    E_FILE_DOWNLOND_FAILED(3),
    E_BRIDGE_CLASS_NEVER_INIT(4),
    E_UNZIP_FAILED(5),
    E_FAILED_TO_CREATE_WEBVIEW(6);

    private StorageStatus(int i)
    {
        code = i;
    }

    final int code;
}
