/*
 * Counts null, "" and the text "null" in any letter case as empty.
 */
package pl.wp.sport.util;

public class StringUtils {

    public static boolean isEmpty(String item){
        if (item!=null && !item.equals("") && !item.equalsIgnoreCase("null"))
            return false;
        else
            return true;
    }
}
