/*
 * Carries one token string for uploading post images. There is no setter, so the value stays null
 * unless reflection sets it.
 */
package com.zenvotra.common.http.zone;

import java.io.Serializable;

/**
 * Upload token for post images.
 */
public class ImageUploadToken implements Serializable {
    private String token;

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "ImageUploadToken{" +
                "token='" + token + '\'' +
                '}';
    }
}
