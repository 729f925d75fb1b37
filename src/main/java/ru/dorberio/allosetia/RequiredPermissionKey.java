/*
 * Holds the request code, REQUIRED_PERMISSION, of a map launch that waits on the location permission.
 */
package ru.dorberio.allosetia;

public class RequiredPermissionKey {
    public static final int REQUIRED_PERMISSION = 0;
}
