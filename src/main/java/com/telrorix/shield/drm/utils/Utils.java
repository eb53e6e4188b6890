/*
 * Builds license request headers from an ActionToken.
 */
package com.telrorix.shield.drm.utils;

import android.text.TextUtils;

import com.telrorix.shield.drm.entity.ActionToken;

import java.util.HashMap;
import java.util.Map;

public final class Utils {
    private Utils() {
    }

    /**
     * The license request headers of the token, in a new mutable map: its token as a bearer authorization, or
     * none without a token.
     */
    public static Map<String, String> getParams(ActionToken actionToken) {
        Map<String, String> params = new HashMap<>();
        // TextUtils.isEmpty covers both a null and an empty token, so either gives an empty map;
        // token "abc" gives "Bearer abc".
        if (!TextUtils.isEmpty(actionToken.getToken())) {
            params.put("Authorization", "Bearer " + actionToken.getToken());
        }
        return params;
    }
}
