// Stand-in for the TSmart ad service's ad entity.
package com.velrivik.tsmart.cloud.entity;

public class AdEntity {
    private String title;
    private String linkPath;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLinkPath() { return linkPath; }
    public void setLinkPath(String linkPath) { this.linkPath = linkPath; }
}
