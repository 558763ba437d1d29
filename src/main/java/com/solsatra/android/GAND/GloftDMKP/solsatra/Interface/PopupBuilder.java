package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftDMKP.R;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfigManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.DeviceInfo;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.StringResources;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader.ResourceLoader;

/**
 * Builder to create and show {@link AlertDialog2} objects
 */

public class PopupBuilder {

    /**
     * Filled from the interface config at construction; every setter overwrites one field and
     * build() reads them all, so setters may run in any order before build().
     */
    private final PopupParams params;

    /**
     * Config values are loaded first, so a later setter call overrides the config value for that
     * field.
     */
    public PopupBuilder(Context context, InterfaceConfig interfaceConfig)
    {
        this.params = new PopupParams(context);
        this.params.loadSettings(interfaceConfig);
    }

    /**
     * Sets the content image for the dialog
     * @param d {@link Drawable} object to be used in the Content Image
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setContentImage(Drawable d)
    {
        this.params.contentImage = d;
        // Clearing the path keeps build() from falling back to loading a file; the drawable wins
        // whenever both are set.
        this.params.contentImageUrl = "";

        return this;
    }

    /**
     * Sets the content image for the dialog to be loaded from a path
     * @param url Path to load image from
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setContentImageUrl(String url)
    {
        // Clearing the drawable matters because build() checks the drawable before the path.
        this.params.contentImage = null;
        this.params.contentImageUrl = url;

        return this;
    }

    /**
     * Sets whether the content image will be downscaled or fill the whole space
     * @param crop Set to true to fill the whole space, set to false to fit the entire image
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setContentCropToFill(boolean crop)
    {
        this.params.contentCropToFill = crop;

        return this;
    }

    /**
     * Sets the logo image to be used in the dialog
     * @param d {@link Drawable} object to be used in the Logo Image
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setLogoImage(Drawable d)
    {
        this.params.logoImage = d;

        return this;
    }

    /**
     * Sets the logo image for the dialog to be loaded from a path
     * @param url Path to load image from
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setLogoImageUrl(String url)
    {
        // Unlike the content image setters, setLogoImage does not clear logoImageUrl, but build()
        // still prefers a non-null drawable.
        this.params.logoImage = null;
        this.params.logoImageUrl = url;

        return this;
    }

    /**
     * Sets the icon resource for the game image of the dialog.
     * @param iconRes Resource id of the icon
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setIconResource(int iconRes)
    {
        this.params.gameImage = null;
        // build() checks gameImageRes before gameImage, so a resource id other than -1 always
        // wins.
        this.params.gameImageRes = iconRes;

        return this;
    }

    /**
     * Sets the game image to be used in the dialog.
     * @param d {@link Drawable} object to be used in the Game Image
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setGameImage(Drawable d)
    {
        this.params.gameImage = d;
        // -1 is the "no resource" marker that build() tests for; without resetting it an earlier
        // resource id would hide this drawable.
        this.params.gameImageRes = -1;

        return this;
    }

    /**
     * Sets the title for the dialog
     * @param titleRes String resource id of the title
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setTitleRes(int titleRes)
    {
        this.params.title = this.params.context.getText(titleRes);

        return this;
    }

    /**
     * Sets the title for the dialog
     * @param title String to be used as title
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setTitle(CharSequence title)
    {
        this.params.title = title;

        return this;
    }

    /**
     * Sets the message for the dialog
     * @param messageRes String resource id of the message
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setMessageRes(int messageRes)
    {
        this.params.message = this.params.context.getText(messageRes);

        return this;
    }

    /**
     * Sets the message for the dialog
     * @param message String to be used as message
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setMessage(CharSequence message)
    {
        this.params.message = message;

        return this;
    }

    /**
     * Shows the progress bar in the dialog
     * @return Self, to be able to chain calls
     */
    public PopupBuilder showProgress()
    {
        this.params.showProgress = true;

        return this;
    }

