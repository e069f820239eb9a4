/*
 * Drives WeChat login and share answers end to end: wechatAnswers packs a response as the WeChat
 * SDK would and starts WXEntryActivity with it, and that activity's handling ends in native calls
 * that the tests await. Setup starts a local HttpServer that answers the token and userinfo paths
 * with fixed JSON and records each request. It also routes https connections for WeChat's host
 * onto that server. Because the JVM lets the URL handler factory be set only once, the route reads
 * the current port from a system property, which each setup renews.
 */
package com.melrolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.melrolio.framework.account.MelrolioAccount;
import com.melrolio.framework.core.AppActivity;
import com.melrolio.galaxy.googleplay.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WeChat's answers, as WeChat sends them to WXEntryActivity, through Wechat to native. The two
 * HTTPS calls to WeChat's API are routed to a local server: the JVM's https handler is replaced
 * once, for WeChat's host only.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatTest {
    private static final String WECHAT_API = "api.weixin.qq.com";
    /**
     * Static because URL.setURLStreamHandlerFactory throws an Error on a second call in the same
     * JVM, and JUnit makes a new instance for each test.
     */
    private static boolean routed = false;

    /**
     * Written by the server's thread and read by the test thread, hence a copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startAppAndWechatApi() throws IOException {
        // Port 0 picks a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + "?" + exchange.getRequestURI().getQuery());
            // The path alone picks the answer: paths ending in /access_token get a token reply,
            // and every other path gets the user's profile.
            String body = path.endsWith("/access_token")
                    ? "{\"access_token\":\"AT\",\"openid\":\"OID\",\"expires_in\":7200}"
                    : "{\"openid\":\"OID\",\"unionid\":\"U1\",\"nickname\":\"Nick\",\"headimgurl\":\"http://h\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("wechat.api.port", String.valueOf(server.getAddress().getPort()));
        if (!routed) {
            routed = true;
            // Returning null for other protocols keeps the JVM's default handlers for them.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Any other https host fails at once, so no test can reach the network.
                    if (!WECHAT_API.equals(url.getHost())) {
                        throw new IOException("only " + WECHAT_API + " is routed in tests");
                    }
                    // getFile keeps both the path and the query, so the local server sees exactly
                    // what the app asked for. The port is read again at each connect.
                    return new URL("http", "127.0.0.1", Integer.getInteger("wechat.api.port"), url.getFile())
                            .openConnection();
                }
            });
        }
        Robolectric.buildActivity(AppActivity.class).setup();
        // Start-up calls are cleared so that the tests see only the calls the answers cause.
        Natives.calls.clear();
    }

    @After
    public void stopWechatApi() {
        server.stop(0);
    }

    /** Sends the answer the way WeChat does, and lets WXEntryActivity take it. */
    private static void wechatAnswers(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=placeholder-wechat-app-id";
        args.bundle = bundle;
        // send must report success. The activity it starts is checked to be WXEntryActivity and is
        // then created with that intent, since Robolectric only records started activities.
        assertTrue(MMessageActV2.send(app, args));
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    @Test
    public void anAuthCodeBecomesTheAccount() throws Exception {
        MelrolioAccount.login(5, true);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "CODE1";
        wechatAnswers(auth);

        // The profile's unionid U1 is reported as both account and token, with nickname Nick and
        // an empty head image URL. await also gives the background HTTP calls time to finish.
        Natives.await("nativeGetGCAccount(5,'U1','U1','Nick','')");
        // The code is exchanged for a token first, then that answer's access token and openid
        // fetch the profile.
        assertEquals(Arrays.asList(
                "/sns/oauth2/access_token?appid=placeholder-wechat-app-id&secret=placeholder-wechat-app-secret"
                        + "&code=CODE1&grant_type=authorization_code",
                "/sns/userinfo?access_token=AT&openid=OID"), requests);
    }

    @Test
    public void aRefusedAuthOrABadTokenAnswerFailsTheLogin() throws Exception {
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        wechatAnswers(refused);
        // A denied auth, with no login started, is still reported as a failed login of type 5.
        Natives.await("nativeLoginFailed(5)");

        Natives.calls.clear();
        server.removeContext("/");
        server.createContext("/", exchange -> {
            // The replacement answers every path with {}, exactly 2 bytes, so the token exchange
            // yields no access token and the login must fail.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "CODE2";
        wechatAnswers(auth);
        Natives.await("nativeLoginFailed(5)");
    }

    @Test
    public void aShareAnswerBecomesTheShareResult() throws Exception {
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        wechatAnswers(shared);
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wechatAnswers(cancelled);
        // Awaiting the later answer is enough, because the exact list check then also proves the
        // order and that nothing else was reported.
        Natives.await("nativeShareResult(5,false)");
        assertEquals(Arrays.asList("nativeShareResult(5,true)", "nativeShareResult(5,false)"), Natives.calls);
    }
}
