/*
 * Encoding, asset digests and the device id used by RuntimeHttpService.
 */
package u;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import global.sud.base.utils.Utils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import util.HashUtils;

public final class CryptoUtils {

    public static final class Codec {
        /**
         * URL-safe Base64 without padding, so the value can stand in a URL path.
         */
        public static String encode(String text) {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Lowercase hex MD5 of an asset, or null when it cannot be read.
         */
        public static String fileMd5(Context context, String assetName) {
            try (InputStream in = context.getAssets().open(assetName)) {
                return HashUtils.hash(in);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static final class Device {
        private static String deviceId;

        /**
         * The ANDROID_ID, or a random id kept for the process when there is none.
         */
        public static synchronized String deviceId() {
            if (deviceId == null) {
                String androidId = null;
                if (Utils.getApp() != null) {
                    androidId = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                deviceId = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
            }
            return deviceId;
        }
    }
}