    /**
     * Sets the text for the right button in the dialog and its callback.
     * @param rightButtonRes Id to a String resource to be used as Text
     * @param callback Action to execute when the button is clicked
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setRightButtonRes(int rightButtonRes, DialogActionListener callback)
    {
        // Call its corresponding method to set configuration
        this.setRightButton(this.params.context.getText(rightButtonRes), callback);

        return this;
    }

    /**
     * Sets the text for the right button in the dialog and its callback.
     * @param rightButtonText CharSequence to be used as Text
     * @param callback Action to execute when the button is clicked
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setRightButton(CharSequence rightButtonText, DialogActionListener callback)
    {
        this.params.rightButtonText = rightButtonText;
        this.params.rightCallback = callback;

        return this;
    }

    /**
     * Sets the text for the left button in the dialog and its callback.
     * @param leftButtonRes Id to a String resource to be used as Text
     * @param callback Action to execute when the button is clicked
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setLeftButtonRes(int leftButtonRes, DialogActionListener callback)
    {
        // Call its corresponding method to set configuration
        this.setLeftButton(this.params.context.getText(leftButtonRes), callback);

        return this;
    }

    /**
     * Sets the text for the left button in the dialog and its callback.
     * @param leftButtonText CharSequence to be used as Text
     * @param callback Action to execute when the button is clicked
     * @return Self, to be able to chain calls
     */
    public PopupBuilder setLeftButton(CharSequence leftButtonText, DialogActionListener callback)
    {
        this.params.leftButtonText = leftButtonText;
        this.params.leftCallback = callback;

        return this;
    }

    /**
     * Expects a string Color.parseColor accepts; an empty or null value keeps the layout's own
     * background colour.
     */
    public PopupBuilder setBackgroundColor(String bgColor)
    {
        this.params.backgroundColor = bgColor;

        return this;
    }

    /// region IC Methods
    public PopupBuilder setTitleColor(String fontColor)
    {
        this.params.titleColor = fontColor;

        return this;
    }

    public PopupBuilder setMessageColor(String fontColor)
    {
        this.params.messageColor = fontColor;

        return this;
    }

    public PopupBuilder setProgressBackgroundColor(String color)
    {
        this.params.progressBackgroundColor = color;

        return this;
    }

    public PopupBuilder setProgressColor(String color)
    {
        this.params.progressColor = color;

        return this;
    }

    public PopupBuilder setLeftButtonColor(String color)
    {
        this.params.leftButtonColor = color;

        return this;
    }

    public PopupBuilder setLeftButtonStrokeColor(String color)
    {
        this.params.leftButtonStrokeColor = color;

        return this;
    }

    public PopupBuilder setLeftButtonTextColor(String color)
    {
        this.params.leftButtonTextColor = color;

        return this;
    }

    public PopupBuilder setRightButtonColor(String color)
    {
        this.params.rightButtonColor = color;

        return this;
    }

    public PopupBuilder setRightButtonStrokeColor(String color)
    {
        this.params.rightButtonStrokeColor = color;

        return this;
    }

    public PopupBuilder setRightButtonTextColor(String color)
    {
        this.params.rightButtonTextColor = color;

        return this;
    }
    /// endregion

    public PopupBuilder setCancelable(boolean cancelable)
    {
        this.params.cancelable = cancelable;

        return this;
    }

    /**
     * Creates and shows the dialog
     * @return The created dialog
     */
    public AlertDialog2 show()
    {
        // Runs build() again on each call, so each show() makes a new dialog from the same params.
        AlertDialog2 popup = this.build();
        popup.show();

        return popup;
    }

