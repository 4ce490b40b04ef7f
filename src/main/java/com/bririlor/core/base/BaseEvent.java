/*
 * Empty base class with no fields or methods of its own.
 */
package com.bririlor.core.base;

public class BaseEvent {
}
