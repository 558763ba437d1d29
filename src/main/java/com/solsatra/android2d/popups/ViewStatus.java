/*
 * Visibility states; onVisibilityChanged only compares incoming codes with E_VS_VISIBLE's 2.
 */
package com.solsatra.android2d.popups;

public enum ViewStatus
{

    E_VS_UNDEFINED(-1),
    E_VS_NOT_DOWNLOAD(0),
    E_VS_INVISIBLE(1),
    E_VS_VISIBLE(2);

    private ViewStatus(int i)
    {
        code = i;
    }

    final int code;
}
