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
            if(i != -1)
                retVal = xml.substring(i + tag.length(), xml.indexOf(closeTag, i));
            else
                retVal = null;
        }
        
        return retVal;
    }
}