    /**
     * Creates an {@link AlertDialog2} object based on the internal configuration
     * @return Created popup
     */
    @SuppressLint("InflateParams")
    public AlertDialog2 build()
    {
        // Builds a fresh dialog and view tree each call; nothing is cached between builds.
        AlertDialog2 popup = new AlertDialog2(this.params.context);

        popup.setCancelable(params.cancelable);
        // Window flags are applied before the content view is added.
        AlertDialog2.applyWindowFlags(popup.getWindow());

        // A null parent is passed because the layout is added to the dialog window right after;
        // the lint warning is suppressed for this.
        ViewGroup popupLayout =
                (ViewGroup)((LayoutInflater)this.params.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.gl_wp_popup_default, null);

        popup.addContentView(popupLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        RelativeLayout contentLayout = popupLayout.findViewById(R.id.gl_wp_popupLayout);

        ImageView contentImage = popupLayout.findViewById(R.id.gl_wp_popupContentImg);
        ImageView logoImage = popupLayout.findViewById(R.id.gl_wp_popupLogoImg);
        ImageView gameImage = popupLayout.findViewById(R.id.gl_wp_popupGameImg);
        TextView title = popupLayout.findViewById(R.id.gl_wp_popupTitleTv);
        TextView message = popupLayout.findViewById(R.id.gl_wp_popupMessageTv);
        ProgressBar progressBar = popupLayout.findViewById(R.id.gl_wp_popupProgressBar);

        LinearLayout buttonsLayout = popupLayout.findViewById(R.id.gl_wp_popupButtonLayout);

        // Left Button
        LinearLayout leftButtonLayout = popupLayout.findViewById(R.id.gl_wp_popupButtonLayoutLeft);
        Button leftButton = popupLayout.findViewById(R.id.gl_wp_popupButtonLeft);

        View space = popupLayout.findViewById(R.id.gl_wp_popupButtonSpace);

        // Right Button
        LinearLayout rightButtonLayout = popupLayout.findViewById(R.id.gl_wp_popupButtonLayoutRight);
        Button rightButton = popupLayout.findViewById(R.id.gl_wp_popupButtonRight);

        Typeface mainFont = InterfaceConfigManager.getFullFont();

        // Background Color
        if (!TextUtils.isEmpty(this.params.backgroundColor) || InterfaceConfigManager.getFullBackgroundRadius() >= 0)
        {
            // Get and clone the drawable background to change the color
            LayerDrawable contentBackground = (LayerDrawable)this.loadDrawable(R.drawable.gl_wp_popup_bg)
                    .getConstantState().newDrawable().mutate();

            // Get the shape within it
            GradientDrawable background = (GradientDrawable)contentBackground.findDrawableByLayerId(R.id.gl_wp_popupBGLayer);

            if (!TextUtils.isEmpty(this.params.backgroundColor))
            {
                background.setColor(Color.parseColor(this.params.backgroundColor));
            }

            if (InterfaceConfigManager.getFullBackgroundRadius() >= 0)
            {
                background.setCornerRadius((int)DeviceInfo.getInstance().dpToPixels(
                        InterfaceConfigManager.getFullBackgroundRadius()));
            }

            // Set it within the layer drawable
            contentBackground.setDrawableByLayerId(R.id.gl_wp_popupBGLayer, background);

            // When no colour and no radius are configured, the layout keeps its own background.
            contentLayout.setBackground(contentBackground);
        }

        // Content Image
        contentImage.setVisibility(View.VISIBLE);

        // If the param was set, it'll be used
        if (this.params.contentImage != null)
        {
            contentImage.setImageDrawable(this.params.contentImage);
        }
        else if (!TextUtils.isEmpty(this.params.contentImageUrl))
        {
            Drawable drawable;

            // Load from the images folder when it holds the configured logo
            if (GameConfig.getInstance().assetExists(AppSettingsUtils.getContext(), "gl_wp_images", InterfaceConfigManager.getLogoImage()))
            {
                drawable = ResourceLoader.readDrawable(AppSettingsUtils.getContext(), "gl_wp_images/"
                        + this.params.contentImageUrl);
            }
            else
            {
                drawable = ResourceLoader.readDrawable(AppSettingsUtils.getContext(), this.params.contentImageUrl);
            }

            // A failed load leaves the view visible but without an image.
            if (drawable != null)
            {
                contentImage.setImageDrawable(drawable);
            }
        }
        else
        {
            contentImage.setVisibility(View.GONE);
        }

        if (this.params.contentCropToFill)
        {
            contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Logo
        if (InterfaceConfigManager.getFullLogoHeight() > 0)
        {
            // Only positive heights apply; 0 or less keeps the layout height.
            logoImage.getLayoutParams().height = (int)DeviceInfo.getInstance().dpToPixels(
                    InterfaceConfigManager.getFullLogoHeight());
        }

        if (!TextUtils.isEmpty(InterfaceConfigManager.getFullLogoAlign()))
        {
            applyImageGravity(logoImage, InterfaceConfigManager.getFullLogoAlign());
        }

        // Shown first, then hidden only when neither a drawable nor a path is set.
        logoImage.setVisibility(View.VISIBLE);

        // If the param was set, it'll be used
        if (this.params.logoImage != null)
        {
            logoImage.setImageDrawable(this.params.logoImage);
        }
        else if (!TextUtils.isEmpty(this.params.logoImageUrl))
        {
            Drawable drawable;

            // Load from the images folder when it holds the configured logo
            if (GameConfig.getInstance().assetExists(AppSettingsUtils.getContext(), "gl_wp_images", InterfaceConfigManager.getLogoImage()))
            {
                drawable = ResourceLoader.readDrawable(AppSettingsUtils.getContext(), "gl_wp_images/"
                        + this.params.logoImageUrl);
            }
            else
            {
                drawable = ResourceLoader.readDrawable(AppSettingsUtils.getContext(), this.params.logoImageUrl);
            }

            if (drawable != null)
            {
                logoImage.setImageDrawable(drawable);
            }
        }
        else
        {
            logoImage.setVisibility(View.GONE);
        }

        // Game Icon
        if (InterfaceConfigManager.getFullIconHeight() > 0)
        {
            gameImage.getLayoutParams().width = (int)DeviceInfo.getInstance().dpToPixels(
                    InterfaceConfigManager.getFullIconHeight());
            gameImage.getLayoutParams().height = (int)DeviceInfo.getInstance().dpToPixels(
                    InterfaceConfigManager.getFullIconHeight());
        }

        // Icon alignment applies only in portrait.
        if (!TextUtils.isEmpty(InterfaceConfigManager.getFullIconAlign()) && GameConfig.getInstance().isPortrait())
        {
            applyLayoutGravity(gameImage, InterfaceConfigManager.getFullIconAlign());
        }

        gameImage.setVisibility(View.VISIBLE);

        // The resource id is checked before the drawable.
        if (this.params.gameImageRes != -1)
        {
            gameImage.setImageResource(this.params.gameImageRes);
        }
        else if (this.params.gameImage != null)
        {
            gameImage.setImageDrawable(this.params.gameImage);
        }
        else
        {
            gameImage.setVisibility(View.GONE);
        }

        // Title Text
        if (mainFont != null)
        {
            title.setTypeface(mainFont);
        }

        // Sizes are in scaled pixels, so they follow the user's font scale; 0 or less keeps the
        // layout size.
        if (InterfaceConfigManager.getFullTitleTextSize() > 0)
        {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getFullTitleTextSize());
        }

        if (!TextUtils.isEmpty(InterfaceConfigManager.getFullTitleAlign()))
        {
            applyTextGravity(title, InterfaceConfigManager.getFullTitleAlign());
        }

        // Visible unless there is no text
        title.setVisibility(View.VISIBLE);

        // An empty or null title hides the view and skips colour parsing.
        if (TextUtils.isEmpty(this.params.title))
        {
            title.setVisibility(View.GONE);
        }
        else
        {
            title.setText(this.params.title);

            if (!TextUtils.isEmpty(this.params.titleColor))
            {
                title.setTextColor(Color.parseColor(this.params.titleColor.toString()));
            }
        }

        // Message Text
        if (mainFont != null)
        {
            message.setTypeface(mainFont);
        }

        if (InterfaceConfigManager.getFullMessageTextSize() > 0)
        {
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getFullMessageTextSize());
        }

        if (!TextUtils.isEmpty(InterfaceConfigManager.getFullMessageAlign()))
        {
            applyTextGravity(message, InterfaceConfigManager.getFullMessageAlign());
        }

        // Visible unless there is no text
        message.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(this.params.message))
        {
            message.setVisibility(View.GONE);
        }
        else
        {
            message.setText(this.params.message);

            if (!TextUtils.isEmpty(this.params.messageColor))
            {
                message.setTextColor(Color.parseColor(this.params.messageColor.toString()));
            }
        }

