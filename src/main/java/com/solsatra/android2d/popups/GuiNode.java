package com.solsatra.android2d.popups;

import java.util.concurrent.Callable;

/**
 * Shows the pop-up view on the UI thread and returns its StorageStatus. It gives
 * E_FAILED_TO_CREATE_WEBVIEW when no component exists.
 */
final class GuiNode
    implements Callable
{

    GuiNode(String s, String s1)
    {
        url = s;
        query = s1;
    }

    @Override
    public final Object call()
    {
        GuiBar guibar = GuiBar.getInstance();
        String s = url;
        String s1 = query;
        StorageStatus storagestatus = StorageStatus.E_UNDEFINED;
        if(guibar.component == null)
        {
            storagestatus = StorageStatus.E_FAILED_TO_CREATE_WEBVIEW;
            int i = storagestatus.code;
            PopUps.reportFailure();
        } else
        {
            storagestatus = guibar.component.showComponent(true, s, s1);
        }
        return storagestatus;
    }

    private String url;
    private String query;
}
