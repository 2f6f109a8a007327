/*
 * Returns the text between the first opening tag and the next closing tag, made by inserting '/'
 * after the tag's first character, so "<name>" pairs with "</name>".
 */
package com.mobile.eris.misc;

public class XmlUtil {

    public static String getTagValue(String xml, String tag)
    {
        String retVal = xml;
        
        if(xml != null)
        {
            String closeTagPrefix = tag.substring(0, 1) + "/";
            String closeTagSuffix = tag.substring(1);
            String closeTag = closeTagPrefix + closeTagSuffix;
            
            int i = 0;
            
            i = xml.indexOf(tag);
            int j = (i != -1) ? xml.indexOf(closeTag, i) : -1;
            // If either tag is missing, the result is null.
            if(i != -1 && j != -1)
                retVal = xml.substring(i + tag.length(), j);
            else
                retVal = null;
        }
        
        return retVal;
    }
}
