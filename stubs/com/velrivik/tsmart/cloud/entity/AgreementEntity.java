// Stand-in for the TSmart cloud's document entity (type 1 user agreement, 2 privacy policy).
package com.velrivik.tsmart.cloud.entity;

public class AgreementEntity {
    private int type;
    private String url;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
