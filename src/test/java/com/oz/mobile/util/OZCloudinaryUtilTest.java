/*
 * Checks OZCloudinaryUtil.transform: the transformation is inserted right after the "/upload/"
 * segment of a URL that has one, and null, empty and other URLs come back unchanged.
 */
package com.oz.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OZCloudinaryUtilTest {

    @Test
    public void insertsTheTransformationAfterUpload() {
        assertEquals("https://img.example/demo/image/upload/w_128/v1/logo.png",
                OZCloudinaryUtil.transform("https://img.example/demo/image/upload/v1/logo.png", "w_128"));
    }

    @Test
    public void leavesOtherUrlsAlone() {
        assertNull(OZCloudinaryUtil.transform(null, "w_128"));
        assertEquals("", OZCloudinaryUtil.transform("", "w_128"));
        // This URL has no "/upload/" segment, so there is nowhere to insert the transformation.
        assertEquals("https://img.example/logo.png", OZCloudinaryUtil.transform("https://img.example/logo.png", "w_128"));
    }
}
