/*
 * Builds a PopupDialog from the simple popup layout. It starts from styling values copied out of a
 * SimplePopupConfig, and chained setter calls then override them. Each setter writes into one
 * shared PopupParams2 and returns the builder, and no view is touched until build() inflates the
 * layout. build() applies those values along with the global font, text sizes and corner radius
 * read from InterfaceConfigManager, hides any part whose text or image is empty, and binds each
 * visible button through PopupDialog.bindCallback so its click reaches its PopupCallback. show()
 * is build() followed by showing the dialog.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftDMKP.R;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfigManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.SimplePopupConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.DeviceInfo;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.StringResources;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader.ResourceLoader;

public class PopupBuilder2 {
    /**
     * Holds every value build() reads; setters change it in place, so two build() calls give two
     * dialogs from the same current values.
     */
    private final PopupParams2 params;

    /**
     * Config defaults are loaded first, so any setter called afterwards overrides the matching
     * config value.
     */
    public PopupBuilder2(Context a_oContext, SimplePopupConfig a_oPopupConfig) {
        this.params = new PopupParams2(a_oContext);
        this.params.loadSettings(a_oPopupConfig);
    }

    /**
     * Matches the alignment word ignoring case; right-to-left text forces FIT_END whatever the
     * word, and an unrecognised word leaves the scale type unchanged. The alignment must not be
     * null, since equalsIgnoreCase is called on it; build() only calls this with a non-empty
     * value.
     */
    public static void applyImageGravity(ImageView imageView, String alignment) {
        if (alignment.equalsIgnoreCase("right") || StringResources.getInstance().isRightToLeft()) {
            imageView.setScaleType(ImageView.ScaleType.FIT_END);
        } else if (alignment.equalsIgnoreCase("left")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
        } else if (alignment.equalsIgnoreCase("center")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Same matching as applyImageGravity but sets text gravity; a word other than right, left or
     * center leaves the gravity as the layout set it.
     */
    public static void applyTextGravity(TextView textView, String alignment) {
        if (alignment.equalsIgnoreCase("right") || StringResources.getInstance().isRightToLeft()) {
            // Right-to-left text forces RIGHT.
            textView.setGravity(Gravity.RIGHT);
        } else if (alignment.equalsIgnoreCase("left")) {
            textView.setGravity(Gravity.LEFT);
        } else if (alignment.equalsIgnoreCase("center")) {
            textView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Uses the theme-aware getDrawable overload on API 21 and above and the single-argument form
     * below it.
     */
    private Drawable loadDrawable(int a_nResourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return this.params.context.getResources().getDrawable(a_nResourceId, this.params.context.getTheme());
        }
        return this.params.context.getResources().getDrawable(a_nResourceId);
    }

    public PopupDialog build() {
        PopupDialog a_oDialog = new PopupDialog(this.params.context);
        // A ColorDrawable of 0 is fully transparent, so the window draws nothing of its own behind
        // the inflated layout.
        a_oDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        a_oDialog.setCancelable(this.params.cancelable);
        // Hides the system bars before the dialog is shown; onWindowFocusChanged reapplies this
        // whenever the window regains focus.
        PopupDialog.applyImmersiveMode(a_oDialog.getWindow());
        // Inflated with a null parent, so the root gets its size from the MATCH_PARENT params
        // passed to addContentView, filling the dialog window.
        ViewGroup a_oContent = (ViewGroup) ((LayoutInflater) this.params.context.getSystemService("layout_inflater")).inflate(R.layout.gl_wp_simple_popup, null);
        a_oDialog.addContentView(a_oContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout a_oPopupLayout = (LinearLayout) a_oContent.findViewById(R.id.gl_wp_simplePopupLayout);
        ImageView a_oPopupContentImage = (ImageView) a_oContent.findViewById(R.id.gl_wp_simplePopupContentImage);
        TextView a_oPopupTitle = (TextView) a_oContent.findViewById(R.id.gl_wp_simplePopupTitleTv);
        TextView a_oPopupMessage = (TextView) a_oContent.findViewById(R.id.gl_wp_simplePopupMessageTv);
        Button a_oPopupLeftButton = (Button) a_oContent.findViewById(R.id.gl_wp_simplePopupLeftButton);
        ImageView a_oButtonSpace = (ImageView) a_oContent.findViewById(R.id.gl_wp_simplePopupButtonSpace);
        Button a_oPopupRightButton = (Button) a_oContent.findViewById(R.id.gl_wp_simplePopupRightButton);
        Typeface a_oSimpleFont = InterfaceConfigManager.getSimpleFont();
        // The background drawable is only copied and customised when a color or a radius of 0 or
        // more is configured; otherwise the layout keeps its default background.
        if (!TextUtils.isEmpty(this.params.backgroundColor) || InterfaceConfigManager.getSimpleBackgroundRadius() >= 0) {
            // newDrawable().mutate() gives this dialog its own drawable state, so the color and
            // radius changes below do not alter other users of the same resource.
            LayerDrawable a_oBackground = (LayerDrawable) loadDrawable(R.drawable.gl_wp_simple_popup_bg).getConstantState().newDrawable().mutate();
            GradientDrawable a_oSimpleBackground = (GradientDrawable) a_oBackground.findDrawableByLayerId(R.id.gl_wp_simplePopupBGLayer);
            if (!TextUtils.isEmpty(this.params.backgroundColor)) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so a malformed configured color fails the whole build.
                a_oSimpleBackground.setColor(Color.parseColor(this.params.backgroundColor));
            }
            if (InterfaceConfigManager.getSimpleBackgroundRadius() >= 0) {
                // The radius is in dp: 8 dp on a device where dpToPixels returns 16.0 gives 16
                // pixels after the int cast, and 0 gives square corners.
                a_oSimpleBackground.setCornerRadius((int) DeviceInfo.getInstance().dpToPixels((float) InterfaceConfigManager.getSimpleBackgroundRadius()));
            }
            a_oBackground.setDrawableByLayerId(R.id.gl_wp_popupBGLayer, a_oSimpleBackground);
            a_oPopupLayout.setBackground(a_oBackground);
        }
        // A height of 0 or less keeps the layout's own height; a positive value is taken as dp and
        // converted to pixels.
        if (this.params.contentImageHeight > 0) {
            a_oPopupContentImage.getLayoutParams().height = (int) DeviceInfo.getInstance().dpToPixels((float) this.params.contentImageHeight);
        }
        if (!TextUtils.isEmpty(this.params.contentImageAlign)) {
            applyImageGravity(a_oPopupContentImage, this.params.contentImageAlign);
        }
        // Made visible first so each branch below only needs to hide it when no image results.
        a_oPopupContentImage.setVisibility(View.VISIBLE);
        // A Drawable takes precedence over a path; setContentImage and setContentImageUrl each
        // clear the other.
        if (this.params.contentImage != null) {
            a_oPopupContentImage.setImageDrawable(this.params.contentImage);
        } else if (!TextUtils.isEmpty(this.params.contentImageUrl)) {
            Drawable drawable = null;
            if (GameConfig.getInstance().assetExists(AppSettingsUtils.getContext(), "gl_wp_images", InterfaceConfigManager.getLogoImage())) {
                drawable = ResourceLoader.readDrawable(AppSettingsUtils.getContext(), "gl_wp_images/" + this.params.contentImageUrl);
            } else {
                drawable = ResourceLoader.readDrawable(AppSettingsUtils.getContext(), this.params.contentImageUrl);
            }
            // An image that cannot be read hides the view rather than leaving an empty space.
            if (drawable != null) {
                a_oPopupContentImage.setImageDrawable(drawable);
            } else {
                a_oPopupContentImage.setVisibility(View.GONE);
            }
        } else {
            a_oPopupContentImage.setVisibility(View.GONE);
        }
        // A null font keeps the layout's typeface; the same font goes to the title, the message
        // and both buttons.
        if (a_oSimpleFont != null) {
            a_oPopupTitle.setTypeface(a_oSimpleFont);
        }
        // Sizes of 0 or less keep the layout's text size; positive values are in scaled pixels.
        if (InterfaceConfigManager.getSimpleTitleTextSize() > 0) {
            a_oPopupTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getSimpleTitleTextSize());
        }
        if (!TextUtils.isEmpty(this.params.titleAlign)) {
            applyTextGravity(a_oPopupTitle, this.params.titleAlign);
        }
        // Reset to visible, then hidden when there is no title, so an empty title leaves no gap;
        // the title color is only parsed when a title is shown.
        a_oPopupTitle.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(this.params.title)) {
            a_oPopupTitle.setVisibility(View.GONE);
        } else {
            a_oPopupTitle.setText(this.params.title);
            if (!TextUtils.isEmpty(this.params.titleColor)) {
                a_oPopupTitle.setTextColor(Color.parseColor(this.params.titleColor.toString()));
            }
        }
        if (a_oSimpleFont != null) {
            a_oPopupMessage.setTypeface(a_oSimpleFont);
        }
        if (InterfaceConfigManager.getSimpleMessageTextSize() > 0) {
            a_oPopupMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getSimpleMessageTextSize());
        }
        if (!TextUtils.isEmpty(this.params.messageAlign)) {
            applyTextGravity(a_oPopupMessage, this.params.messageAlign);
        }
        // Same rule as the title: an empty message hides the view, and its color is only parsed
        // when text is shown.
        a_oPopupMessage.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(this.params.message)) {
            a_oPopupMessage.setVisibility(View.GONE);
        } else {
            a_oPopupMessage.setText(this.params.message);
            if (!TextUtils.isEmpty(this.params.messageColor)) {
                a_oPopupMessage.setTextColor(Color.parseColor(this.params.messageColor.toString()));
            }
        }
        if (a_oSimpleFont != null) {
            a_oPopupLeftButton.setTypeface(a_oSimpleFont);
            a_oPopupRightButton.setTypeface(a_oSimpleFont);
        }
        if (InterfaceConfigManager.getSimpleButtonTextSize() > 0) {
            a_oPopupLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getSimpleButtonTextSize());
            a_oPopupRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getSimpleButtonTextSize());
        }
        // With no left text the spacer is hidden as well, so the right button is not pushed aside
        // by an empty gap.
        if (TextUtils.isEmpty(this.params.leftButtonText)) {
            a_oPopupLeftButton.setVisibility(View.GONE);
            a_oButtonSpace.setVisibility(View.GONE);
        } else {
            a_oPopupLeftButton.setVisibility(View.VISIBLE);
            a_oButtonSpace.setVisibility(View.VISIBLE);
            a_oPopupLeftButton.setText(this.params.leftButtonText);
            if (!TextUtils.isEmpty(this.params.leftButtonTextColor)) {
                a_oPopupLeftButton.setTextColor(Color.parseColor(this.params.leftButtonTextColor));
            }
            // Only buttons that have text get a click listener, so a hidden button is never bound.
            a_oDialog.bindCallback(a_oPopupLeftButton, this.params.leftCallback);
        }
        if (TextUtils.isEmpty(this.params.rightButtonText)) {
            a_oPopupRightButton.setVisibility(View.GONE);
        } else {
            a_oPopupRightButton.setVisibility(View.VISIBLE);
            a_oPopupRightButton.setText(this.params.rightButtonText);
            if (!TextUtils.isEmpty(this.params.rightButtonTextColor)) {
                a_oPopupRightButton.setTextColor(Color.parseColor(this.params.rightButtonTextColor));
            }
            // When the right button is the only one, it takes the long-button width from resources
            // instead of the width it has beside a left button.
            if (TextUtils.isEmpty(this.params.leftButtonText)) {
                ViewGroup.LayoutParams lps = a_oPopupRightButton.getLayoutParams();
                lps.width = this.params.context.getResources().getDimensionPixelSize(R.dimen.gl_wp_simple_popup_button_long_width);
                a_oPopupRightButton.setLayoutParams(lps);
            }
            a_oDialog.bindCallback(a_oPopupRightButton, this.params.rightCallback);
        }
        // Returned unshown; show() or the caller shows it.
        return a_oDialog;
    }

    public PopupBuilder2 setContentImageHeight(int a_nHeight) {
        this.params.contentImageHeight = a_nHeight;
        return this;
    }

    /**
     * Clears any image path so this Drawable is what build() displays.
     */
    public PopupBuilder2 setContentImage(Drawable a_oDrawable) {
        this.params.contentImage = a_oDrawable;
        this.params.contentImageUrl = "";
        return this;
    }

    /**
     * An empty or null title hides the title view in build().
     */
    public PopupBuilder2 setTitle(CharSequence a_oText) {
        this.params.title = a_oText;
        return this;
    }

    /**
     * Empty or null text hides the button and the spacer in build() and leaves the callback
     * unbound.
     */
    public PopupBuilder2 setLeftButton(CharSequence a_pchButtonText, PopupCallback a_oCallback) {
        this.params.leftButtonText = a_pchButtonText;
        this.params.leftCallback = a_oCallback;
        return this;
    }

    /**
     * Takes a string Color.parseColor accepts, such as "#FF202020"; empty or null keeps the
     * drawable's own color.
     */
    public PopupBuilder2 setBackgroundColor(String a_oColor) {
        this.params.backgroundColor = a_oColor;
        return this;
    }

    /**
     * Defaults to false in PopupParams2, so the dialog cannot be cancelled unless this enables it.
     */
    public PopupBuilder2 setCancelable(boolean a_bCancelable) {
        this.params.cancelable = a_bCancelable;
        return this;
    }

    /**
     * Builds a fresh dialog on each call, so the builder can be shown again with changed values.
     */
    public PopupDialog show() {
        PopupDialog a_oDialog = build();
        a_oDialog.show();
        return a_oDialog;
    }

    /**
     * An empty or null message hides the message view in build().
     */
    public PopupBuilder2 setMessage(CharSequence a_oText) {
        this.params.message = a_oText;
        return this;
    }

    /**
     * If no left button is set, this button takes the long width in build().
     */
    public PopupBuilder2 setRightButton(CharSequence a_pchButtonText, PopupCallback a_oCallback) {
        this.params.rightButtonText = a_pchButtonText;
        this.params.rightCallback = a_oCallback;
        return this;
    }

    /**
     * Clears any Drawable set earlier, since build() checks the Drawable before the path.
     */
    public PopupBuilder2 setContentImageUrl(String a_oImagePath) {
        this.params.contentImage = null;
        this.params.contentImageUrl = a_oImagePath;
        return this;
    }

    /**
     * Accepts right, left or center ignoring case; an empty value skips alignment in build().
     */
    public PopupBuilder2 setContentImageAlign(String align) {
        this.params.contentImageAlign = align;
        return this;
    }

    public PopupBuilder2 setTitleAlign(String align) {
        this.params.titleAlign = align;
        return this;
    }

    /**
     * Parsed with Color.parseColor only when a title is shown; empty keeps the layout color.
     */
    public PopupBuilder2 setTitleColor(String color) {
        this.params.titleColor = color;
        return this;
    }

    public PopupBuilder2 setMessageAlign(String align) {
        this.params.messageAlign = align;
        return this;
    }

    public PopupBuilder2 setMessageColor(String color) {
        this.params.messageColor = color;
        return this;
    }

    public PopupBuilder2 setLeftButtonTextColor(String color) {
        this.params.leftButtonTextColor = color;
        return this;
    }

    public PopupBuilder2 setRightButtonTextColor(String color) {
        this.params.rightButtonTextColor = color;
        return this;
    }
}
