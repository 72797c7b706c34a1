// Stand-in for android-lockpattern's util.IEncrypter (the library is not served by any reachable registry).
package com.haibison.android.lockpattern.util;

import android.content.Context;

import java.util.List;

public interface IEncrypter {

    char[] encrypt(Context context, List pattern);

    List decrypt(Context context, char[] encryptedPattern);
}
