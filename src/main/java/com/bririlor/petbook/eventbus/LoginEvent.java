/*
 * Event object carrying one public string field named code.
 */
package com.bririlor.petbook.eventbus;

public class LoginEvent {
    public String code;
}
