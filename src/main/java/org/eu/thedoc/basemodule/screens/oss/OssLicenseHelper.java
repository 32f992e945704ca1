package org.eu.thedoc.basemodule.screens.oss;

import navigation.ScreenNavigator;

/**
 * Opens the licence list screen for a licences JSON asset.
 */
public final class OssLicenseHelper {
    private final ScreenNavigator navigator;

    public OssLicenseHelper(ScreenNavigator navigator) {
        this.navigator = navigator;
    }

    public void showLicenses(String file) {
        navigator.openLicense(file);
    }
}
