// Stand-in for android-lockpattern's util.InvalidEncrypterException (the library is not served by any
// reachable registry).
package com.haibison.android.lockpattern.util;

public class InvalidEncrypterException extends RuntimeException {
}
