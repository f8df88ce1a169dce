package com.velrivik.base.bean;

import java.io.Serializable;

/**
 * Content of a share/invite/setup QR code (JSON read by Gson).
 */
public class QRShareBean implements Serializable {
    private Common common;
    private Payload payload;

    public Common getCommon() {
        return common;
    }

    public Payload getPayload() {
        return payload;
    }

    /** Where the code comes from and what it is: 1 device setup, 2 share, 3 invitation. */
    public static class Common implements Serializable {
        private String source;
        private int type;

        public String getSource() {
            return source;
        }

        public int getType() {
            return type;
        }
    }

    public static class Payload implements Serializable {
        private String inviteId;
        private String productId;

        public String getInviteId() {
            return inviteId;
        }

        public String getProductId() {
            return productId;
        }
    }
}
