/*
 * Wraps three calls to the cloud server's app-info endpoints: push messages, IM messages and IM
 * user upkeep. Each method checks its required arguments with Spring Assert, which throws
 * IllegalArgumentException before any request is made. It then copies the arguments into an
 * ApiData under snake_case keys and posts it as JSON to the configured server plus a fixed path.
 * Only the user upkeep call reads the response.
 */
package com.eldalio.cloud.sdk.service;

import com.eldalio.cloud.sdk.prop.CloudProperties;
import com.eldalio.frame.core.util.HttpUtils;
import com.eldalio.frame.core.vo.ApiData;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 *app端信息操作
 */
@Component
public class AppInfoApi {
    private static final Logger logger = LoggerFactory.getLogger(AppInfoApi.class);

    /** 发送推送消息 url */
    private static final String SEND_APPPUSHINFO_URL = "/appInfo/sendAppPushInfo";
    /** 发送IM消息 url */
    private static final String SEND_APPIMINFO_URL = "/appInfo/sendAppImInfo";
    /** IM用户信息 */
    private static final String ADDORUPD_IMUSER_URL = "/appInfo/addOrUpdAppImUser";

    /**
     * Supplies the base server address that every method here puts in front of its endpoint path.
     */
    @Autowired
    private CloudProperties cloudProperties;

    /**
     * 发送推送消息
     * to_user_no       接收方内部用户号
     * mess_info        发送内容
     * sms_cd           发送内容模板号
     * obj_nam          发送模板内容替换参数
     */
    public void sendAppPushInfo(String toUserNo, String messInfo, String smsCd, Map<String, String> objNam) {
        // Only the recipient and the template code must contain non-whitespace text; messInfo and
        // objNam are not checked and may be put into the payload as null.
        Assert.hasText(toUserNo, "请输入接收方内部用户号");
        Assert.hasText(smsCd, "请输入发送内容模板号");
        ApiData params = new ApiData();
        params.put("to_user_no", toUserNo);
        params.put("mess_info", messInfo);
        params.put("sms_cd", smsCd);
        params.put("obj_nam", objNam);
        // The response is discarded, and the success log below runs only if postJSON returns
        // normally.
        HttpUtils.postJSON(cloudProperties.getServer()+SEND_APPPUSHINFO_URL, params);
        logger.info("推送消息推送成功");
    }

    /**
     * 发送IM消息
     * from_user_no         发送方内部用户号
     * to_user_no           接收方内部用户号
     * mess_typ             消息类型
     * ord_id               订单号
     * mess_info            消息内容
     * inf_typ              类型
     * sender               发送人
     * mess_rmk             备注
     * img_url              图片url地址
     */
    public void sendAppImInfo(String fromUserNo, String toUserNo, String messTyp,String ordId,
                              String messInfo,String infTyp,String sender,String messRmk,String imgUrl) {
        // Five fields are required here; infTyp, sender, messRmk and imgUrl are optional and go
        // into the payload as given, null included.
        Assert.hasText(fromUserNo, "请输入发送方用户号");
        Assert.hasText(toUserNo, "请输入接收方用户号");
        Assert.hasText(messTyp, "请输入消息类型");
        Assert.hasText(ordId, "请输入订单号");
        Assert.hasText(messInfo, "请输入消息内容");
        ApiData params = new ApiData();
        params.put("from_user_no", fromUserNo);
        params.put("to_user_no", toUserNo);
        params.put("mess_typ", messTyp);
        params.put("ord_id", ordId);
        params.put("mess_info", messInfo);
        params.put("inf_typ", infTyp);
        params.put("sender", sender);
        params.put("mess_rmk", messRmk);
        params.put("img_url", imgUrl);
        HttpUtils.postJSON(cloudProperties.getServer()+SEND_APPIMINFO_URL, params);
        logger.info("短信发送成功");
    }

    /**
     * IM用户号维护
     * opr_typ                  操作类型
     * user_name                用户名
     * from_user_no             用户内部号
     * portrait_uri             用户头像
     */
    public String addOrUpdAppImUser(String oprType, String userName, String fromUserNo, String portraitUri) {
        Assert.hasText(oprType, "请输入操作类型");
        Assert.hasText(userName, "请输入用户名");
        Assert.hasText(fromUserNo, "请输入用户内部号");
        Assert.hasText(portraitUri, "请输入用户头像");
        ApiData params = new ApiData();
        params.put("opr_typ", oprType);
        params.put("user_name", userName);
        params.put("from_user_no", fromUserNo);
        params.put("portrait_uri", portraitUri);
        // The response map is expected to carry a token entry for the IM user.
        Map<String,Object> map = HttpUtils.postJSON(cloudProperties.getServer()+ADDORUPD_IMUSER_URL, params);
        logger.info("IM用户号维护成功");
        // If token is absent, get returns null and toString throws NullPointerException, by which
        // time the success log has already been written.
        return  map.get("token").toString();
    }
}
