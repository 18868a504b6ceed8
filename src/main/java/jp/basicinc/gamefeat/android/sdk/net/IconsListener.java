package jp.basicinc.gamefeat.android.sdk.net;

/**
 * Follows the icon request that showIcons sends: its success starts the timer again, so icons
 * refresh each interval.
 */
class IconsListener extends LoadAdsListener {

    IconsListener(AdManager manager) {
        super(manager);
    }
}
