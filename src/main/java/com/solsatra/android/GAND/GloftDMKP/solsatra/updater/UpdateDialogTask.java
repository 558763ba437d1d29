/*
 * Shows the update-available dialog using the app's own launcher icon. The dialog text and buttons
 * depend on whether the update is mandatory, and only optional updates get a later button. The
 * shown dialog is stored as the owner's dialog, which the error listeners later reuse or dismiss.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupBuilder;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfigManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;

class UpdateDialogTask implements Runnable {
   final boolean mandatory;
   final UpdateManager owner;

   UpdateDialogTask(UpdateManager owner, boolean mandatory) {
      this.owner = owner;
      this.mandatory = mandatory;
   }

   @Override
   public void run() {
      Drawable icon = AppSettingsUtils.getContext().getApplicationInfo().loadIcon(AppSettingsUtils.getContext().getPackageManager());
      // A new mutated copy made from the constant state keeps the color filter off the original
      // icon, which is also shown unfiltered as the game image.
      Drawable dimmedIcon = icon.getConstantState().newDrawable().mutate();
      // The LightingColorFilter multiplies each channel by the parsed color and adds zero, and it
      // tints only the copy used as the content image.
      dimmedIcon.setColorFilter(new LightingColorFilter(Color.parseColor("#33333333"), 0));
      PopupBuilder builder = new PopupBuilder(AppSettingsUtils.getContext(), InterfaceConfigManager.getFullUpdatingConfig());
      builder.setContentImage(dimmedIcon).setContentCropToFill(true).setGameImage(icon).setTitle(this.owner.strings.getString("UPDATE_AVAILABLE_TITLE")).setMessage(this.mandatory ? this.owner.strings.getString("UPDATE_MANDATORY") : this.owner.strings.getString("UPDATE_AVAILABLE"));
      if (!this.mandatory) {
         builder.setLeftButton(this.owner.strings.getString("LATER"), new LaterButtonListener(this));
      }

      builder.setRightButton(this.owner.strings.getString("UPDATE_NOW"), new UpdateNowButtonListener(this));
      this.owner.dialog = builder.show();
   }
}
