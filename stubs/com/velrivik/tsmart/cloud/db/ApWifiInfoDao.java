// Stand-in for the TSmart SDK's saved Wi-Fi table, keyed by bssid, kept as a JSON file.
package com.velrivik.tsmart.cloud.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.tsmart.tcp.entity.ApWifiInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ApWifiInfoDao {
    private final File file;

    ApWifiInfoDao(File file) {
        this.file = file;
    }

    public synchronized List<ApWifiInfo> queryByBssid(String bssid) {
        List<ApWifiInfo> result = new ArrayList<>();
        for (ApWifiInfo info : readAll()) {
            if (Objects.equals(info.getBssid(), bssid)) {
                result.add(info);
            }
        }
        return result;
    }

    public synchronized void insertOrReplace(ApWifiInfo info) {
        List<ApWifiInfo> all = readAll();
        all.removeIf(old -> Objects.equals(old.getBssid(), info.getBssid()));
        all.add(info);
        try {
            Files.write(file.toPath(), new Gson().toJson(all).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<ApWifiInfo> readAll() {
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            List<ApWifiInfo> list = new Gson().fromJson(json, new TypeToken<List<ApWifiInfo>>() {
            }.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