        // Progress Bar
        if (InterfaceConfigManager.getFullProgressBarHeight() > 0)
        {
            progressBar.getLayoutParams().height = (int)DeviceInfo.getInstance().dpToPixels(
                    InterfaceConfigManager.getFullProgressBarHeight());
        }

        // Unlike the background and button drawables, this one is changed without mutate(), so
        // colour changes may reach other users of the same resource.
        LayerDrawable progressLayerDrawable = (LayerDrawable)this.loadDrawable(R.drawable.gl_wp_popup_progress);

        if (!TextUtils.isEmpty(this.params.progressBackgroundColor))
        {
            GradientDrawable background =
                    (GradientDrawable)progressLayerDrawable.findDrawableByLayerId(android.R.id.background);

            background.setColor(Color.parseColor(this.params.progressBackgroundColor));

            // The same layer id is found and then set, so the layer is replaced with the same
            // drawable it already holds.
            progressLayerDrawable.setDrawableByLayerId(android.R.id.background, background);
        }

        if (!TextUtils.isEmpty(this.params.progressColor))
        {
            ClipDrawable foreground =
                    (ClipDrawable)progressLayerDrawable.findDrawableByLayerId(android.R.id.progress);

            // SRC mode replaces the fill with the colour fully, ignoring the drawable's own
            // pixels.
            foreground.setColorFilter(Color.parseColor(this.params.progressColor), PorterDuff.Mode.SRC);

            // The colour-filtered clip is set under a different layer id than the one it was found
            // under.
            progressLayerDrawable.setDrawableByLayerId(R.id.progressBarTintLayer, foreground);
        }

