/*
 * GUI element that draws either a social profile picture or a fallback sprite frame. Profiles live
 * in a static array shared by all instances. setAvatar stores one at an index,
 * ensureAvatarCapacity can swap in a larger, empty array, and setLoadedForCredential writes the
 * index of the matching profile into value slot 10. contains does the drawing: it uses slot 10 to
 * choose the profile image, otherwise image slot 8 and frame slot 9, and it always returns false.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.Alpha;
import com.solsatra.android.GAND.engine.Color2;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Vector2;
import com.solsatra.net.OnlineUtils;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.social.SocialProfile;
import com.solsatra.gllib.tilemap.PushNotifier;
import com.solsatra.gllib.tilemap.Image;

public final class FacebookAvatar extends GuiElement
{
    /**
     * Shared by every instance; starts with 1000 slots.
     */
    private static SocialProfile[] avatarUsers;
    private Color2 disabledTint;
    private Alpha tintAlpha;
    private Vector2 avatarSize;
    private boolean imageLoaded;
    
    /**
     * user must be non-null because its name is logged before the store. An index at or past the
     * array length throws ArrayIndexOutOfBoundsException.
     */
    public static void setAvatar(final int index, final SocialProfile user) {
        Log2.logWithTag("FacebookAvatar", "Setting avatar " + index + " to graph user " + user.getName());
        FacebookAvatar.avatarUsers[index] = user;
    }
    
    public static void ensureAvatarCapacity(final SocialProfile[] array) {
        // When the input is longer, the array is replaced by an empty one that is one slot longer
        // (1200 entries give 1201 slots), and profiles stored before are not carried over. Shorter
        // or equal inputs leave the array as it is.
        if (array.length > FacebookAvatar.avatarUsers.length) {
            FacebookAvatar.avatarUsers = new SocialProfile[array.length + 1];
        }
    }
    
    public FacebookAvatar(final int n, final short[] array, final int n2) {
        super(n, array, n2);
        // Disabled drawing uses black at alpha 140; enabled drawing is white with tintAlpha, fully
        // opaque at 255.
        this.disabledTint = new Color2(0.0f, 0.0f, 0.0f, 140.0f);
        this.tintAlpha = new Alpha(255);
        this.avatarSize = new Vector2(100.0f, 100.0f);
        this.imageLoaded = false;
        // The element starts visible only when flag 11 is set.
        this.setVisible(this.isFlagSet(11));
    }
    
    /**
     * Null credentials become a null string, which setLoadedForCredential only logs.
     */
    public final void setCredentials(final Object credentials) { setLoadedForCredential(credentials == null ? null : credentials.toString()); }

    public final void setLoadedForCredential(final String s) {
        Log2.log("GUIElement_FacebookAvatar: SetFacebookAvatarLoaded: Looking for GraphUser for credentials " + s);
        if (FacebookAvatar.avatarUsers == null || s == null) {
            Log2.log("GUIELement_FacebookAvatar: WARNING. m_ImageUsers=" + FacebookAvatar.avatarUsers + " and/or graphUserCredential " + s + " are NULL");
        }
        else {
            // The first index whose id passes OnlineUtils.contains against the credential string
            // wins, and later entries are not checked.
            for (int i = 0; i < FacebookAvatar.avatarUsers.length; ++i) {
                if (FacebookAvatar.avatarUsers[i] == null) {
                    continue;
                }
                Log2.log("GUIElement_FacebookAvatar: SetFacebookAvatarLoaded: Checking m_ImageUsers[i]=" + FacebookAvatar.avatarUsers[i].getId());
                if (FacebookAvatar.avatarUsers[i] != null && OnlineUtils.contains(s, FacebookAvatar.avatarUsers[i].getId())) {
                    Log2.log("GUIElement_FacebookAvatar: SetFacebookAvatarLoaded: Found GraphUser " + FacebookAvatar.avatarUsers[i].getName() + " for credentials " + s);
                    Log2.logWithTag("GUIElement_FacebookAvatar", "Setting image as loaded with GraphUser at the index: " + i);
                    // Slot 10 holds the index that contains reads; when nothing matches, the error
                    // is logged and slot 10 keeps its earlier value.
                    this.setValueAt(10, (short)i);
                    return;
                }
            }
            Log2.log("GUIELement_FacebookAvatar: ERROR. Trying to set an image for user with credential " + s + " but user not in m_ImageUsers list");
        }
    }
    
    @Override
    public final boolean contains(final float n, final float n2) {
        final short n3 = this.values[8];
        final short n4 = this.values[9];
        final short n5 = this.values[10];
        // A slot 10 value of -1, an empty entry or a profile without a picture all fall through to
        // the sprite-frame path.
        if (n5 != -1 && FacebookAvatar.avatarUsers[n5] != null && FacebookAvatar.avatarUsers[n5].getProfile() != null) {
            if (FacebookAvatar.avatarUsers[n5] != null && FacebookAvatar.avatarUsers[n5].getProfile() != null) {
                if (!this.isEnabled()) {
                    GlBatch.setMode(4);
                    GlBatch.setColor((int)this.disabledTint.r, (int)this.disabledTint.g, (int)this.disabledTint.b, (int)this.disabledTint.a);
                }
                else {
                    GlBatch.setMode(0);
                    GlBatch.setColor(255, 255, 255, this.tintAlpha.value);
                }
                final PushNotifier texture = FacebookAvatar.avatarUsers[n5].getProfile();
                // scale the avatar texture to the element size, in percent
                this.avatarSize.set(this.values[6] * 100 / texture.getWidth(), this.values[7] * 100 / texture.getHeight());
                GLLib.drawImageScaled(FacebookAvatar.avatarUsers[n5].getProfile(), (int)(this.bounds.x + n), (int)(this.bounds.y + n2), 20, (int)this.avatarSize.x, (int)this.avatarSize.y);
            }
        }
        else {
            final Image image = ScreenManager.getImage(n3);
            if (image == null) {
                // Without an image for slot 8, the miss is logged and nothing is drawn.
                Log2.logMissing();
            }
            else {
                // The fallback frame uses the element's width and height values directly as its
                // draw size.
                this.avatarSize.set(this.values[6], this.values[7]);
                if (!this.isEnabled()) {
                    GlBatch.setMode(4);
                    GlBatch.setColor((int)this.disabledTint.r, (int)this.disabledTint.g, (int)this.disabledTint.b, (int)this.disabledTint.a);
                }
                else {
                    GlBatch.setMode(0);
                    GlBatch.setColor(255, 255, 255, this.tintAlpha.value);
                }
                // Errors from paintFrame are logged and swallowed, so one bad frame does not stop
                // the rest of the draw pass.
                try {
                    image.paintFrame(n4, this.bounds.x + n, this.bounds.y + n2, this.avatarSize.x, this.avatarSize.y, 0.0f);
                }
                catch (Exception ex) {
                    Log2.log("Error: spriteSheet.PaintFrame(frameId, mPos.x + dx, mPos.y + dy, mScale.x, mScale.y, 0)");
                }
            }
        }
        return false;
    }
    
    static {
        FacebookAvatar.avatarUsers = new SocialProfile[1000];
    }
}
