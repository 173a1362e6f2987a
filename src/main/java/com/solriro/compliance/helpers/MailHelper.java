/*
 * Exposes sendException(message, exception), whose body is empty, so calls have no effect.
 */
package com.solriro.compliance.helpers;

public class MailHelper {

    public static void sendException(String message, final Exception ex) {

    }
}
