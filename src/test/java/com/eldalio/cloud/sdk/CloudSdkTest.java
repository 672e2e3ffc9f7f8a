/*
 * Runs the SDK services in a full Spring Boot context against an in-process HTTP server that
 * records each request and answers with canned JSON. Each test then checks the path and decoded
 * body that the call sent. The server starts before the context, and its port is published as
 * cloud.server so that the services target it. requests is static because the static handler fills
 * it for every test; it is cleared before each test, so index 0 holds the current test's first
 * request.
 */
package com.eldalio.cloud.sdk;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.eldalio.cloud.sdk.service.AppInfoApi;
import com.eldalio.cloud.sdk.service.FileService;
import com.eldalio.cloud.sdk.service.SmsService;
import com.eldalio.frame.core.vo.ApiData;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.multipart.MultipartFile;

@SpringBootTest
class CloudSdkTest {
    /**
     * Holds one request's path and its raw body decoded as UTF-8.
     */
    record Request(String path, String body) {}

    /**
     * The server's handler thread adds entries while the test thread reads them, hence the
     * copy-on-write list.
     */
    static final List<Request> requests = new CopyOnWriteArrayList<>();

    @Autowired SmsService smsService;
    @Autowired AppInfoApi appInfoApi;
    @Autowired FileService fileService;
    @Autowired ObjectMapper objectMapper;

    /** 假的云服务: 记录请求, 按约定应答; 验证码000000被拒 */
    @DynamicPropertySource
    static void cloudServer(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the OS pick a free port, which is read back after start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context receives every path, and answer branches on the path suffix.
        server.createContext("/", CloudSdkTest::answer);
        server.start();
        registry.add("cloud.server", () -> "http://127.0.0.1:" + server.getAddress().getPort());
    }

    static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(path, body));
        // A refusal is detected by a substring match on the raw body, so it only matches compact
        // JSON with no spaces around the colon.
        boolean refused = body.contains("\"chk_no\":\"000000\"");
        // A refusal wins over the path; /addOrUpdAppImUser and /upload get their fields, and any
        // other path gets {}.
        byte[] answer = (refused ? "{\"msg\":\"验证码错误\"}" : path.endsWith("/addOrUpdAppImUser") ? "{\"token\":\"tok-1\"}"
                : path.endsWith("/upload") ? "{\"url\":\"http://files/a.txt\"}" : "{}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The 400 makes RestTemplate throw HttpClientErrorException.BadRequest. The declared
        // length must equal the bytes written next.
        exchange.sendResponseHeaders(refused ? 400 : 200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    @BeforeEach
    void clear() {
        requests.clear();
    }

    void assertPosted(String path, Map<String, Object> json) throws IOException {
        // Only the first recorded request is checked. Comparing parsed maps ignores field order
        // and spacing.
        assertEquals(path, requests.get(0).path());
        assertEquals(json, objectMapper.readValue(requests.get(0).body(), Map.class));
    }

    @Test
    void sendCheckCode() throws IOException {
        smsService.sendCheckCode("138");
        // The expected body carries tpl_id 1 although the call passes no template id.
        assertPosted("/sms/sendCheckCode", Map.of("mbl_no", "138", "tpl_id", "1"));
    }

    @Test
    void validateCheckCodePassesOnlyWhenServerAccepts() throws IOException {
        smsService.validateCheckCode("138", "123456");
        assertPosted("/sms/validateCheckCode", Map.of("mbl_no", "138", "chk_no", "123456"));
        // 000000 triggers the server's 400 answer.
        assertThrows(HttpClientErrorException.BadRequest.class, () -> smsService.validateCheckCode("138", "000000"));
    }

    @Test
    void sendSms() throws IOException {
        ApiData data = new ApiData();
        data.put("code", "42");
        smsService.sendSms("138", "7", data);
        // The caller's fields are merged flat into the body next to mbl_no and tpl_id.
        assertPosted("/sms/sendSms", Map.of("code", "42", "mbl_no", "138", "tpl_id", "7"));
    }

    @Test
    void sendAppPushInfo() throws IOException {
        appInfoApi.sendAppPushInfo("u2", "hi", "5", Map.of("name", "Li"));
        // The parameter map stays nested under obj_nam instead of being merged.
        assertPosted("/appInfo/sendAppPushInfo", Map.of("to_user_no", "u2", "mess_info", "hi", "sms_cd", "5",
                "obj_nam", Map.of("name", "Li")));
    }

    @Test
    void sendAppImInfo() throws IOException {
        appInfoApi.sendAppImInfo("u1", "u2", "1", "o9", "hi", "2", "Li", "rmk", "img");
        assertPosted("/appInfo/sendAppImInfo", Map.of("from_user_no", "u1", "to_user_no", "u2", "mess_typ", "1",
                "ord_id", "o9", "mess_info", "hi", "inf_typ", "2", "sender", "Li", "mess_rmk", "rmk", "img_url", "img"));
    }

    @Test
    void addOrUpdAppImUserReturnsToken() throws IOException {
        // The token is read from the response's token field.
        assertEquals("tok-1", appInfoApi.addOrUpdAppImUser("1", "Li", "u1", "img"));
        assertPosted("/appInfo/addOrUpdAppImUser", Map.of("opr_typ", "1", "user_name", "Li", "from_user_no", "u1", "portrait_uri", "img"));
    }

    @Test
    void uploadReturnsUrl() {
        // The part is sent as file, not under the MultipartFile's own name f, and keeps the
        // original file name a.txt.
        assertEquals("http://files/a.txt", fileService.upload(new MockMultipartFile("f", "a.txt", null, "hello".getBytes())));
        Request request = requests.get(0);
        assertEquals("/oss/upload", request.path());
        assertTrue(request.body().contains("form-data; name=\"file\"; filename=\"a.txt\""));
        // The part headers end with a blank line, then the content follows, ended by the next
        // boundary.
        assertTrue(request.body().contains("\r\n\r\nhello\r\n--"));
    }

    @Test
    void badArgumentsAndUnreadableFileSendNothing() throws IOException {
        // Empty or blank arguments are rejected with these messages before any request is made.
        assertEquals("请输入手机号", assertThrows(IllegalArgumentException.class, () -> smsService.sendCheckCode("")).getMessage());
        assertEquals("请输入用户头像", assertThrows(IllegalArgumentException.class,
                () -> appInfoApi.addOrUpdAppImUser("1", "Li", "u1", " ")).getMessage());
        MultipartFile unreadable = mock(MultipartFile.class);
        when(unreadable.getBytes()).thenThrow(new IOException());
        // An IOException from getBytes is rethrown as IllegalArgumentException.
        assertEquals("文件上传出错", assertThrows(IllegalArgumentException.class, () -> fileService.upload(unreadable)).getMessage());
        // None of the three failed calls reached the server.
        assertTrue(requests.isEmpty());
    }
}
