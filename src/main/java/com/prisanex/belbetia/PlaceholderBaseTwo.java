/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.prisanex.belbetia;

public abstract class PlaceholderBaseTwo {

}
