/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.bririlor.petbook.eventbus;

public class UserEvent {
}
