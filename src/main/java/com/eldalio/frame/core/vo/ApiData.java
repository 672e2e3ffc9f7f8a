/*
 * A plain string-keyed map used as both request and response body.
 */
package com.eldalio.frame.core.vo;

import java.util.HashMap;

/**
 * 接口请求及应答数据
 */
public class ApiData extends HashMap<String, Object> {

    public Object getObject(String key) {
        return get(key);
    }
}
