/*
 * Sends POST requests through one shared RestTemplate and maps each JSON response body into an
 * ApiData map. Callers choose either a JSON body or a multipart form holding a single file.
 */
package com.eldalio.frame.core.util;

import com.eldalio.frame.core.vo.ApiData;

import org.springframework.core.io.Resource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * HTTP请求工具, 非2xx应答抛出RestTemplate的异常
 */
public class HttpUtils {
    /**
     * One instance is reused by every call from every thread, which RestTemplate supports once it
     * is configured.
     */
    private static final RestTemplate restTemplate = new RestTemplate();

    /**
     * 以JSON提交数据, 返回JSON应答
     */
    public static ApiData postJSON(String url, ApiData data) {
        return restTemplate.postForObject(url, data, ApiData.class);
    }

    /**
     * 以multipart/form-data提交文件(参数名file), 返回JSON应答
     */
    public static ApiData postFile(String url, Resource resource) {
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        // A MultiValueMap body holding a Resource makes RestTemplate encode a multipart form, and
        // the part name is fixed to file.
        body.add("file", resource);
        return restTemplate.postForObject(url, body, ApiData.class);
    }
}
