/*
 * Shows the HUD while the player is away from their own town. TycoonGameState.buildingData decides
 * the mode. With a Friend, the HUD shows the friend's name and level, the visit-actions count or
 * the cooldown, and the visit and back-home buttons. Without one, it shows the location name and
 * the scene index, turns off the social top bar, and shows the conflict button instead. The static
 * buttonsHidden flag is set by hideOtherElements, cleared by show(), and applied again on every
 * onShow. The selector methods anchor a DialogManager dialog to a HUD element, and the matching
 * methods dismiss it only while it is anchored there.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.social.Friend;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
public final class VisitFriendHudLayer extends GUILayer {

	VisitFriendHudLayer(int id, short[][] data) {
		super(id, data);
	}

	/**
	 * Always enables visit and disables invite and check-sitters. The name passes through
	 * StringTable.sanitize before layout, and the level is shown as an integer.
	 */
	private void setVisitorInfo(String name, int level) {
		getComponent(COMPONENT_BUTTON_VISIT).setEnabled(
				true);

		getComponent(COMPONENT_BUTTON_INVITE).setEnabled(
				false);
		getComponent(COMPONENT_BUTTON_CHECK_SITTERS).setEnabled(

				false);

		getTextLabel(COMPONENT_TEXTLABEL_VISIT_FRIEND_NAME).setTextAndLayout(

				StringTable.sanitize(name), true, true, false);

		getTextLabel(COMPONENT_TEXTLABEL_VISIT_FRIEND_LEVEL).setIntText(

				level);
	}

	public static void hide() {
		getInstance().activateLayer(false);
	}

	public static void show() {
		// Cleared before activation so the next onShow shows every element again.
		buttonsHidden = false;
		getInstance().activateLayer(true);
	}

	private static boolean buttonsHidden = false;

	public static VisitFriendHudLayer getInstance() {
		return (VisitFriendHudLayer) ScreenManager
				.getLayer(LAYER_VISIT_FRIEND_HUD);

	}

	private void disableVisitButton() {
		getComponent(COMPONENT_BUTTON_VISIT).setEnabled(
				false);
	}

	@Override
	public final boolean onKeyEvent(int event, int... args) {
		switch (event) {
			case -1: // back key
				// Checks run in order. The friend list opens only outside the tutorial, with the
				// conflict button hidden, while visiting and with no Friend loaded. Otherwise a
				// visible back-home button, then a visible conflict button, takes the key. If none
				// applies, control falls into default and the key is not consumed.
				if (!PlayerProfile.getInstance().tutorialActive
						&& !getComponent(COMPONENT_BUTTON_VISIT_FRIEND_HUD_CONFLICT)
								.isVisible()
						&& TycoonGameState.isVisiting()
						&& TycoonGameState.getInstance().buildingData == null) {

					// The layer is registered before it is shown.
					ScreenManager.registerLayer(LAYER_FRIEND_LIST);
					ScreenManager
							.showLayer(LAYER_FRIEND_LIST);
					return true;
				} else if (getComponent(
						COMPONENT_BUTTON_BACK_TO_HOME).isVisible()) {

					onCommand(COMPONENT_BUTTON_BACK_TO_HOME);
					return true;
				} else if (getComponent(
						COMPONENT_BUTTON_VISIT_FRIEND_HUD_CONFLICT).isVisible()) {

					onCommand(COMPONENT_BUTTON_VISIT_FRIEND_HUD_CONFLICT);
					return true;
				}
			default:
				return false;
		}
	}

	@Override
	public final void onCommand(int id) {
		Log2.debug("GUIVisitFriendHUD - Input! : " + id);
		switch (id) {
			case COMPONENT_BUTTON_BACK_TO_HOME:
				Analytics.playSfx(35);
				CatalogHolder.instance.trackEvent(113, 3, -1, -1, -1);
				// The dialog is dismissed only when it is anchored to the conflict button, as
				// showVisitSelector leaves it.
				if (DialogManager.getInstance().isAnchoredTo(this,
						getComponent(COMPONENT_BUTTON_VISIT_FRIEND_HUD_CONFLICT)))
				{
					DialogManager.getInstance().clearAnchor();
					DialogManager.getInstance().dismiss();
				}
				// Sets the pending tutorial and idles all actors before switching through a
				// loading screen to TycoonGameState in mode 0.
				TycoonGameState.getInstance().pendingTutorial = true;
				TycoonGameState.getInstance().setAllActorsIdle();
				com.solsatra.android.GAND.state.DialogManager.getInstance().switchStateThroughLoadingWithMode(TycoonGameState
						.getInstance(), 0, "Travelling back to your Home Magic Town...", (byte) 0);
				break;

			case COMPONENT_BUTTON_VISIT:
				Analytics.playSfx(35);
				// The visit button only restores the friend list's scroll position.
				FriendListContainer.getInstance().restoreScroll();
				break;

			case COMPONENT_BUTTON_VISIT_FRIEND_HUD_CONFLICT:
				ConflictLayer.refresh();
				break;

			default:
				Log2.debug("GUIVisitFriendHUD: Input not recognized: " + id);
				break;
		}
	}

	@Override
	public final void onEnter() {
		// Pulls three buttons left by the cutout inset scaled to the screen. For example, a
		// 2160-wide screen on a 1080 base with an inset of 30 moves each button 60 to the left.
		// Bounds are changed in place.
		final float ratio = (float) GLLib.getScreenWidth() / AppPaths.getBaseWidth()
				* AppPaths.cutoutInset;
		getComponent(COMPONENT_BUTTON_VISIT).bounds.x -= ratio;
		getComponent(COMPONENT_BUTTON_VISIT_FRIEND_HUD_CONFLICT)
				.bounds.x -= ratio;
		getComponent(COMPONENT_BUTTON_BACK_TO_HOME).bounds.x -= ratio;

		Log2.debug("=============================================================================>>>>>>>>>>>>>>>>>>>>>>>>>>>>> INIT HUD !!!!!!!!!!!!!!!!!!!!!!! ");
		// Scratch use stays on until onHide, which turns it off only outside game state 17.
		com.solsatra.gllib.tilemap.GuiNode.setUseScratch(true);
		Friend buildingData = TycoonGameState.getInstance().buildingData;
		// With a Friend, its name and level are shown. Otherwise the social top bar is turned off,
		// and the location name and scene index fill the name and level labels.
		if (buildingData != null)
			setVisitorInfo(buildingData.getName(), buildingData.level);
		else {
			TopBarSocialLayer.getInstance().activateLayer(
					false);
			setVisitorInfo(TycoonGameState
					.getInstance().locationName, TycoonGameState
					.getInstance().sceneIndex);
		}
	}

	@Override
	public final void onHide() {
		if (17 != StringTable.getGameState())
			com.solsatra.gllib.tilemap.GuiNode.setUseScratch(false);
	}

	@Override
	public final void onShow() {
		ProgressBar2 pbVisitCooldown = getProgressBar(COMPONENT_PROGRESSBAR_VISIT_COOLDOWN);
		final Friend buildingData = TycoonGameState
				.getInstance().buildingData;
		final boolean showVisitUI = buildingData != null;
		// Only a Friend visit shows status: the available actions count when there are actions,
		// otherwise the remaining cooldown. The bar gets the share of one day already elapsed, so
		// it fills as the cooldown shrinks.
		if (showVisitUI) {
			if (buildingData.hasVisitActions())
				getTextLabel(TEXTLABEL_VISIT_COOLDOWN).setTextOnly(StringTable
						.getFormatter(STR_VISIT_AVAILABLE_ACTIONS).addInt(

								buildingData.visitActions).build());
			else {
				long cooldown = buildingData.getVisitCooldown();

				getTextLabel(TEXTLABEL_VISIT_COOLDOWN).setTextOnly(StringTable
						.formatTime(cooldown));
				// progress over one day (in milliseconds)
				pbVisitCooldown
						.setValue(Log2.percent(86400000L - cooldown, 86400000L));

			}
		}

		// Visit, back-home, clock, cooldown text and bar are visible only with a Friend; the
		// conflict button is visible only without one; invite and check-sitters are always hidden.
		getComponent(COMPONENT_BUTTON_VISIT).setVisible(showVisitUI);
		getComponent(COMPONENT_BUTTON_BACK_TO_HOME).setVisible(
				showVisitUI);
		getTextLabel(TEXTLABEL_VISIT_COOLDOWN).setVisible(showVisitUI);
		getAnimatedSprite(ANIMATEDSPRITE_CLOCK_ICON).setVisible(showVisitUI);
		getProgressBar(COMPONENT_PROGRESSBAR_VISIT_COOLDOWN)
				.setVisible(showVisitUI);
		getComponent(COMPONENT_BUTTON_INVITE).setVisible(
				false);
		getComponent(COMPONENT_BUTTON_CHECK_SITTERS)
				.setVisible(false);
		getComponent(COMPONENT_BUTTON_VISIT_FRIEND_HUD_CONFLICT).setVisible(!showVisitUI);
		// Keeps the hidden state from hideOtherElements across shows. The list of kept indices
		// must match the one in hideOtherElements.
		if (buttonsHidden)
			for (int i = 0; i < elements.length; i++)
				if (i != ANIMATEDSPRITE_CLOCK_ICON
						&& i != COMPONENT_PROGRESSBAR_VISIT_COOLDOWN
						&& i != TEXTLABEL_VISIT_COOLDOWN
						&& i != COMPONENT_TEXTLABEL_VISIT_FRIEND_NAME
						&& i != COMPONENT_TEXTLABEL_HUD_VISIT_FRIEND
						&& i != COMPONENT_TEXTLABEL_HUD_BACK_TO_HOME
						&& i != COMPONENT_TEXTLABEL_VISIT_FRIEND_LEVEL )
					elements[i].setVisible(false);

	}

	/**
	 * Hides every element except the name, level, cooldown and HUD text labels, the clock icon and
	 * the progress bar. The flag makes later onShow calls hide them again until show() clears it.
	 */
	public final void hideOtherElements() {
		buttonsHidden = true;
		for (int i = 0; i < elements.length; i++)
			if (i != ANIMATEDSPRITE_CLOCK_ICON && i != COMPONENT_PROGRESSBAR_VISIT_COOLDOWN
					&& i != TEXTLABEL_VISIT_COOLDOWN && i != COMPONENT_TEXTLABEL_VISIT_FRIEND_NAME
					&& i != COMPONENT_TEXTLABEL_HUD_VISIT_FRIEND
					&& i != COMPONENT_TEXTLABEL_HUD_BACK_TO_HOME
					&& i != COMPONENT_TEXTLABEL_VISIT_FRIEND_LEVEL)

				elements[i].setVisible(false);
	}

	/**
	 * visitFriendCity opens the friend selector, and returnToOwnCity opens the visit selector.
	 */
	public final void visitFriendCity() { showFriendSelector(); }
	public final void returnToOwnCity() { showVisitSelector(); }
	/**
	 * Shows the friend selection layer and anchors the dialog to sprite 11, which is the anchor
	 * hideFriendSelector checks for.
	 */
	public final void showFriendSelector() {
		ScreenManager.registerLayer(LAYER_FRIEND_SELECT_WINDOW);
		ScreenManager.showLayer(LAYER_FRIEND_SELECT_WINDOW);
		DialogManager.getInstance().anchorTo(this, getAnimatedSprite(11), null, 0, true, true);
		DialogManager.getInstance().activateLayer(true);
	}

	public final void showVisitSelector() {
		// Disables the visit button and anchors the dialog to the conflict button, the anchor the
		// back-home command checks before dismissing.
		disableVisitButton();
		DialogManager.getInstance().anchorTo(this, getComponent(
				COMPONENT_BUTTON_VISIT_FRIEND_HUD_CONFLICT), null, 0, true, false);
		DialogManager.getInstance().activateLayer(true);
	}

	public final void hideFriendSelector() {

		// Dismisses only a dialog anchored to sprite 11, leaving dialogs opened by
		// showVisitSelector alone.
		if (DialogManager.getInstance().isAnchoredTo(this,
				getAnimatedSprite(11)))
		{
			DialogManager.getInstance().clearAnchor();
			DialogManager.getInstance().dismiss();
		}
	}

	private static final int
			LAYER_VISIT_FRIEND_HUD = 55,
			LAYER_FRIEND_SELECT_WINDOW = 42,
			LAYER_FRIEND_LIST = 128;

	private static final int
			COMPONENT_BUTTON_INVITE = 1,
			COMPONENT_BUTTON_CHECK_SITTERS = 2,
			COMPONENT_BUTTON_BACK_TO_HOME = 3,
			COMPONENT_BUTTON_VISIT = 4,
			COMPONENT_BUTTON_VISIT_FRIEND_HUD_CONFLICT = 12;

	private static final int COMPONENT_PROGRESSBAR_VISIT_COOLDOWN = 6;
	private static final int
			COMPONENT_TEXTLABEL_HUD_VISIT_FRIEND = 0,
			COMPONENT_TEXTLABEL_HUD_BACK_TO_HOME = 5,
			COMPONENT_TEXTLABEL_VISIT_FRIEND_NAME = 8,
			COMPONENT_TEXTLABEL_VISIT_FRIEND_LEVEL = 9,
			TEXTLABEL_VISIT_COOLDOWN = 10;

	private static final int ANIMATEDSPRITE_CLOCK_ICON = 7;

	private static final int STR_VISIT_AVAILABLE_ACTIONS = 32963;
}
