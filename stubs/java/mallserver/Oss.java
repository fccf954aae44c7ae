/*
 * Keeps issued STS credentials and uploaded objects in memory, checks upload requests against the
 * issued key id, security token and expiry, and writes OSS-style XML error bodies.
 */
package mallserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the object storage the Aliyun OSS Android SDK talks to: hands out STS credentials
 * whose endpoint is this server, takes path-style PUT /bucket/key uploads signed with them, and
 * serves the stored objects back on GET.
 */
final class Oss {
    static final long STS_VALID_MS = 60 * 60 * 1000;

    static final class Credential {
        String secret, token;
        long expiresAt;
    }

    static final class StoredObject {
        byte[] bytes;
        String contentType, etag;
    }

    final Store store;
    final String bucket, prefix;
    final Map<String, Credential> credentials = new HashMap<>();
    final Map<String, StoredObject> objects = new HashMap<>();
    boolean refusing;

    Oss(Store store) {
        this.store = store;
        this.bucket = store.seed.oss.get("bucket");
        this.prefix = store.seed.oss.get("prefix");
    }

    /** GET v1/file-api/file/sts?source&sys */
    Object sts(Map<String, Object> p) {
        Credential c = new Credential();
        String keyId = "STS." + store.hex(8);
        c.secret = store.hex(16);
        c.token = store.hex(32);
        c.expiresAt = System.currentTimeMillis() + STS_VALID_MS;
        credentials.put(keyId, c);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("GMT"));
        String sys = Store.s(p, "sys") == null ? prefix : Store.s(p, "sys");
        String source = Store.s(p, "source") == null ? "img" : Store.s(p, "source");
        return Store.m("sts", Store.m("accessKeyId", keyId, "accessKeySecret", c.secret, "securityToken", c.token,
                        "endpoint", store.base, "expiration", iso.format(new Date(c.expiresAt)), "bucket", bucket),
                "path", sys + "/" + source + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()),
                "accessUrl", store.base + "/" + bucket + "/");
    }

    /** Null when the request carries a live credential (V1 "OSS id:sig" or V4 "... Credential=id/..."), else the OSS error code. */
    String deny(String authorization, String securityToken) {
        String keyId = null;
        if (authorization != null && authorization.startsWith("OSS ") && authorization.contains(":")) {
            keyId = authorization.substring(4, authorization.indexOf(':')).trim();
        } else if (authorization != null && authorization.contains("Credential=") && authorization.contains("/")) {
            String rest = authorization.substring(authorization.indexOf("Credential=") + 11);
            keyId = rest.substring(0, rest.indexOf('/'));
        }
        // Only the key id, token and expiry are checked here; the request signature is never
        // verified, unlike OSS, which answers SignatureDoesNotMatch for a bad signature.
        if (keyId == null || refusing) {
            return "AccessDenied";
        }
        Credential c = credentials.get(keyId);
        if (c == null) {
            return "InvalidAccessKeyId";
        }
        if (!c.token.equals(securityToken)) {
            return "InvalidSecurityToken";
        }
        return System.currentTimeMillis() > c.expiresAt ? "SecurityTokenExpired" : null;
    }

    String put(String key, byte[] bytes, String contentType) {
        StoredObject o = new StoredObject();
        o.bytes = bytes;
        o.contentType = contentType == null ? "application/octet-stream" : contentType;
        o.etag = Store.digest("MD5", bytes).toUpperCase();
        objects.put(key, o);
        return o.etag;
    }

    static String error(String code, String requestId) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>";
    }
}
