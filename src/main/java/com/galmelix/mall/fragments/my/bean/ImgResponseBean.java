/*
 * Carries one upload grant: credentials in the nested StsBean, plus the key prefix and the base
 * read address as plain strings. An uploader signs its requests with the StsBean values and builds
 * each object's public address from accessUrl and the object's full key.
 */
package com.galmelix.mall.fragments.my.bean;

/**
 * Upload grant for images: temporary OSS credentials, the key prefix (path) and the URL the
 * stored objects are read from (accessUrl + key).
 */
public class ImgResponseBean {

    private StsBean sts;
    /**
     * Each uploaded object's key starts with this prefix.
     */
    private String path;
    private String accessUrl;

    public StsBean getSts() {
        return sts;
    }

    public String getPath() {
        return path;
    }

    public String getAccessUrl() {
        return accessUrl;
    }

    /**
     * The secret and security token are used together with accessKeyId, and the credentials hold
     * only until expiration, after which a new grant is needed.
     */
    public static class StsBean {

        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;
        private String endpoint;
        private String expiration;
        private String bucket;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public String getExpiration() {
            return expiration;
        }

        public String getBucket() {
            return bucket;
        }
    }
}
