/*
 * Turns the authentication server's JSON reply into a plain object with public fields through the
 * single static fromJson. It reads the top-level tokens first, then fills ApiConfig, EngineConfig,
 * StatConfig and TimerConfig, then checks the SDK blocks and the keys. Any missing required key
 * makes org.json throw partway through, and because the object is returned only at the end,
 * callers never receive a half-filled response.
 */
package auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鉴权响应对象。
 * <p>
 * 对应服务器返回的 JSON 结构，包含令牌、会话标识以及 API、引擎、统计、定时器配置和密钥。
 */
public final class AuthResponse {

    /**
     * 访问令牌。
     */
    public String accessToken;
    /**
     * 刷新令牌。
     */
    public String refreshToken;
    /**
     * 令牌过期时间。
     */
    public int expiresIn;
    /**
     * 会话标识。
     */
    public String sessionId;
    /**
     * 游戏标识文件。
     */
    public String gameIdentifierFile;
    /**
     * 渠道标识。
     */
    public int channelId;

    /**
     * API 配置对象。
     */
    public ApiConfig apiCfg;
    /**
     * 引擎配置（包含 V1 域名和路径），可为空。
     */
    public EngineConfig engineCfg;
    /**
     * 统计配置。
     */
    public StatConfig statCfg;
    /**
     * 定时器配置。
     */
    public TimerConfig timerCfg;

    /**
     * 混淆密钥。
     */
    public String obfuscationKey;
    /**
     * 数据公钥。
     */
    public String dataPublicKey;

    /**
     * 从 JSON 对象解析出完整的响应结构。
     * <p>
     * 必需字段缺失时由 JSONObject 抛出异常；SDK 配置和全局公钥只做校验，不保存。
     */
    public static AuthResponse fromJson(JSONObject json) throws JSONException {
        // Required keys are read with getString or getInt, which throw when the key is absent or
        // has the wrong type; expiresIn is stored exactly as sent, with no unit conversion.
        AuthResponse response = new AuthResponse();
        response.accessToken = json.getString("access_token");
        response.refreshToken = json.getString("refresh_token");
        response.expiresIn = json.getInt("expires_in");
        response.sessionId = json.getString("session_id");
        // These two use opt reads, so a missing game_identifier_file or channel_id falls back to
        // the org.json default instead of failing the whole parse.
        response.gameIdentifierFile = json.optString("game_identifier_file");
        response.channelId = json.optInt("channel_id");

        // api_cfg is required, and each of its eleven URL keys is read with getString, so a single
        // absent URL rejects the whole response.
        JSONObject apiCfgObj = json.getJSONObject("api_cfg");
        ApiConfig api = new ApiConfig();
        api.refreshTokenUrl = apiCfgObj.getString("refresh_token_url");
        api.authUrl = apiCfgObj.getString("auth_url");
        api.pingUrl = apiCfgObj.getString("ping_url");
        api.reportUrl = apiCfgObj.getString("report_url");
        api.getCodeUrl = apiCfgObj.getString("get_code_url");
        api.getSessionUrl = apiCfgObj.getString("get_session_url");
        api.getGameSignatureUrl = apiCfgObj.getString("get_game_signature_url");
        api.createOrderUrl = apiCfgObj.getString("create_order_url");
        api.completeOrderUrl = apiCfgObj.getString("complete_order_url");
        api.getGameSubpackagesUrl = apiCfgObj.getString("get_game_subpackages_url");
        api.getGameInfoUrl = apiCfgObj.getString("get_game_info_url");
        response.apiCfg = api;

        // engine_cfg is optional and leaves engineCfg null when absent; when it is present but
        // lacks v1, engineCfg exists with v1 null, so callers must check both levels.
        JSONObject engineCfgObj = json.optJSONObject("engine_cfg");
        if (engineCfgObj != null) {
            EngineConfig engineCfg = new EngineConfig();
            JSONObject v1Obj = engineCfgObj.optJSONObject("v1");
            if (v1Obj != null) {
                EngineV1Config v1 = new EngineV1Config();
                // Once a v1 block exists, domain and path are both mandatory.
                v1.domain = v1Obj.getString("domain");
                v1.path = v1Obj.getString("path");
                engineCfg.v1 = v1;
            }
            response.engineCfg = engineCfg;
        }

        // stat_cfg and timer_cfg are required, and each supplies one int interval.
        JSONObject statCfgObj = json.getJSONObject("stat_cfg");
        StatConfig statCfg = new StatConfig();
        statCfg.userDurationInterval = statCfgObj.getInt("user_duration_interval");
        response.statCfg = statCfg;

        JSONObject timerCfgObj = json.getJSONObject("timer_cfg");
        TimerConfig timerCfg = new TimerConfig();
        timerCfg.pingInterval = timerCfgObj.getInt("ping_interval");
        response.timerCfg = timerCfg;

        // The read values are discarded: an absent SDK block passes, but a present one missing any
        // of its nine keys throws, so these calls act only as a shape check.
        JSONObject sdkSudObj = json.optJSONObject("sdk_sud_cfg");
        if (sdkSudObj != null) {
            sdkSudObj.getString("version");
            sdkSudObj.getString("sign");
            sdkSudObj.getString("sdk_min");
            sdkSudObj.getString("key");
            sdkSudObj.getString("url_arm64_v8a");
            sdkSudObj.getString("url_armeabi_v7a");
            sdkSudObj.getString("url_x86");
            sdkSudObj.getString("url_x86_64");
            sdkSudObj.getString("desc");
        }

        JSONObject sdkCocosObj = json.optJSONObject("sdk_cocos_cfg");
        if (sdkCocosObj != null) {
            sdkCocosObj.getString("version");
            sdkCocosObj.getString("sign");
            sdkCocosObj.getString("sdk_min");
            sdkCocosObj.getString("key");
            sdkCocosObj.getString("url_arm64_v8a");
            sdkCocosObj.getString("url_armeabi_v7a");
            sdkCocosObj.getString("url_x86");
            sdkCocosObj.getString("url_x86_64");
            sdkCocosObj.getString("desc");
        }

        // global_public_key must be present for the parse to succeed even though its value is not
        // kept; the two keys after it are stored.
        json.getString("global_public_key");
        response.obfuscationKey = json.getString("obfuscation_key");
        response.dataPublicKey = json.getString("data_public_key");
        return response;
    }
}
