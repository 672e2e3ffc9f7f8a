/*
 * Holds the SDK settings bound from configuration keys under the cloud prefix; the services read
 * server as the base address placed before each endpoint path.
 */
package com.eldalio.cloud.sdk.prop;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * SDK配置参数
 */
@Configuration
@ConfigurationProperties(prefix = "cloud")
public class CloudProperties {
    /**
     * Joined to paths such as /sms/sendSms with no separator, so a value ending in a slash would
     * yield a double slash in every request URL.
     */
    private String server;
    private String appKey;
    private String payContent;


    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getPayContent() {
        return payContent;
    }

    public void setPayContent(String payContent) {
        this.payContent = payContent;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
