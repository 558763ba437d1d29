package com.solsatra.gllib.profile;

import com.solsatra.gllib.settings.FeatureFlags;

final class ServiceThread extends Thread
{
    private Object[] args;

    ServiceThread(Object[] opArgs)
    {
        this.args = opArgs;
    }

    /**
     * Does nothing unless FeatureFlags.dynamicLightEnabled is set. Cases 3 to 5 cast args, so args
     * must hold those Strings or that ResponseBuffer. Other requestType values only reach
     * access$2300.
     */
    public final void run()
    {
        if (FeatureFlags.dynamicLightEnabled)
        {
            switch (Label.requestType)
            {
                case 1:
                    Label.access$3000();
                    break;
                case 2:
                    Label.access$200();
                    break;
                case 3:
                    Label.access$3200((String) this.args[0]);
                    break;
                case 4:
                    Label.access$2800((String) this.args[0], (String) this.args[1]);
                    break;
                case 5:
                    Label.access$3100((String) this.args[0], (ResponseBuffer) this.args[1]);
                    break;
                case 6:
                    Label.access$600();
                    break;
            }
            Label.access$2300();
        }
    }
}
