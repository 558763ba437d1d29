/*
 * Callable that PopUps.showPopUp runs on the UI thread through a FutureTask; it asks the stored
 * view component to show the url with the query and returns its StorageStatus, or
 * E_FAILED_TO_CREATE_WEBVIEW when initView has not created a component.
 */
package com.solsatra.android2d.popups;

import java.util.concurrent.Callable;

final class GuiNode
    implements Callable
{

    GuiNode(String url, String query)
    {
        this.url = url;
        this.query = query;
    }

    @Override
    public final Object call()
    {
        GuiBar guibar = GuiBar.getInstance();
        StorageStatus storagestatus = StorageStatus.E_UNDEFINED;
        if(guibar.component == null)
        {
            storagestatus = StorageStatus.E_FAILED_TO_CREATE_WEBVIEW;
            PopUps.reportFailure();
        } else
        {
            storagestatus = guibar.component.showComponent(true, url, query);
        }
        return storagestatus;
    }

    private String url;
    private String query;
}
