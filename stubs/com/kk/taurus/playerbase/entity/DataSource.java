// Stand-in for PlayerBase (com.kk.taurus.playerbase, not served): the video data source.
package com.kk.taurus.playerbase.entity;

public class DataSource {
    private String data;

    public DataSource(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
