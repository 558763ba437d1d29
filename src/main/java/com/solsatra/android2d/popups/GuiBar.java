/*
 * Singleton holding the popup view component and the activity and frame layout it is shown in.
 * PopUps.initView and PopUps.showPopUp attach the current activity and set up the component, and
 * close and openBrowser then act through these stored references.
 */
package com.solsatra.android2d.popups;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

public final class GuiBar
{

    private GuiBar()
    {
        component = null;
    }

    public static GuiBar getInstance()
    {
        if(instance == null)
            instance = new GuiBar();
        return instance;
    }

    /**
     * Returns true only when a component exists whose web view is present and visible; it then
     * records an exit: action, flags the web client to close and posts the close work to the UI
     * thread.
     */
    public static boolean close()
    {
        Boolean boolean1 = Boolean.valueOf(false);
        if(instance != null)
        {
            GuiBar guibar = instance;
            if(guibar.component != null)
            {
                PopUpsViewComponent popupsviewcomponent = guibar.component;
                if(popupsviewcomponent.webView == null || !popupsviewcomponent.visible)
                    boolean1 = Boolean.valueOf(false);
                else
                {
                    PopUps.trackAction("exit:");
                    popupsviewcomponent.webClient.shouldClose = true;
                    popupsviewcomponent.host.activity.runOnUiThread(new ControllerEventRunner(popupsviewcomponent));
                    boolean1 = Boolean.valueOf(true);
                }
            }
        }
        return boolean1.booleanValue();
    }

    /**
     * Null arguments keep the previous activity and frame layout and only report failure.
     */
    public final void attach(Activity activity1, FrameLayout framelayout)
    {
        if(activity1 == null || framelayout == null)
        {
            int i = StorageStatus.E_UNDEFINED.code;
            PopUps.reportFailure();
        } else
        {
            activity = activity1;
            frameLayout = framelayout;
        }
    }

    /**
     * Opens the link with a VIEW intent; any exception, such as no app to handle it or no attached
     * activity, is ignored.
     */
    public final void openBrowser(String s)
    {
        if(s == null || s.isEmpty())
            return;
        (new StringBuilder("OpenBrowser:\n")).append(s);
        try
        {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(s));
            activity.startActivity(intent);
        }
        catch(Exception exception) { }
    }

    private static GuiBar instance;
    PopUpsViewComponent component;
    Activity activity;
    FrameLayout frameLayout;

}
