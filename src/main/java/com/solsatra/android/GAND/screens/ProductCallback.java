/*
 * When opened, passes its stored product code to the owning ShopCallback's menu through
 * onPurchaseCode; ShopCallback creates it from a bought item's type.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.screens.listener.StateListener;

final class ProductCallback implements StateListener
{
    private String code;
    private ShopCallback owner;
    
    ProductCallback(final ShopCallback owner, final String code) {
        this.owner = owner;
        this.code = code;
    }
    
    @Override
    public final void onOpen() {
        this.owner.menu.onPurchaseCode(this.code);
    }
    
    @Override
    public final void onClose() {
    }
}
