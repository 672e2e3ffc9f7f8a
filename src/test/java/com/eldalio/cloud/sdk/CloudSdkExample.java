/*
 * Boots a Spring context, fetches the SDK service beans and runs one service call chosen by the
 * first non-option argument, passing the following arguments positionally. Trailing key=value
 * arguments become a parameter map for sendSms and sendAppPushInfo. Only addOrUpdAppImUser and
 * upload print a result; the other calls print nothing.
 */
package com.eldalio.cloud.sdk;

import com.eldalio.cloud.sdk.service.AppInfoApi;
import com.eldalio.cloud.sdk.service.FileService;
import com.eldalio.cloud.sdk.service.SmsService;
import com.eldalio.frame.core.vo.ApiData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 示例宿主应用: 运行参数指定的一个SDK调用, 打印其返回值
 * 如: --cloud.server=http://localhost:8090 sendCheckCode 13800000000
 */
@SpringBootApplication
public class CloudSdkExample {

    public static void main(String[] args) throws IOException {
        ConfigurableApplicationContext context = SpringApplication.run(CloudSdkExample.class, args);
        SmsService smsService = context.getBean(SmsService.class);
        AppInfoApi appInfoApi = context.getBean(AppInfoApi.class);
        // Option arguments such as --cloud.server are bound as properties and left out of this
        // list, so sendCheckCode 13800000000 gives [sendCheckCode, 13800000000].
        List<String> call = context.getBean(ApplicationArguments.class).getNonOptionArgs();
        // Too few arguments fail with IndexOutOfBoundsException from call.get, not with a usage
        // message.
        switch (call.get(0)) {
            case "sendCheckCode" -> smsService.sendCheckCode(call.get(1));
            case "validateCheckCode" -> smsService.validateCheckCode(call.get(1), call.get(2));
            case "sendSms" -> {
                ApiData data = new ApiData();
                // Arguments from index 3 onward, after the phone number and template id, become
                // extra fields; for example, sendSms 138 7 code=42 adds code=42.
                data.putAll(params(call.subList(3, call.size())));
                smsService.sendSms(call.get(1), call.get(2), data);
            }
            // Here the key=value pairs start at index 4, after the user, message and code
            // arguments.
            case "sendAppPushInfo" -> appInfoApi.sendAppPushInfo(call.get(1), call.get(2), call.get(3), params(call.subList(4, call.size())));
            case "sendAppImInfo" -> appInfoApi.sendAppImInfo(call.get(1), call.get(2), call.get(3), call.get(4), call.get(5),
                    call.get(6), call.get(7), call.get(8), call.get(9));
            case "addOrUpdAppImUser" -> System.out.println(appInfoApi.addOrUpdAppImUser(call.get(1), call.get(2), call.get(3), call.get(4)));
            case "upload" -> {
                Path path = Path.of(call.get(1));
                System.out.println(context.getBean(FileService.class).upload(
                        new MockMultipartFile("file", path.getFileName().toString(), null, Files.readAllBytes(path))));
            }
            default -> throw new IllegalArgumentException("未知调用: " + call.get(0));
        }
    }

    /** key=value参数 */
    private static Map<String, String> params(List<String> keyValues) {
        // The split is on the first = only, so a=b=c maps a to b=c. An argument without = throws
        // ArrayIndexOutOfBoundsException, and a repeated key makes toMap throw
        // IllegalStateException.
        return keyValues.stream().map(kv -> kv.split("=", 2)).collect(Collectors.toMap(kv -> kv[0], kv -> kv[1]));
    }
}
