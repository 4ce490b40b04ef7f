/*
 * An empty class declaring no fields, methods or event IDs.
 */
package com.bririlor.petbook.analytics;

public class EventID {
}
