/*
 * Declares an empty abstract type with no fields or methods.
 */
package ru.dorberio.allosetia.advertisement.model.abstr;

public abstract class Item {
}
