/*
 * Holds one mutable static int, REQUIRED_PERMISSION, readable across the app.
 */
package ru.dorberio.allosetia;

public class RequiredPermissionKey {
    public static int REQUIRED_PERMISSION;
}