        progressBar.setProgressDrawable(progressLayerDrawable);

        if (this.params.showProgress)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            progressBar.setVisibility(View.GONE);
        }

        // Buttons
        if (mainFont != null)
        {
            leftButton.setTypeface(mainFont);
            rightButton.setTypeface(mainFont);
        }

        if (InterfaceConfigManager.getFullButtonTextSize() > 0)
        {
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getFullButtonTextSize());
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, InterfaceConfigManager.getFullButtonTextSize());
        }

        // If none of the Buttons is set to be shown, hide the Group
        if (TextUtils.isEmpty(this.params.leftButtonText) && TextUtils.isEmpty(this.params.rightButtonText))
        {
            buttonsLayout.setVisibility(View.GONE);
        }
        else
        {
            buttonsLayout.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(this.params.leftButtonText))
            {
                leftButtonLayout.setVisibility(View.GONE);
                // The spacer is shown and hidden with the left button, so a lone right button has
                // no gap beside it.
                space.setVisibility(View.GONE);
            }
            else
            {
                leftButtonLayout.setVisibility(View.VISIBLE);
                space.setVisibility(View.VISIBLE);

                leftButton.setText(this.params.leftButtonText);

                ViewGroup.LayoutParams leftButtonLayoutParams = leftButton.getLayoutParams();

                // Styling
                StateListDrawable states = (StateListDrawable)this.loadDrawable(R.drawable.gl_wp_popup_left_button);

                DrawableContainer.DrawableContainerState drawableContainer =
                        (DrawableContainer.DrawableContainerState)states.getConstantState();

                // The state list is assumed to hold exactly the unpressed shape at index 0 and the
                // pressed shape at index 1; another order or type throws ClassCastException or
                // ArrayIndexOutOfBoundsException.
                Drawable[] buttonDrawables = drawableContainer.getChildren();

                GradientDrawable unpressedButtonDrawable = (GradientDrawable)buttonDrawables[0];
                GradientDrawable pressedButtonDrawable = (GradientDrawable)buttonDrawables[1];

                if (!TextUtils.isEmpty(this.params.leftButtonColor))
                {
                    unpressedButtonDrawable.setColor(Color.parseColor(this.params.leftButtonColor));
                    pressedButtonDrawable.setColor(Color.parseColor(this.params.leftButtonColor));
                }

                if (!TextUtils.isEmpty(this.params.leftButtonStrokeColor))
                {
                    // The unpressed stroke is 3dp and the pressed stroke is 1dp.
                    unpressedButtonDrawable.setStroke((int)DeviceInfo.getInstance().dpToPixels(3),
                            Color.parseColor(this.params.leftButtonStrokeColor));
                    pressedButtonDrawable.setStroke((int)DeviceInfo.getInstance().dpToPixels(1),
                            Color.parseColor(this.params.leftButtonStrokeColor));
                }

                // As with the background, a radius of 0 counts as a setting; only a negative value
                // is skipped.
                if (InterfaceConfigManager.getFullButtonRadius() >= 0)
                {
                    unpressedButtonDrawable.setCornerRadius(
                            (int)DeviceInfo.getInstance().dpToPixels(InterfaceConfigManager.getFullButtonRadius()));
                    pressedButtonDrawable.setCornerRadius(
                            (int)DeviceInfo.getInstance().dpToPixels(InterfaceConfigManager.getFullButtonRadius()));
                }

                // Models
                Drawable buttonBackgroundModel = states;

                // Assign background model
                leftButton.setBackground(buttonBackgroundModel);

                if (!TextUtils.isEmpty(this.params.leftButtonTextColor))
                {
                    leftButton.setTextColor(Color.parseColor(this.params.leftButtonTextColor));
                }

                // Button Callback
                popup.setButtonAction(leftButton, this.params.leftCallback);
            }

            if (TextUtils.isEmpty(this.params.rightButtonText))
            {
                rightButton.setVisibility(View.GONE);
            }
            else
            {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(this.params.rightButtonText);

                ViewGroup.LayoutParams rightButtonLayoutParams = rightButtonLayout.getLayoutParams();

                if (TextUtils.isEmpty(this.params.leftButtonText))
                {
                    // Use the long button width when it is the only button
                    rightButtonLayoutParams.width = this.params.context.getResources().getDimensionPixelSize(R.dimen.gl_wp_popup_button_long_width);

                    // Right-to-left locales always align a lone button to the right; otherwise it
                    // follows the title alignment, in portrait only.
                    if (!StringResources.getInstance().isRightToLeft())
                    {
                        String textAlign = InterfaceConfigManager.getFullTitleAlign();
                        if (!TextUtils.isEmpty(textAlign) && GameConfig.getInstance().isPortrait())
                        {
                            if (textAlign.equalsIgnoreCase("left"))
                            {
                                buttonsLayout.setGravity(Gravity.LEFT);
                            }
                            else if (textAlign.equalsIgnoreCase("right"))
                            {
                                buttonsLayout.setGravity(Gravity.RIGHT);
                            }
                            else if (textAlign.equalsIgnoreCase("center"))
                            {
                                buttonsLayout.setGravity(Gravity.CENTER);
                            }
                        }
                    }
                    else
                    {
                        buttonsLayout.setGravity(Gravity.RIGHT);
                    }
                }
                else
                {
                    // Sync the height of the buttons
                    rightButton.post(new ButtonHeightSync(this, leftButton, rightButton));
                }

                // Styling
                StateListDrawable states = (StateListDrawable)this.loadDrawable(R.drawable.gl_wp_popup_right_button);

                DrawableContainer.DrawableContainerState drawableContainer =
                        (DrawableContainer.DrawableContainerState)states.getConstantState();

                Drawable[] buttonDrawables = drawableContainer.getChildren();

                GradientDrawable unpressedButtonDrawable = (GradientDrawable)buttonDrawables[0];
                GradientDrawable pressedButtonDrawable = (GradientDrawable)buttonDrawables[1];

                if (!TextUtils.isEmpty(this.params.rightButtonColor))
                {
                    unpressedButtonDrawable.setColor(Color.parseColor(this.params.rightButtonColor));
                    pressedButtonDrawable.setColor(Color.parseColor(this.params.rightButtonColor));
                }

                if (!TextUtils.isEmpty(this.params.rightButtonStrokeColor))
                {
                    unpressedButtonDrawable.setStroke((int)DeviceInfo.getInstance().dpToPixels(3),
                            Color.parseColor(this.params.rightButtonStrokeColor));
                    pressedButtonDrawable.setStroke((int)DeviceInfo.getInstance().dpToPixels(1),
                            Color.parseColor(this.params.rightButtonStrokeColor));
                }

                if (InterfaceConfigManager.getFullButtonRadius() >= 0)
                {
                    unpressedButtonDrawable.setCornerRadius(
                            (int)DeviceInfo.getInstance().dpToPixels(InterfaceConfigManager.getFullButtonRadius()));
                    pressedButtonDrawable.setCornerRadius(
                            (int)DeviceInfo.getInstance().dpToPixels(InterfaceConfigManager.getFullButtonRadius()));
                }

                // Models
                Drawable buttonBackgroundModel = states;

                // Assign background model
                rightButton.setBackground(buttonBackgroundModel);

                if (!TextUtils.isEmpty(this.params.rightButtonTextColor))
                {
                    rightButton.setTextColor(Color.parseColor(this.params.rightButtonTextColor));
                }

                // Button Callback
                popup.setButtonAction(rightButton, this.params.rightCallback);
            }
        }

        return popup;
    }

    /**
     * Applies the gravity/orientation of an image within its container
     * @param image {@link ImageView} to apply the gravity to
     * @param gravity String representing the gravity: {right, left, center}
     */
    public static void applyImageGravity(ImageView image, String gravity)
    {
        // Right-to-left always wins over the requested value; other values leave the scale type as
        // is.
        if (gravity.equalsIgnoreCase("right") || StringResources.getInstance().isRightToLeft())
        {
            image.setScaleType(ImageView.ScaleType.FIT_END);
        }
        else if (gravity.equalsIgnoreCase("left"))
        {
            image.setScaleType(ImageView.ScaleType.FIT_START);
        }
        else if (gravity.equalsIgnoreCase("center"))
        {
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Applies the gravity/orientation of a TextView
     * @param textView {@link TextView} to apply the gravity to
     * @param gravity String representing the gravity: {right, left, center}
     */
    public static void applyTextGravity(TextView textView, String gravity)
    {
        // Right-to-left forces right alignment; an unknown value leaves gravity as is.
        if (gravity.equalsIgnoreCase("right") || StringResources.getInstance().isRightToLeft())
        {
            textView.setGravity(Gravity.RIGHT);
        }
        else if (gravity.equalsIgnoreCase("left"))
        {
            textView.setGravity(Gravity.LEFT);
        }
        else if (gravity.equalsIgnoreCase("center"))
        {
            textView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Applies the gravity/orientation of a View within its container
     * @param imageView {@link ImageView} to apply the gravity to
     * @param gravity String representing the gravity: {right, left, center}
     */
    public static void applyLayoutGravity(ImageView imageView, String gravity)
    {
        // The params are copied into LinearLayout params, which assumes the image sits in a
        // LinearLayout; otherwise the gravity has no effect.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageView.getLayoutParams());

        if (gravity.equalsIgnoreCase("right") || StringResources.getInstance().isRightToLeft())
        {
            layoutParams.gravity = Gravity.RIGHT;
        }
        else if (gravity.equalsIgnoreCase("left"))
        {
            layoutParams.gravity = Gravity.LEFT;
        }
        else if (gravity.equalsIgnoreCase("center"))
        {
            layoutParams.gravity = Gravity.CENTER;
        }

        imageView.setLayoutParams(layoutParams);
    }

    private Drawable loadDrawable(int id)
    {
        // The theme-aware overload exists from API 21; older devices use the deprecated one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return this.params.context.getResources().getDrawable(id, this.params.context.getTheme());
        }
        else
        {
            return this.params.context.getResources().getDrawable(id);
        }
    }
}
