/*
 * Uploads one multipart file to the cloud server's /oss/upload endpoint and returns the url value
 * from the response. The whole file is read into memory as a byte array before it is posted.
 */
package com.eldalio.cloud.sdk.service;

import com.eldalio.cloud.sdk.prop.CloudProperties;
import com.eldalio.frame.core.util.HttpUtils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.web.multipart.MultipartFile;

/**
 * Description : 上传文件
 */
@Component
public class FileService {
    private static final Logger logger = LoggerFactory.getLogger(FileService.class);
    @Autowired
    private CloudProperties cloudProperties;

    /**
     * 上传文件
     */
    public String upload(MultipartFile file) {
        Assert.notNull(file, "请选择文件");
        try {
            // Wrapping the bytes in a subclass that reports the client's original file name lets
            // the upload carry that name, which a plain ByteArrayResource does not supply.
            Resource resource = new ByteArrayResource(file.getBytes()) {
                @Override
                public String getFilename() {
                    return file.getOriginalFilename();
                }
            };
            String url = cloudProperties.getServer() + "/oss/upload";
            return (String) HttpUtils.postFile(url, resource).getObject("url");
        } catch (IOException e) {
            // A read failure from getBytes surfaces as IllegalArgumentException with a fixed
            // message.
            throw new IllegalArgumentException("文件上传出错");
        }
    }
}
