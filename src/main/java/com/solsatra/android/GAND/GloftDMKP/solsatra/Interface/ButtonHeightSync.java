/*
 * Makes two buttons the same height by raising the shorter one to the taller one's height.
 * PopupBuilder posts it to the right button's queue, so the heights are read after build returns
 * rather than during it.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

import android.widget.Button;

class ButtonHeightSync implements Runnable
{
    final PopupBuilder container;
    final Button leftButton;
    final Button rightButton;

    ButtonHeightSync(PopupBuilder container, Button leftButton, Button rightButton)
    {
        this.container = container;

        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    @Override
    public void run()
    {
        int leftHeight = this.leftButton.getHeight();
        int rightHeight = this.rightButton.getHeight();

        // Equal heights change nothing; for example, 40 px and 56 px sets the left button to 56
        // px.
        if (leftHeight < rightHeight)
        {
            this.leftButton.setHeight(rightHeight);
        }
        else if (rightHeight < leftHeight)
        {
            this.rightButton.setHeight(leftHeight);
        }
    }
}
