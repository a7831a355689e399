/*
 * Callback types for the pay flow: onSuccess or onFailed ends an HTTP post, and each nested
 * one-method interface passes a reply string or a parsed map on.
 */
package com.lanmerix.wxpay;

import java.util.Map;

/** Callbacks of one unified order: the HTTP post, its reply, the parsed reply and the result. */
public interface PostSuccess {
    void onSuccess();

    void onFailed();

    interface MapResult {
        void getResultSuccess(Map map);
    }

    interface Response {
        void responseSuccess(String response);
    }

    interface XMLback {
        void xmlSuccess(Map map);
    }
}
