/*
 * Holds the game parameters shared by CMS request classes and derives a request signature from a
 * parameter map plus the app key.
 */
package com.altaren.mate;

import android.content.Context;

import com.altaren.base.crypto.Hex;
import com.altaren.base.utils.Http;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the CMS requests: holds the parameters and signs a request with the app key.
 */
abstract class CmsModule {
    Param _param = null;

    /**
     * Must run before signature(), which reads the app key from _param.
     */
    void init(Context context, Param param) {
        _param = param;
    }

    /**
     * MD5 of the parameters sorted by name, joined as name=value with &, and the app key appended,
     * so the map's own order does not matter.
     */
    String signature(Map<String, String> params) {
        return Hex.md5(Http.formatUrlArgs(new TreeMap<>(params)) + _param.getAppKey());
    }
}
