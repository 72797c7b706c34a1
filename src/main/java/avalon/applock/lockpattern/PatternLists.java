/*
 * Creates empty raw ArrayLists for PatternCodec's patterns and index lists.
 */
package avalon.applock.lockpattern;

import java.util.ArrayList;

public class PatternLists {
    
    @SuppressWarnings("rawtypes")
    public static ArrayList newList() {
        return new ArrayList();
    }
}
