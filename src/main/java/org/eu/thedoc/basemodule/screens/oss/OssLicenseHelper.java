package org.eu.thedoc.basemodule.screens.oss;

/**
 * Has no members and is final, so it cannot be subclassed.
 */
public final class OssLicenseHelper {
}
