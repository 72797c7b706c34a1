// Stand-in for Reprint's AuthenticationFailureReason (Reprint is not served by any reachable registry).
package com.github.ajalt.reprint.core;

/**
 * Reprint's own enum has more reasons.
 */
public enum AuthenticationFailureReason {
    NO_HARDWARE,
    AUTHENTICATION_FAILED,
    UNKNOWN
}
