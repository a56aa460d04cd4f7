/*
 * Runs the SDK's HTTP calls: a domain lookup (FQS), SDK init, and per-feature requests for auth,
 * token refresh, ping, game code, session, signature, game info, pay orders, subpackages and run
 * reports. Each public *Async entry checks that RuntimeManager.session is set and that its URL
 * (fqsInfo.domain plus a path from config) and, where needed, the user token are non-empty, then
 * runs a blocking worker on ThreadPools.network. The worker posts a JSON body through
 * HttpRequester.request, reads ret_code, ret_msg and data, and hands the outcome to the callback
 * on the UI thread via ThreadUtils.postUITask. Init is ordered: registerInitListener queues
 * listeners in pendingHolder and starts one shared FQS request, and once config arrives
 * onInitSdkDone drains those listeners. Instance state is guarded by synchronized on this, and
 * config is read under the RuntimeManager.class lock.
 */
package u;

import android.text.TextUtils;

import global.sud.base.utils.Utils;
import global.sud.gi.base.ThreadUtils;
import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.listener.SUDOPAuthListener;
import global.sud.op.runtime.core.model.SUDOPGameInformationModel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request.Builder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RuntimeHttpService {
    public static final String TAG = "SUDGI ".concat(RuntimeHttpService.class.getSimpleName());
    /**
     * Non-null only while an init round is in flight; it collects every InitListener registered
     * meanwhile, and each is notified once with success or failure and then removed.
     */
    public PendingHolder pendingHolder;
    /**
     * Domain prefix for every URL getter below; while it is null, all of them return null and
     * every *Async call fails its URL check.
     */
    public d0.FqsInfo fqsInfo;
    /**
     * Fresh tracker per FQS lookup, created in requestFqsInfo, passed to HttpRequester and dropped
     * in completeFqsInfo once a listener has been answered.
     */
    public w.RequestTracker fqsTracker;
    /**
     * The one shared FQS request; startFqsRequest attaches later callers to it instead of starting
     * another lookup, and the request clears it when its lookup ends.
     */
    public FqsRequest fqsRequest;
    /**
     * Cached lookup result; once set, requestFqsInfo answers success immediately without any
     * network call.
     */
    public d0.FqsCluster fqsCluster;

    /**
     * Ends the current init round with a failure: the holder is detached, then each queued
     * listener gets onFailure in insertion order. With no holder in place, the call does nothing.
     */
    public final synchronized void dispatchError(int code, String message) {
        PendingHolder pendingHolder = this.pendingHolder;
        if (pendingHolder != null) {
            // Detaching before the callbacks means a listener that registers again from inside
            // onFailure starts a new round instead of joining this dying one.
            pendingHolder.service.pendingHolder = null;
            ArrayList list = pendingHolder.listeners;
            if (list != null && list.size() > 0) {
                ListIterator it = pendingHolder.listeners.listIterator();
                while (it.hasNext()) {
                    ((w.InitListener) it.next()).onFailure(code, message);
                    // Removing each entry after its callback guarantees no listener is told twice,
                    // even if the list is walked again.
                    it.remove();
                }
            }
        }
    }

    public final String getRefreshTokenUrl() {
        d0.FqsInfo fqsInfo = this.fqsInfo;
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }
        if (fqsInfo != null && config != null) {
            return fqsInfo.domain + config.apiCfg.refreshTokenUrl;
        }
        return null;
    }

    /**
     * Read by getAuthAsync; the result is captured once there and then handed to the worker.
     */
    public final String getAuthUrl() {
        d0.FqsInfo fqsInfo = this.fqsInfo;
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }
        if (fqsInfo != null && config != null) {
            return fqsInfo.domain + config.apiCfg.authUrl;
        }
        return null;
    }

    /**
     * Read by pingAsync before the token check.
     */
    public final String getPingUrl() {
        d0.FqsInfo fqsInfo = this.fqsInfo;
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }
        if (fqsInfo != null && config != null) {
            return fqsInfo.domain + config.apiCfg.pingUrl;
        }
        return null;
    }

    /**
     * Only the emptiness of this result is tested in reportGameRun, to decide whether a ReportTask
     * is scheduled.
     */
    public final String getReportUrl() {
        d0.FqsInfo fqsInfo = this.fqsInfo;
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }
        if (fqsInfo != null && config != null) {
            return fqsInfo.domain + config.apiCfg.reportUrl;
        }
        return null;
    }

    public final String getGameCodeUrl() {
        d0.FqsInfo fqsInfo = this.fqsInfo;
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }
        if (fqsInfo != null && config != null) {
            return fqsInfo.domain + config.apiCfg.getCodeUrl;
        }
        return null;
    }

    public final String getSubpackagesUrl() {
        d0.FqsInfo fqsInfo = this.fqsInfo;
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }
        if (fqsInfo != null && config != null) {
            return fqsInfo.domain + config.apiCfg.getGameSubpackagesUrl;
        }
        return null;
    }

    public final String getSessionUrl() {
        d0.FqsInfo fqsInfo = this.fqsInfo;
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }
        if (fqsInfo != null && config != null) {
            return fqsInfo.domain + config.apiCfg.getSessionUrl;
        }
        return null;
    }

    public final String getSignatureUrl() {
        d0.FqsInfo fqsInfo = this.fqsInfo;
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }
        if (fqsInfo != null && config != null) {
            return fqsInfo.domain + config.apiCfg.getGameSignatureUrl;
        }
        return null;
    }

    public final String getGameInformationUrl() {
        d0.FqsInfo fqsInfo = this.fqsInfo;
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }
        if (fqsInfo != null && config != null) {
            return fqsInfo.domain + config.apiCfg.getGameInfoUrl;
        }
        return null;
    }

    public final String getCreateOrderUrl() {
        d0.FqsInfo fqsInfo = this.fqsInfo;
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }
        if (fqsInfo != null && config != null) {
            return fqsInfo.domain + config.apiCfg.createOrderUrl;
        }
        return null;
    }

    public final String getPayCompleteUrl() {
        d0.FqsInfo fqsInfo = this.fqsInfo;
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }
        if (fqsInfo != null && config != null) {
            return fqsInfo.domain + config.apiCfg.completeOrderUrl;
        }
        return null;
    }

    /**
     * Blocking worker run on ThreadPools.network by getGameSubpackagesAsync. The arguments are
     * game id, code version, URL and user token, and the token goes only to SubpackagesCallback
     * together with the body. Each request carries a fresh random UUID passed through
     * CryptoUtils.Codec.encode.
     */
    public final void fetchGameSubpackages(
        String gameId,
        String codeVersion,
        String url,
        String userToken,
        w.SdkCallback sdkCallback
    ) {
        // Code 0 with "success" is the default, so the catch block can tell whether the server has
        // already given a non-zero code.
        int retCode = 0;
        String retMsg = "success";
        // Always passed on success, even when the response has no data object, because
        // optJSONObject does not throw on a missing key.
        a0.SubpackageConfig subpackageConfig = new a0.SubpackageConfig();
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("game_id", gameId);
            requestJson.put("code_version", codeVersion);
            String body = requestJson.toString();
            String response = HttpRequester.request(
                url,
                body,
                CryptoUtils.Codec.encode(UUID.randomUUID().toString()),
                new x.ExtendInfo(),
                null,
                null,
                new RequestSigner(
                    this,
                    body,
                    userToken
                )
            );
            // A non-JSON response or a missing integer ret_code throws here and is reported
            // through the catch block as a local error code.
            JSONObject responseJson = new JSONObject(response);
            retCode = responseJson.getInt("ret_code");
            retMsg = responseJson.optString("ret_msg");
            if (retCode == 0) {
                subpackageConfig.fromJson(responseJson.optJSONObject("data"));
            }
        } catch (Exception e) {
            String message = ErrorFormatter.format(e, new StringBuilder("getGameSubpackages error :"));
            SudLogger.e(TAG, message);
            LogUtils.file("RuntimeHttpService", message);
            // Only a zero code is replaced. For example, if ret_code 0 is parsed and then fromJson
            // throws, the caller sees d0.ErrorCodes.toErrorCode(e) and e.toString() rather than a
            // success with partial data.
            if (retCode == 0) {
                retCode = d0.ErrorCodes.toErrorCode(e);
                retMsg = e.toString();
            }
        }
        final int code = retCode;
        final String msg = retMsg;
        // The result is delivered on the UI thread, not on the network thread that ran the
        // request.
        ThreadUtils.postUITask(() -> {
            if (code == 0) {
                sdkCallback.onSuccess(subpackageConfig);
                return;
            }
            sdkCallback.onFailure(code, msg);
        });
    }

    /**
     * Blocking worker for payOrderCompleteAsync. The body carries the trade number plus the
     * payer-side errcode and errmsg. A zero ret_code reports success with a null result, since the
     * response data is never read.
     */
    public final void completePayOrder(
        String str,
        int i,
        String str2,
        String str3,
        String str4,
        w.SdkCallback sdkCallback
    ) {
        int i2 = 0;
        String str6 = "success";
        a0.ExtendResult extendResult = null;
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("sud_trade_no", str);
            jSONObject.put("errcode", i);
            jSONObject.put("errmsg", str2);
            String body = jSONObject.toString();
            String str7 = HttpRequester.request(
                str3,
                body,
                CryptoUtils.Codec.encode(UUID.randomUUID().toString()),
                new x.ExtendInfo(),
                null,
                null,
                new RequestSigner(
                    this,
                    body,
                    str4
                )
            );
            JSONObject jSONObject2 = new JSONObject(str7);
            i2 = jSONObject2.getInt("ret_code");
            str6 = jSONObject2.optString("ret_msg");
        } catch (Exception e) {
            String message = ErrorFormatter.format(e, new StringBuilder("payOrderComplete error :"));
            SudLogger.e(TAG, message);
            LogUtils.file("RuntimeHttpService", message);
            if (i2 == 0) {
                i2 = d0.ErrorCodes.toErrorCode(e);
                str6 = e.toString();
            }
        }
        final int code = i2;
        final String msg = str6;
        ThreadUtils.postUITask(() -> {
            if (code == 0) {
                sdkCallback.onSuccess(extendResult);
                return;
            }
            sdkCallback.onFailure(code, msg);
        });
    }

    /**
     * Blocking worker for createPayOrderAsync. The arguments are game id, sign data, pay
     * signature, signature, URL and user token, and the response data is mapped into an OrderInfo.
     */
    public final void createPayOrder(
        String str,
        String str2,
        String str3,
        String str4,
        String str5,
        String str6,
        w.SdkCallback sdkCallback
    ) {
        int i = 0;
        String str9 = "success";
        a0.OrderInfo orderInfo = null;
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("game_id", str);
            jSONObject.put("sign_data", str2);
            jSONObject.put("pay_sig", str3);
            jSONObject.put("signature", str4);
            String body = jSONObject.toString();
            String str8 = HttpRequester.request(
                str5,
                body,
                CryptoUtils.Codec.encode(UUID.randomUUID().toString()),
                new x.ExtendInfo(),
                null,
                null,
                new RequestSigner(
                    this,
                    body,
                    str6
                )
            );
            JSONObject jSONObject2 = new JSONObject(str8);
            i = jSONObject2.getInt("ret_code");
            str9 = jSONObject2.optString("ret_msg");
            // Every key is required: a response of ret_code 0 without data, or without any one of
            // sud_trade_no, sign_data or signature, throws JSONException, and the catch block
            // turns it into an error code.
            if (i == 0) {
                JSONObject jSONObject3 = jSONObject2.getJSONObject("data");
                a0.OrderInfo orderInfo2 = new a0.OrderInfo();
                if (jSONObject3 != null) {
                    orderInfo2.tradeNo = jSONObject3.getString("sud_trade_no");
                    orderInfo2.signData = jSONObject3.getString("sign_data");
                    orderInfo2.signature = jSONObject3.getString("signature");
                }
                orderInfo = orderInfo2;
            }
        } catch (Exception e) {
            String message = ErrorFormatter.format(e, new StringBuilder("createPayOrder error :"));
            SudLogger.e(TAG, message);
            LogUtils.file("RuntimeHttpService", message);
            if (i == 0) {
                i = d0.ErrorCodes.toErrorCode(e);
                str9 = e.toString();
            }
        }
        final int code = i;
        final a0.OrderInfo finalOrderInfo = orderInfo;
        final String msg = str9;
        ThreadUtils.postUITask(() -> {
            if (code == 0) {
                sdkCallback.onSuccess(finalOrderInfo);
                return;
            }
            sdkCallback.onFailure(code, msg);
        });
    }

    /**
     * Blocking worker for getGameInformationAsync. Unlike the subpackage call, a missing data
     * object here is an error, because getJSONObject throws.
     */
    public final void getGameInformation(
        String gameId,
        String url,
        String userToken,
        w.SdkCallback sdkCallback
    ) {
        int retCode = 0;
        String retMsg = "success";
        SUDOPGameInformationModel model = new SUDOPGameInformationModel();
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("game_id", gameId);
            String body = requestJson.toString();
            String response = HttpRequester.request(
                url,
                body,
                CryptoUtils.Codec.encode(UUID.randomUUID().toString()),
                new x.ExtendInfo(),
                null,
                null,
                new RequestSigner(
                    this,
                    body,
                    userToken
                )
            );
            JSONObject responseJson = new JSONObject(response);
            retCode = responseJson.getInt("ret_code");
            retMsg = responseJson.optString("ret_msg");
            if (retCode == 0) {
                model.fromJson(responseJson.getJSONObject("data"));
            }
        } catch (Exception e) {
            String message = ErrorFormatter.format(e, new StringBuilder("getGameInformation error :"));
            SudLogger.e(TAG, message);
            LogUtils.file("RuntimeHttpService", message);
            if (retCode == 0) {
                retCode = d0.ErrorCodes.toErrorCode(e);
                retMsg = e.toString();
            }
        }
        final int code = retCode;
        final String msg = retMsg;
        ThreadUtils.postUITask(() -> {
            if (code == 0) {
                sdkCallback.onSuccess(model);
                return;
            }
            sdkCallback.onFailure(code, msg);
        });
    }

    /**
     * Blocking worker for getSignatureAsync. This call passes no user token: GameSignatureCallback
     * receives only the body.
     */
    public final void fetchGameSignature(
        String gameId,
        String url,
        w.SdkCallback sdkCallback
    ) {
        int retCode = 0;
        String retMsg = "success";
        a0.GameSignature gameSignature = null;
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("game_id", gameId);
            String body = requestJson.toString();
            String response = HttpRequester.request(
                url,
                body,
                CryptoUtils.Codec.encode(UUID.randomUUID().toString()),
                new x.ExtendInfo(),
                null,
                null,
                new RequestSigner(
                    this,
                    body
                )
            );
            JSONObject responseJson = new JSONObject(response);
            retCode = responseJson.getInt("ret_code");
            retMsg = responseJson.optString("ret_msg");
            // The three string fields are all required, so a zero code paired with an incomplete
            // data object ends as a failure, not as a half-filled GameSignature.
            if (retCode == 0) {
                JSONObject data = responseJson.getJSONObject("data");
                a0.GameSignature parsedSignature = new a0.GameSignature();
                if (data != null) {
                    parsedSignature.encType = data.getString("secret_enc_type");
                    parsedSignature.metaStr = data.getString("game_meta_str");
                    parsedSignature.signatureHash = data.getString("game_signature_hash");
                }
                gameSignature = parsedSignature;
            }
        } catch (Exception e) {
            String message = ErrorFormatter.format(e, new StringBuilder("getGameSignature error :"));
            SudLogger.e(TAG, message);
            LogUtils.file("RuntimeHttpService", message);
            if (retCode == 0) {
                retCode = d0.ErrorCodes.toErrorCode(e);
                retMsg = e.toString();
            }
        }
        final int code = retCode;
        final a0.GameSignature finalSignature = gameSignature;
        final String msg = retMsg;
        ThreadUtils.postUITask(() -> {
            if (code == 0) {
                sdkCallback.onSuccess(finalSignature);
                return;
            }
            sdkCallback.onFailure(code, msg);
        });
    }

    /**
     * Blocking worker for getSessionAsync. On success it returns data.encrypted_data unchanged as
     * a String.
     */
    public final void fetchSession(
        String gameId,
        String url,
        String userToken,
        w.SdkCallback sdkCallback
    ) {
        int retCode = 0;
        String retMsg = "success";
        String sessionData = null;
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("game_id", gameId);
            String body = requestJson.toString();
            String response = HttpRequester.request(
                url,
                body,
                CryptoUtils.Codec.encode(UUID.randomUUID().toString()),
                new x.ExtendInfo(),
                null,
                null,
                new RequestSigner(
                    this,
                    body,
                    userToken
                )
            );
            JSONObject responseJson = new JSONObject(response);
            retCode = responseJson.getInt("ret_code");
            retMsg = responseJson.optString("ret_msg");
            if (retCode == 0) {
                sessionData = responseJson.getJSONObject("data").getString("encrypted_data");
            }
        } catch (Exception e) {
            String message = ErrorFormatter.format(e, new StringBuilder("getSession error :"));
            SudLogger.e(TAG, message);
            LogUtils.file("RuntimeHttpService", message);
            if (retCode == 0) {
                retCode = d0.ErrorCodes.toErrorCode(e);
                retMsg = e.toString();
            }
        }
        final int code = retCode;
        final String encryptedData = sessionData;
        final String msg = retMsg;
        ThreadUtils.postUITask(() -> {
            if (code == 0) {
                sdkCallback.onSuccess(encryptedData);
                return;
            }
            sdkCallback.onFailure(code, msg);
        });
    }

    /**
     * Blocking worker for getGameCodeAsync. The body pairs game_id with legacy_user_identity, and
     * success delivers data.code.
     */
    public final void completeGameCode(
        String gameId,
        String legacyUserIdentity,
        String url,
        String userToken,
        w.SdkCallback sdkCallback
    ) {
        int retCode = 0;
        String retMsg = "success";
        String gameCode = null;
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("game_id", gameId);
            requestJson.put("legacy_user_identity", legacyUserIdentity);
            String body = requestJson.toString();
            String response = HttpRequester.request(
                url,
                body,
                CryptoUtils.Codec.encode(UUID.randomUUID().toString()),
                new x.ExtendInfo(),
                null,
                null,
                new RequestSigner(
                    this,
                    body,
                    userToken
                )
            );
            JSONObject responseJson = new JSONObject(response);
            retCode = responseJson.getInt("ret_code");
            retMsg = responseJson.optString("ret_msg");
            if (retCode == 0) {
                gameCode = responseJson.getJSONObject("data").getString("code");
            }
        } catch (Exception e) {
            String message = ErrorFormatter.format(e, new StringBuilder("getGameCode error :"));
            SudLogger.e(TAG, message);
            LogUtils.file("RuntimeHttpService", message);
            if (retCode == 0) {
                retCode = d0.ErrorCodes.toErrorCode(e);
                retMsg = e.toString();
            }
        }
        final int code = retCode;
        final String finalGameCode = gameCode;
        final String msg = retMsg;
        ThreadUtils.postUITask(() -> {
            if (code == 0) {
                sdkCallback.onSuccess(finalGameCode);
                return;
            }
            sdkCallback.onFailure(code, msg);
        });
    }

    /**
     * Uses the HttpRequester.request overload without a body argument, so no JSON is built here.
     * The result goes through onPingResult so the session rule is applied on the UI thread.
     */
    public final void pingServer(String url, String userToken, w.SdkCallback sdkCallback) {
        int retCode = 0;
        String retMsg = "success";
        try {
            String response = HttpRequester.request(
                url,
                CryptoUtils.Codec.encode(UUID.randomUUID().toString()),
                new x.ExtendInfo(),
                null,
                null,
                new PingSigner(
                    this,
                    userToken
                )
            );
            JSONObject responseJson = new JSONObject(response);
            retCode = responseJson.getInt("ret_code");
            retMsg = responseJson.optString("ret_msg");
        } catch (Exception e) {
            String message = ErrorFormatter.format(e, new StringBuilder("ping error :"));
            SudLogger.e(TAG, message);
            LogUtils.file("RuntimeHttpService", message);
            if (retCode == 0) {
                retCode = d0.ErrorCodes.toErrorCode(e);
                retMsg = e.toString();
            }
        }

        final int errCode = retCode;
        final String errText = retMsg;

        ThreadUtils.postUITask(() -> onPingResult(errCode, sdkCallback, errText));
    }

    /**
     * Runs on the UI thread. The session is cleared before the callback fires, so a failure
     * handler sees the cleared state. Success always delivers null.
     */
    public final void onPingResult(int code, w.SdkCallback sdkCallback, String message) {
        // 42001 drops the stored session
        if (code == 42001) {
            opcore.RuntimeManager.tokenRefresher.appId = null;
        }
        if (code == 0) {
            sdkCallback.onSuccess(null);
            return;
        }
        sdkCallback.onFailure(code, message);
    }

    /**
     * Blocking worker for getAuthAsync. It sends the user signature and, on code 0, needs both
     * user_id and token in data.
     */
    public final void requestAuth(String userSignature, String url, w.SdkCallback sdkCallback) {
        int retCode = 0;
        String retMsg = "success";
        a0.UserAuth userAuth = null;
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("user_signature", userSignature);
            String body = requestJson.toString();
            String response = HttpRequester.request(
                url,
                body,
                CryptoUtils.Codec.encode(UUID.randomUUID().toString()),
                new x.ExtendInfo(),
                null,
                null,
                new RequestSigner(
                    this,
                    body
                )
            );
            JSONObject responseJson = new JSONObject(response);
            retCode = responseJson.getInt("ret_code");
            retMsg = responseJson.optString("ret_msg");
            if (retCode == 0) {
                JSONObject data = responseJson.getJSONObject("data");
                a0.UserAuth parsedAuth = new a0.UserAuth();
                parsedAuth.userId = data.getString("user_id");
                parsedAuth.token = data.getString("token");
                userAuth = parsedAuth;
            }
        } catch (Exception e) {
            String message = ErrorFormatter.format(e, new StringBuilder("auth error :"));
            SudLogger.e(TAG, message);
            LogUtils.file("RuntimeHttpService", message);
            if (retCode == 0) {
                retCode = d0.ErrorCodes.toErrorCode(e);
                retMsg = e.toString();
            }
        }
        final int errCode = retCode;
        final a0.UserAuth finalUserAuth = userAuth;
        final String msg = retMsg;
        ThreadUtils.postUITask(() -> onAuthResult(errCode, sdkCallback, finalUserAuth, msg));
    }

    /**
     * Same ordering as onPingResult: the session is cleared before the caller learns of the
     * failure. On success the parsed UserAuth is passed through.
     */
    public final void onAuthResult(int code, w.SdkCallback sdkCallback, a0.UserAuth userAuth, String message) {
        // 42001 drops the stored session
        if (code == 42001) {
            opcore.RuntimeManager.tokenRefresher.appId = null;
        }
        if (code == 0) {
            sdkCallback.onSuccess(userAuth);
            return;
        }
        sdkCallback.onFailure(code, message);
    }

    /**
     * Blocking worker for refreshTokenAsync. A successful reply must carry access_token,
     * refresh_token and an integer expires_in, and any missing key turns the call into a failure.
     */
    public final void requestRefreshToken(String refreshToken, String url, w.SdkCallback sdkCallback) {
        int retCode = 0;
        String retMsg = "success";
        a0.TokenInfo tokenInfo = null;
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("refresh_token", refreshToken);
            String body = requestJson.toString();
            String response = HttpRequester.request(
                url,
                body,
                CryptoUtils.Codec.encode(UUID.randomUUID().toString()),
                new x.ExtendInfo(),
                null,
                null,
                new RequestSigner(
                    this,
                    body
                )
            );
            JSONObject responseJson = new JSONObject(response);
            retCode = responseJson.getInt("ret_code");
            retMsg = responseJson.optString("ret_msg");
            if (retCode == 0) {
                JSONObject data = responseJson.getJSONObject("data");
                a0.TokenInfo parsedToken = new a0.TokenInfo();
                parsedToken.accessToken = data.getString("access_token");
                parsedToken.refreshToken = data.getString("refresh_token");
                parsedToken.expiresIn = data.getInt("expires_in");
                tokenInfo = parsedToken;
            }
        } catch (Exception e) {
            String message = ErrorFormatter.format(e, new StringBuilder("refreshToken error :"));
            SudLogger.e(TAG, message);
            LogUtils.file("RuntimeHttpService", message);
            if (retCode == 0) {
                retCode = d0.ErrorCodes.toErrorCode(e);
                retMsg = e.toString();
            }
        }
        final int finalCode = retCode;
        final a0.TokenInfo finalTokenInfo = tokenInfo;
        final String finalMessage = retMsg;
        ThreadUtils.postUITask(() -> {
            if (finalCode == 0) {
                sdkCallback.onSuccess(finalTokenInfo);
                return;
            }
            sdkCallback.onFailure(finalCode, finalMessage);
        });
    }

    /**
     * Blocking init worker run by initSdk. It sends app_id and app_key, parses AuthResponse from
     * data, then applies an asset checksum gate before the result is posted to onInitSdkDone.
     */
    public final void requestInitSdk(String appId, String appKey, String initUrl) {
        int code = 0;
        String msg = "success";
        auth.AuthResponse config = null;

        try {
            JSONObject body = new JSONObject();
            body.put("app_id", appId);
            body.put("app_key", appKey);
            String bodyText = body.toString();

            String response = HttpRequester.request(
                    initUrl,
                    bodyText,
                    CryptoUtils.Codec.encode(UUID.randomUUID().toString()),
                    new x.ExtendInfo(),
                    null,
                    null,
                    new RequestSigner(this, bodyText)
            );

            JSONObject jsonResponse = new JSONObject(response);
            code = jsonResponse.getInt("ret_code");
            msg = jsonResponse.optString("ret_msg");

            // Only a zero ret_code leads to parsing; a non-zero server code skips the channel
            // check below and goes straight to failure.
            if (code == 0) {
                config = auth.AuthResponse.fromJson(jsonResponse.getJSONObject("data"));
            }
        } catch (Exception e) {
            String message = ErrorFormatter.format(e, new StringBuilder("initSdk error :"));
            SudLogger.e(TAG, message);
            LogUtils.file("RuntimeHttpService", message);
            if (code == 0) {
                code = d0.ErrorCodes.toErrorCode(e);
                msg = e.toString();
            }
        }

        if (code == 0) {
            // Set before the checksum gate, so gameId is already recorded even when the check
            // below then fails the init.
            opcore.RuntimeManager.gameId = config.gameIdentifierFile;

            // A non-zero platform type from RuntimeManager wins over the server's choice. For example,
            // platformType 0 and config.channel 2 select case 2, while platformType 3 selects case
            // 3 whatever the config says.
            int channel = opcore.RuntimeManager.platformType;
            if (channel == 0) {
                channel = config.channelId;
            }

            // The built-in channel adapter script must match its expected MD5
            switch (channel) {
                case 1: {
                    String md5 = CryptoUtils.Codec.fileMd5(Utils.getApp(), "oppo_adapter.js");
                    // The comparison ignores case, so an upper- or lower-case hex digest both
                    // match the fixed value.
                    if (!"4276c7a9318b7ff09414bcd675f63735".equalsIgnoreCase(md5)) {
                        LogUtils.file("SudRuntimeMgr", "oppo 内置js适配层校验不通过，checkMd54276c7a9318b7ff09414bcd675f63735 fileMd5:" + md5);
                        // A mismatch turns a server success into code -1, so the listeners fail
                        // and the config is not stored.
                        code = -1;
                        msg = "Do not modify the SDK built-in assets resource";
                    } else {
                        // Passing sets the message to null, replacing the server's ret_msg.
                        code = 0;
                        msg = null;
                    }
                    break;
                }

                case 2: {
                    String md5 = CryptoUtils.Codec.fileMd5(Utils.getApp(), "honor_adapter.js");
                    if (!"3a8b37e59f852d5f790ba88b946b10b1".equalsIgnoreCase(md5)) {
                        LogUtils.file("SudRuntimeMgr", "honor 内置js适配层校验不通过，checkMd53a8b37e59f852d5f790ba88b946b10b1 fileMd5:" + md5);
                        code = -1;
                        msg = "Do not modify the SDK built-in assets resource";
                    } else {
                        code = 0;
                        msg = null;
                    }
                    break;
                }

                case 3: {
                    String md5 = CryptoUtils.Codec.fileMd5(Utils.getApp(), "xiaomi_adapter.js");
                    if (!"06cf1ce9458d002b34c4b928adf24bdb".equalsIgnoreCase(md5)) {
                        LogUtils.file("SudRuntimeMgr", "xiaomi 内置js适配层校验不通过，checkMd506cf1ce9458d002b34c4b928adf24bdb fileMd5:" + md5);
                        code = -1;
                        msg = "Do not modify the SDK built-in assets resource";
                    } else {
                        code = 0;
                        msg = null;
                    }
                    break;
                }

                // Channels other than 1, 2 and 3 need no asset check and always pass.
                default: {
                    code = 0;
                    msg = null;
                    break;
                }
            }
        }

        final int finalCode = code;
        final auth.AuthResponse finalConfig = config;
        final String finalMsg = msg;

        ThreadUtils.postUITask(() -> onInitSdkDone(finalCode, finalConfig, finalMsg));
    }

    /**
     * Runs on the UI thread. Success stores the config, then, under the instance lock, detaches
     * the pending holder and tells each queued listener onSuccess, removing it as it goes. Any
     * non-zero code goes through dispatchError instead.
     */
    public final void onInitSdkDone(int code, auth.AuthResponse gameConfig, String message) {
        if (code == 0) {
            opcore.RuntimeManager.session = gameConfig;
            synchronized (this) {
                PendingHolder pendingHolder = this.pendingHolder;
                if (pendingHolder != null) {
                    pendingHolder.service.pendingHolder = null;
                    ArrayList list = pendingHolder.listeners;
                    if (list != null && list.size() > 0) {
                        ListIterator it = pendingHolder.listeners.listIterator();
                        while (it.hasNext()) {
                            ((w.InitListener) it.next()).onSuccess();
                            it.remove();
                        }
                    }
                }
            }
            return;
        }
        dispatchError(code, message);
    }

    /**
     * Blocking FQS lookup. Results start at 0 and "success", the request uses the job's prepared
     * body and the current tracker, and parseClusters fills result.cluster. On an exception the
     * job records the response text, code and message. The job is always reported, then
     * completeFqsInfo runs on the UI thread.
     */
    public final void fetchFqsInfo(String url, f0.FqsJob fqsJob, x.ExtendInfo extendInfo, w.FqsListener fqsListener) {
        d0.FqsResult result = new d0.FqsResult();
        String response = "";
        try {
            result.retCode = 0;
            result.retMsg = "success";
            response = HttpRequester.request(
                url,
                fqsJob.requestBody,
                extendInfo,
                this.fqsTracker,
                null,
                null
            );
            parseClusters(result, new JSONObject(response));
        } catch (Exception e) {
            String message = ErrorFormatter.format(e, new StringBuilder("fqs error :"));
            SudLogger.e(TAG, message);
            LogUtils.file("RuntimeHttpService", message);
            // A parse failure after a successful HTTP call still has code 0, so it is replaced
            // with d0.ErrorCodes.toErrorCode(e) and the exception text.
            if (result.retCode == 0) {
                result.retCode = d0.ErrorCodes.toErrorCode(e);
                result.retMsg = e.toString();
            }
            // The value starts as "", so a request that throws before returning leaves an empty
            // response text on the job.
            if (response != null) {
                fqsJob.responseText = response;
            }
            fqsJob.retCode = result.retCode;
            if (result.retMsg != null) {
                fqsJob.errorMsg = result.retMsg;
            }
        }

        f0.FqsReporter.report(fqsJob);
        ThreadUtils.postUITask(() -> completeFqsInfo(result, fqsListener));
    }

    /**
     * Answers the FQS listener. Success needs at least one parsed domain, and only the first entry
     * is checked, with its weight not consulted. On success only fqsListener.onSuccess is called
     * here. On failure this method also walks fqsListener.listeners, failing and removing each
     * one. With a null listener, nothing is changed.
     */
    public final void completeFqsInfo(d0.FqsResult result, w.FqsListener fqsListener) {
        synchronized (this) {
            d0.FqsCluster cluster = result.cluster;
            if (fqsListener != null) {
                if (cluster != null && cluster.domains != null && !cluster.domains.isEmpty()) {
                    d0.FqsInfo fqsInfo = cluster.domains.get(0);
                    if (!TextUtils.isEmpty(fqsInfo.domain + fqsInfo.init)) {
                        // The cluster is cached only on success, so a failed lookup leaves
                        // requestFqsInfo free to try the network again.
                        this.fqsCluster = cluster;
                        fqsListener.onSuccess();
                        this.fqsTracker = null;
                        return;
                    }
                }
                // The failure text joins appId, ret_code, a fixed hint and the server or exception
                // message, e.g. "getFQSInfo fail appId=a  ret_code=5 ..." followed by ret_msg.
                StringBuilder sb = new StringBuilder("getFQSInfo fail appId=" + settings.SdkSettings.appId);
                sb.append(" ");
                sb.append(" ret_code=" + result.retCode);
                sb.append(" null == initUrl.isEmpty(), Please contact Acme, Open production environment service");
                if (result.retMsg != null) {
                    sb.append(result.retMsg);
                }
                int retCode = result.retCode;
                String msg = sb.toString();
                fqsListener.onFailure(retCode, msg);
                ArrayList list = fqsListener.listeners;
                if (list != null && list.size() > 0) {
                    ListIterator it = fqsListener.listeners.listIterator();
                    while (it.hasNext()) {
                        ((w.FqsListener) it.next()).onFailure(retCode, msg);
                        it.remove();
                    }
                }
                this.fqsTracker = null;
            }
        }
    }

    /**
     * The first caller in a round creates the holder, queues its listener and starts the FQS
     * request with an FqsCallback carrying appId, appKey and isDebug. Later callers, until the
     * round ends, only join the list. Adding a listener already in the list has no effect because
     * of the contains check.
     */
    public final synchronized void registerInitListener(String appId, String appKey, boolean isDebug, w.InitListener initListener) {
        w.InitListener holder = this.pendingHolder;
        if (holder == null) {
            PendingHolder pendingHolder = new PendingHolder(this);
            this.pendingHolder = pendingHolder;
            if (pendingHolder.listeners == null) {
                pendingHolder.listeners = new ArrayList<>();
            }
            if (!pendingHolder.listeners.contains(initListener)) {
                pendingHolder.listeners.add(initListener);
            }
            startFqsRequest(appId, isDebug, new FqsCallback(this, appId, appKey, isDebug));
            return;
        }

        if (holder.listeners == null) {
            holder.listeners = new ArrayList<>();
        }
        if (!holder.listeners.contains(initListener)) {
            holder.listeners.add(initListener);
        }
    }

    /**
     * Precondition failures are reported at once on the caller's thread: -10103 before init has
     * succeeded, -1 for an empty URL. Network results arrive later on the UI thread.
     */
    public final void getSignatureAsync(String gameId, w.SdkCallback callback) {
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }

        if (config == null) {
            callback.onFailure(-10103, "Please call initSDK first successfully");
            return;
        }

        String signatureUrl = getSignatureUrl();
        if (TextUtils.isEmpty(signatureUrl)) {
            LogUtils.file("RuntimeHttpService", "getGameSignature url can not be");
            callback.onFailure(-1, "getGameSignature url can not be empty");
            return;
        }

        // The URL is captured before the task is queued, so a later change to the domain does not
        // affect this request.
        ThreadPools.network.execute(() -> fetchGameSignature(gameId, signatureUrl, callback));
    }

    /**
     * With a cached cluster, success is reported synchronously and nothing is fetched. Otherwise
     * settings.SdkSettings.envCode picks the host template: 4, 3 and 2 each have their own, and anything
     * else uses DEFAULT. The version is formatted into that template. The final URL is the
     * template plus the encoded appId.
     */
    public final void requestFqsInfo(String appId, int version, FqsRequest fqsRequest) {
        if (this.fqsCluster != null) {
            fqsRequest.onSuccess();
            return;
        }
        int envType = settings.SdkSettings.envCode;
        String baseUrl;
        if (envType == 4) {
            baseUrl = FqsHosts.format(FqsHosts.DEV, version);
        } else if (envType == 3) {
            baseUrl = FqsHosts.format(FqsHosts.PRE, version);
        } else if (envType == 2) {
            baseUrl = FqsHosts.format(FqsHosts.TEST, version);
        } else {
            baseUrl = FqsHosts.format(FqsHosts.DEFAULT, version);
        }
        global.sud.gi.asr.base.LogHelper.file("getFQSInfo baseUrl:", baseUrl, "RuntimeHttpService");
        SudLogger.d(TAG, "getFQSInfo baseUrl:" + baseUrl);
        String url = baseUrl + CryptoUtils.Codec.encode(appId);
        f0.FqsJob fqsJob = new f0.FqsJob("getFQSInfo");
        x.ExtendInfo extendInfo = new x.ExtendInfo();
        fqsJob.extendInfo = extendInfo;
        w.RequestTracker tracker = new w.RequestTracker();
        // Replaces any earlier tracker, so a lookup started now is tracked by its own instance.
        this.fqsTracker = tracker;
        tracker.setUrl(url);
        ThreadPools.network.execute(() -> fetchFqsInfo(url, fqsJob, extendInfo, fqsRequest));
    }

    /**
     * An empty init URL fails every queued init listener with -1 instead of reaching the network.
     */
    public final void initSdk(String initUrl, String appId, String appKey) {
        if (TextUtils.isEmpty(initUrl)) {
            LogUtils.file("RuntimeHttpService", "initSdk url can not be empty");
            dispatchError(-1, "initSdk url can not be empty");
            return;
        }

        ThreadPools.network.execute(() -> requestInitSdk(appId, appKey, initUrl));
    }

    /**
     * Synchronized, so two threads cannot both see no request and start two lookups. The first
     * call creates the shared request and fetches with version 1, and every later call only adds its
     * callback.
     */
    public final synchronized void startFqsRequest(String appId, boolean isDebug, FqsCallback fqsCallback) {
        w.FqsListener listener = this.fqsRequest;
        if (listener == null) {
            FqsRequest request = new FqsRequest(this, appId, isDebug);
            this.fqsRequest = request;
            request.addListener(fqsCallback);
            requestFqsInfo(appId, 1, this.fqsRequest);
            return;
        }
        listener.addListener(fqsCallback);
    }

    /**
     * Same gate as the other entries: -10103 before init, -1 for an empty URL, and otherwise the
     * refresh runs on the network pool.
     */
    public final void refreshTokenAsync(String refreshToken, z0.TokenRefreshCallback tokenCallback) {
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }

        if (config == null) {
            tokenCallback.onFailure(-10103, "Please call initSDK first successfully");
            return;
        }

        String refreshUrl = getRefreshTokenUrl();
        if (TextUtils.isEmpty(refreshUrl)) {
            LogUtils.file("RuntimeHttpService", "refreshToken url can not be");
            tokenCallback.onFailure(-1, "refreshToken url can not be empty");
            return;
        }

        ThreadPools.network.execute(() -> requestRefreshToken(refreshToken, refreshUrl, tokenCallback));
    }

    /**
     * Serialization failure drops the report after logging it. Otherwise the JSON is sent to the
     * "sudCrReportEvent.sp" reporter under a fresh encoded UUID before the URL check, so the data
     * is handed over even when init has not yet succeeded.
     */
    public final void reportGameRun(z.ReportData reportData) {
        String json;
        try {
            json = reportData.toJson();
        } catch (Exception e) {
            global.sud.base.utils.ExceptionLog.log(e, new StringBuilder("reportGameRun json error:"), "RuntimeHttpService");
            return;
        }
        EventSwitch.Reporter.get("sudCrReportEvent.sp").send(
            CryptoUtils.Codec.encode(UUID.randomUUID().toString()),
            json,
            true
        );

        // With no report URL, only a log line with the JSON is written. A ReportTask on
        // ThreadPools.report is scheduled only once a URL exists.
        if (TextUtils.isEmpty(getReportUrl())) {
            global.sud.gi.asr.base.LogHelper.file("还未初始化sdk成功，等待上报的数据为：", json, "RuntimeHttpService");
            return;
        }

        ThreadPools.report.execute(new ReportTask(this));
    }

    /**
     * Failures before the request reach authRequest.listener, and a null listener makes them
     * silent. When the URL is present, the request is queued and the method returns early.
     */
    public final void getAuthAsync(String userSignature, j0.AuthRequest authRequest) {
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }
        if (config == null) {
            SUDOPAuthListener listener = authRequest.listener;
            if (listener != null) {
                listener.onFailure(-10103, "Please call initSDK first successfully");
            }
            return;
        }

        String authUrl = getAuthUrl();
        if (!TextUtils.isEmpty(authUrl)) {
            ThreadPools.network.execute(() -> requestAuth(userSignature, authUrl, authRequest));
            return;
        }

        LogUtils.file("RuntimeHttpService", "auth url can not be");
        SUDOPAuthListener listener = authRequest.listener;
        if (listener != null) {
            listener.onFailure(-1, "auth url can not be empty");
        }
    }

    /**
     * Checks run in order: config, then URL, then user token. The first one that fails ends the
     * call with its own message, so an empty token is reported only when the URL is valid.
     */
    public final void pingAsync(String userToken, z0.RefreshTokenCallback callback) {
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }

        if (config == null) {
            callback.onFailure(-10103, "Please call initSDK first successfully");
            return;
        }

        String pingUrl = getPingUrl();
        if (TextUtils.isEmpty(pingUrl)) {
            LogUtils.file("RuntimeHttpService", "ping url can not be empty");
            callback.onFailure(-1, "ping url can not be empty");
            return;
        }

        if (TextUtils.isEmpty(userToken)) {
            LogUtils.file("RuntimeHttpService", "userPing userToken can not be empty");
            callback.onFailure(-1, "userPing userToken can not be empty");
            return;
        }

        ThreadPools.network.execute(() -> pingServer(pingUrl, userToken, callback));
    }

    /**
     * The token is read from RuntimeManager.authToken before the URL check, but it is validated only
     * after the URL passes. Both values are captured for the worker.
     */
    public final void getGameCodeAsync(String gameId, String legacyUserIdentity, w.SdkCallback callback) {
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }

        if (config == null) {
            callback.onFailure(-10103, "Please call initSDK first successfully");
            return;
        }

        String userToken = opcore.RuntimeManager.authToken;
        String gameCodeUrl = getGameCodeUrl();
        if (TextUtils.isEmpty(gameCodeUrl)) {
            LogUtils.file("RuntimeHttpService", "getGameCode url can not be");
            callback.onFailure(-1, "getGameCode url can not be empty");
            return;
        }

        if (TextUtils.isEmpty(userToken)) {
            LogUtils.file("RuntimeHttpService", "getGameCode userToken can not be empty");
            callback.onFailure(-1, "getGameCode userToken can not be empty");
            return;
        }

        ThreadPools.network.execute(() -> completeGameCode(gameId, legacyUserIdentity, gameCodeUrl, userToken, callback));
    }

    /**
     * The checks are the same as for the game code: config, URL, then the token taken from
     * RuntimeManager.authToken.
     */
    public final void getSessionAsync(String gameId, w.SdkCallback callback) {
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }

        if (config == null) {
            callback.onFailure(-10103, "Please call initSDK first successfully");
            return;
        }

        String userToken = opcore.RuntimeManager.authToken;
        String sessionUrl = getSessionUrl();
        if (TextUtils.isEmpty(sessionUrl)) {
            LogUtils.file("RuntimeHttpService", "getSession url can not be");
            callback.onFailure(-1, "getSession url can not be empty");
            return;
        }

        if (TextUtils.isEmpty(userToken)) {
            LogUtils.file("RuntimeHttpService", "getSession userToken can not be empty");
            callback.onFailure(-1, "getSession userToken can not be empty");
            return;
        }

        ThreadPools.network.execute(() -> fetchSession(gameId, sessionUrl, userToken, callback));
    }

    /**
     * Failures go to request.listener, which this method dereferences without a null check, unlike
     * getAuthAsync.
     */
    public final void getGameInformationAsync(String gameId, j0.InfoRequest request) {
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }

        if (config == null) {
            request.listener.onFailure(-10103, "Please call initSDK first successfully");
            return;
        }

        String gameInfoUrl = getGameInformationUrl();
        if (TextUtils.isEmpty(gameInfoUrl)) {
            LogUtils.file("RuntimeHttpService", "getGameInformation url can not be");
            request.listener.onFailure(-1, "getGameInformation url can not be empty");
            return;
        }

        String userToken = opcore.RuntimeManager.authToken;
        if (TextUtils.isEmpty(userToken)) {
            LogUtils.file("RuntimeHttpService", "getGameInformation userToken can not be empty");
            request.listener.onFailure(-1, "getGameInformation userToken can not be empty");
            return;
        }

        ThreadPools.network.execute(() -> getGameInformation(gameId, gameInfoUrl, userToken, request));
    }

    /**
     * The signature fields are passed through unchecked; only the config, URL and token are
     * validated here.
     */
    public final void createPayOrderAsync(String gameId, String signData, String paySig, String signature, w.SdkCallback callback) {
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }

        if (config == null) {
            callback.onFailure(-10103, "Please call initSDK first successfully");
            return;
        }

        String createOrderUrl = getCreateOrderUrl();
        if (TextUtils.isEmpty(createOrderUrl)) {
            LogUtils.file("RuntimeHttpService", "createPayOrder url can not be");
            callback.onFailure(-1, "createPayOrder url can not be empty");
            return;
        }

        String userToken = opcore.RuntimeManager.authToken;
        if (TextUtils.isEmpty(userToken)) {
            LogUtils.file("RuntimeHttpService", "createPayOrder userToken can not be empty");
            callback.onFailure(-1, "createPayOrder userToken can not be empty");
            return;
        }

        ThreadPools.network.execute(() -> createPayOrder(gameId, signData, paySig, signature, createOrderUrl, userToken, callback));
    }

    /**
     * Each precondition failure returns without invoking the callback, and only the URL and token
     * cases are logged.
     */
    public final void payOrderCompleteAsync(String tradeNo, int errCode, String errMsg, w.SdkCallback callback) {
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }

        if (config == null) {
            return;
        }

        String payCompleteUrl = getPayCompleteUrl();
        if (TextUtils.isEmpty(payCompleteUrl)) {
            LogUtils.file("RuntimeHttpService", "payOrderComplete url can not be");
            return;
        }

        String userToken = opcore.RuntimeManager.authToken;
        if (TextUtils.isEmpty(userToken)) {
            LogUtils.file("RuntimeHttpService", "payOrderCompleted userToken can not be empty");
            return;
        }

        ThreadPools.network.execute(() -> completePayOrder(tradeNo, errCode, errMsg, payCompleteUrl, userToken, callback));
    }

    /**
     * Same gate as the other token-based entries; the code version travels to the worker
     * unchanged.
     */
    public final void getGameSubpackagesAsync(String gameId, String codeVersion, w.SdkCallback callback) {
        auth.AuthResponse config;
        synchronized (opcore.RuntimeManager.class) {
            config = opcore.RuntimeManager.session;
        }

        if (config == null) {
            callback.onFailure(-10103, "Please call initSDK first successfully");
            return;
        }

        String subpackagesUrl = getSubpackagesUrl();
        if (TextUtils.isEmpty(subpackagesUrl)) {
            LogUtils.file("RuntimeHttpService", "getGameSubpackages url can not be");
            callback.onFailure(-1, "getGameSubpackages url can not be empty");
            return;
        }

        String userToken = opcore.RuntimeManager.authToken;
        if (TextUtils.isEmpty(userToken)) {
            LogUtils.file("RuntimeHttpService", "getGameSubpackages userToken can not be empty");
            callback.onFailure(-1, "getGameSubpackages userToken can not be empty");
            return;
        }

        ThreadPools.network.execute(() -> fetchGameSubpackages(gameId, codeVersion, subpackagesUrl, userToken, callback));
    }

    // Signs the request with HMAC-SHA256 over appId, SDK version, device id, timestamp, nonce and body
    public static void addSignedHeaders(
        RuntimeHttpService runtimeHttpService,
        String body,
        Builder builder
    ) {
        // The app key is the HMAC key and never appears in a header. The app id and SDK version
        // are signed but are not among the headers added below.
        String appId = settings.SdkSettings.appId;
        String appKey = settings.SdkSettings.appKey;
        String sdkVersion = settings.SdkSettings.sdkVersion();
        String deviceId = CryptoUtils.Device.deviceId();
        String timestamp = System.currentTimeMillis() + "";
        // An unsigned view of a random int, so the nonce text is always within 0 to 4294967295 and
        // never negative.
        String nonce = Integer.toUnsignedLong(new SecureRandom().nextInt()) + "";
        String token = opcore.RuntimeManager.tokenRefresher.appId;

        // The Bearer header is added only when the stored session holds a token, e.g. after a
        // session clear no Authorization header is sent.
        if (token != null) {
            builder.addHeader("Authorization", "Bearer ".concat(token));
        }

        // Fields are joined with "&" in a fixed order, e.g. appId "a", version "1.0", device "d",
        // timestamp "1700", nonce "42", body "{}" give "a&1.0&d&1700&42&{}".
        String content = appId + "&" + sdkVersion + "&" + deviceId + "&" + timestamp + "&" + nonce + "&" + body;
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            Charset charset = StandardCharsets.UTF_8;
            mac.init(new SecretKeySpec(appKey.getBytes(charset), "HmacSHA256"));
            byte[] digest = mac.doFinal(content.getBytes(charset));
            char[] hexDigits = "0123456789abcdef".toCharArray();
            char[] hex = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                byte b = digest[i];
                int index = i * 2;
                // Each byte becomes two lowercase hex characters, high nibble first. For example,
                // 0xAB gives "ab", and a 32-byte digest gives 64 characters.
                hex[index] = hexDigits[(b & 0xff) >>> 4];
                index++;
                hex[index] = hexDigits[b & 0xf];
            }
            signature = new String(hex);
        } catch (Exception e) {
            global.sud.base.utils.ExceptionLog.log(e, new StringBuilder("异常:"), "HamcUtils");
            // On any crypto failure the signature header is still added, with an empty value.
            signature = "";
        }

        // Timestamp and nonce go out as headers, so the receiving side can rebuild the same signed
        // string.
        builder.addHeader("sud-sdk-device-id", deviceId);
        builder.addHeader("sud-sdk-timestamp", timestamp);
        builder.addHeader("sud-sdk-nonce", nonce);
        builder.addHeader("sud-sdk-signature", signature);
    }

    /**
     * Reads op.clusters into a single FqsCluster, keeping array order so that domains.get(0) is
     * the first array element. A missing or empty array leaves result.cluster null, which
     * completeFqsInfo treats as failure. Every entry must have domain, init and an integer weight.
     * A missing key throws a JSONException, which fetchFqsInfo catches, and the cluster is then
     * left partly filled.
     */
    public static void parseClusters(d0.FqsResult result, JSONObject json) throws JSONException {
        JSONObject op = json.optJSONObject("op");
        JSONArray clusters;
        if (op != null && (clusters = op.optJSONArray("clusters")) != null
                && clusters.length() != 0) {
            d0.FqsCluster cluster = new d0.FqsCluster();
            result.cluster = cluster;
            cluster.domains = new ArrayList<>();
            for (int i = 0; i < clusters.length(); i++) {
                JSONObject item = clusters.getJSONObject(i);
                d0.FqsInfo fqsInfo = new d0.FqsInfo();
                fqsInfo.domain = item.getString("domain");
                fqsInfo.init = item.getString("init");
                fqsInfo.weight = item.getInt("weight");
                result.cluster.domains.add(fqsInfo);
            }
        }
    }
}
