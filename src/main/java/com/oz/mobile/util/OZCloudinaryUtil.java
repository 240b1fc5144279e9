package com.oz.mobile.util;

/**
 * Builds Cloudinary image variants: a transformation such as "w_128" is inserted into the
 * delivery URL right after its "/upload/" segment.
 */
public class OZCloudinaryUtil {
    private static final String UPLOAD_SEGMENT = "/upload/";

    /**
     * Returns the URL with the transformation inserted. Null or empty URLs, URLs that are not
     * Cloudinary upload URLs and empty transformations come back unchanged.
     */
    public static String transform(String url, String transformation) {
        if (url == null || url.isEmpty() || transformation == null || transformation.isEmpty()) {
            return url;
        }
        int index = url.indexOf(UPLOAD_SEGMENT);
        if (index < 0) {
            return url;
        }
        int insertAt = index + UPLOAD_SEGMENT.length();
        return url.substring(0, insertAt) + transformation + "/" + url.substring(insertAt);
    }
}
