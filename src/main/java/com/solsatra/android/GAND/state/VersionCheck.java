/*
 * Checks that the MASTER-VERSION app property contains text decrypted from a stored string; if it
 * does not, a toast is shown, the thread sleeps about two seconds, and the app exits.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.GloftDMKP.solsatra.util.AesCipher;
import com.solsatra.gllib.GLLib;

final class VersionCheck {
   private static String obfuscatedKey = "+VEgteh2Bkvaz3oh5BvvPw==";
   private static String tamperMessage = "MASTER-VERSION has been modified. Changing this field is STRICTLY FORBIDDEN from OEM/Client team! ";

   public static void checkMasterVersion() {
      String masterVersion = GLLib.midlet.getAppProperty("MASTER-VERSION");
      AesCipher wrapper = AesCipher.getInstance();
      String encrypted = obfuscatedKey;
      byte[] key = new byte[9];
      // placeholder key bytes
      byte[] keyBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};

      int i;
      // The key is keyBytes in reverse order with 35 added to each byte.
      for(i = 0; i < 9; ++i) {
         key[i] = (byte)(keyBytes[9 - (i + 1)] + 35);
      }

      String keyString = new String(key, 0, 9);
      // indexOf returns -1 only when the decrypted text appears nowhere in the property.
      if (masterVersion.indexOf(wrapper.decrypt(encrypted, keyString)) == -1) {
         GLLib.postAppCommand("Show_Toast_" + tamperMessage);

         pause: {
            try {
               Thread.sleep(2000L);
            } catch (Exception e) {
               // If the sleep is interrupted, the block is left early and the app still exits.
               break pause;
            }
         }

         GLLib.exitApp();
      }
   }
}
