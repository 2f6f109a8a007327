package com.mobile.eris.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The socket's chat frames carry their fields as tags (<pt>, <st>, <msg>, ...); XmlUtil reads them. */
@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {

    @Test
    public void readsTagsOfAChatFrameAndNullForAMissingOne() {
        String frame = "<id>7</id><fp>12</fp><tp>34</tp><msg>hello</msg><pt>0</pt><st>403</st>";
        assertEquals("hello", XmlUtil.getTagValue(frame, "<msg>"));
        assertEquals("403", XmlUtil.getTagValue(frame, "<st>"));
        assertNull(XmlUtil.getTagValue(frame, "<sb>"));
    }
}
