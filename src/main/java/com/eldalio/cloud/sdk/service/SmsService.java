/*
 * Sends SMS verification codes and templated messages, and checks codes, through the cloud
 * server's /sms endpoints. Each method asserts its required text arguments, fills an ApiData with
 * mbl_no and its other keys, and posts it as JSON. None of them reads the response, so a caller
 * learns of a problem only through an exception.
 */
package com.eldalio.cloud.sdk.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.eldalio.cloud.sdk.prop.CloudProperties;
import com.eldalio.frame.core.util.HttpUtils;
import com.eldalio.frame.core.vo.ApiData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Description : 短信相关接口
 */
@Component
public class SmsService {
    private static final Logger logger = LoggerFactory.getLogger(SmsService.class);

    @Autowired
    private CloudProperties cloudProperties;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * 发送指定手机验证码
     */
    public void sendCheckCode(String mblNo) {
        Assert.hasText(mblNo, "请输入手机号");
        ApiData data = new ApiData();
        data.put("mbl_no", mblNo);
        // The template id is fixed here, unlike sendSms, where the caller supplies it.
        data.put("tpl_id", "1");
        String url = cloudProperties.getServer() + "/sms/sendCheckCode";
        HttpUtils.postJSON(url, data);
        logger.info("短信验证码发送成功：");
    }

    /**
     * 发送指定手机短信
     */
    public void sendSms(String mblNo, String tplId, ApiData data) {
        Assert.hasText(mblNo, "请输入手机号");
        Assert.hasText(tplId, "请输入模板ID");
        // Writes into the caller's map, so mbl_no and tpl_id replace any entries with the same
        // keys and remain in the map after return; a null data throws NullPointerException here.
        data.put("mbl_no", mblNo);
        data.put("tpl_id", tplId);
        String url = cloudProperties.getServer() + "/sms/sendSms";
        HttpUtils.postJSON(url, data);
        logger.info("短信发送成功：");
    }

    /**
     * 验证短信验证码
     */
    public void validateCheckCode(String mblNo, String chkNo) {
        Assert.hasText(mblNo, "请输入手机号");
        Assert.hasText(chkNo, "请输入验证码");
        ApiData data = new ApiData();
        data.put("mbl_no", mblNo);
        data.put("chk_no", chkNo);
        String url = cloudProperties.getServer() + "/sms/validateCheckCode";
        HttpUtils.postJSON(url, data);
        logger.info("短信验证码验证成功：");
    }
}
