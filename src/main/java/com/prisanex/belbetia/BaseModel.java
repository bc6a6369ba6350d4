/*
 * Declares an empty abstract base type that adds no state or behavior.
 */
package com.prisanex.belbetia;

public abstract class BaseModel {
}
