// Stand-in for the TSmart cloud: an in-process server keeping the account, families, devices,
// firmware, documents, app version and messages; answers on the main thread.
package com.velrivik.tsmart.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velrivik.tsmart.AppMqtt;
import com.velrivik.tsmart.cloud.entity.*;
import com.velrivik.tsmart.interfaces.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

public final class TSmartCloud implements TSmartUserApi, TSmartFamilyApi, TSmartDeviceApi {
    private static final TSmartCloud INSTANCE = new TSmartCloud();
    private static final int NOT_LOGGED_IN = 401;
    private static final int NOT_FOUND = 404;

    private final Handler main = new Handler(Looper.getMainLooper());
    private State state = new State();
    private AccountKickCallback kickCallback;
    private File uploads;
    private int uploadCount;

    public static TSmartCloud getInstance() { return INSTANCE; }

    /** Replaces the whole state with the given JSON. */
    public synchronized void load(String json) {
        State s = new Gson().fromJson(json, State.class);
        state = s == null ? new State() : s;
    }

    /** Loads the file named by the system property tsmart.cloud.data, else the bundled cloud.json. */
    public void loadDefault() {
        String path = System.getProperty("tsmart.cloud.data");
        try {
            if (path != null && !path.isEmpty()) {
                load(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            } else {
                try (InputStream in = TSmartCloud.class.getResourceAsStream("cloud.json")) {
                    load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cloud data not readable", e);
        }
    }

    public void setAccountKickCallback(AccountKickCallback callback) { kickCallback = callback; }

    /** Ends the session and tells the app through its AccountKickCallback. */
    public void kickAccount(int code, String msg) {
        synchronized (this) { state.user.loggedIn = false; }
        AccountKickCallback cb = kickCallback;
        if (cb != null) {
            main.post(() -> cb.onAccountKick(code, msg));
        }
    }

    public synchronized AppVersion getAppVersion() { return state.appVersion; }
    public synchronized int getUnreadMessages() { return state.unreadMessages; }

    /** A provisioned device joins the cloud, unbound; answers its new deviceUid. */
    public synchronized String registerDevice(String productId) {
        String hex = UUID.randomUUID().toString().replace("-", "");
        TBDevice d = new TBDevice();
        d.setProductId(productId);
        d.setDeviceId("dev-" + hex.substring(0, 8));
        d.setDeviceUid("uid-" + hex.substring(8, 16));
        d.setDeviceName("New device");
        d.setModel("");
        d.setExtAddr(hex.substring(16, 28).replaceAll("(..)(?!$)", "$1:").toUpperCase());
        d.setSN("");
        d.setOnline(true);
        d.setVersion("1.0.0");
        state.devices.add(d);
        return d.getDeviceUid();
    }

    @Override public synchronized boolean isHttpLogin() { return state.user.loggedIn; }
    @Override public synchronized TBUser loginUser() { return state.user.loggedIn ? toTBUser() : null; }

    @Override
    public synchronized void login(String account, String password, HttpFormatCallback<TBUser> callback) {
        if (!Objects.equals(account, state.user.account) || !Objects.equals(password, state.user.password)) {
            fail(callback, 1001, "wrong account or password");
            return;
        }
        state.user.loggedIn = true;
        ok(callback, toTBUser());
    }

    @Override
    public synchronized void refreshUserInfo(HttpFormatCallback<TBUser> callback) {
        if (needLogin(callback)) return;
        ok(callback, toTBUser());
    }

    @Override
    public synchronized void modifyAvatar(String imgPath, HttpFormatCallback<String> callback) {
        if (needLogin(callback)) return;
        try {
            // the cloud keeps its own copy of each upload, under a new name
            if (uploads == null) uploads = Files.createTempDirectory("tsmart-cloud").toFile();
            File copy = new File(uploads, "avatar-" + (++uploadCount) + ".jpg");
            Files.copy(new File(imgPath).toPath(), copy.toPath());
            state.user.headImgUrl = Uri.fromFile(copy).toString();
        } catch (IOException e) {
            fail(callback, 500, "upload failed");
            return;
        }
        ok(callback, state.user.headImgUrl);
    }

    @Override
    public synchronized void modifyNickname(String nickname, HttpFormatCallback<JsonObject> callback) {
        if (needLogin(callback)) return;
        state.user.userName = nickname;
        ok(callback, new JsonObject());
    }

    @Override
    public synchronized void modifySex(int sex, HttpFormatCallback<JsonObject> callback) {
        if (needLogin(callback)) return;
        state.user.sex = sex;
        ok(callback, new JsonObject());
    }

    @Override
    public synchronized void modifyBirthDay(String birthday, HttpFormatCallback<JsonObject> callback) {
        if (needLogin(callback)) return;
        state.user.birthday = birthday;
        ok(callback, new JsonObject());
    }

    @Override
    public synchronized void userLogout(HttpFormatCallback<JsonObject> callback) {
        if (needLogin(callback)) return;
        state.user.loggedIn = false;
        ok(callback, new JsonObject());
    }

    @Override
    public synchronized void thirdBindAccountCheck(String account, String openId, int thirdType, String token,
                                                   String nickname, String headImage,
                                                   HttpFormatCallback<JsonObject> callback) {
        JsonObject reply = new JsonObject();
        reply.addProperty("bound", openId != null && openId.equals(state.user.thirdOpenId));
        reply.addProperty("thirdType", thirdType);
        ok(callback, reply);
    }

    @Override
    public synchronized void thirdPartyBindAndLogin(String account, String code, String openId, int thirdType,
                                                    String token, String nickname, String headImage,
                                                    HttpFormatCallback<TBUser> callback) {
        if (!Objects.equals(account, state.user.account)) {
            fail(callback, 1003, "unknown account");
        } else if (!Objects.equals(code, state.user.smsCode)) {
            fail(callback, 1002, "wrong verification code");
        } else {
            state.user.thirdOpenId = openId;
            state.user.loggedIn = true;
            ok(callback, toTBUser());
        }
    }

    @Override
    public synchronized void getAgreementList(HttpFormatCallback<List<AgreementEntity>> callback) {
        ok(callback, new ArrayList<>(state.documents));
    }

    @Override
    public synchronized FamilyEntity getCurrentFamily() {
        Family f = family(state.currentFamilyId);
        if (f == null || f.flag == 2) {
            f = null;
            for (Family each : state.families) {
                if (each.flag != 2) {
                    f = each;
                    break;
                }
            }
        }
        return f == null ? null : convert(f, FamilyEntity.class);
    }

    @Override public synchronized void setCurrentFamily(long familyId) { state.currentFamilyId = familyId; }

    @Override
    public synchronized void getFamilyList(HttpFormatCallback<List<FamilyEntity>> callback) {
        if (needLogin(callback)) return;
        List<FamilyEntity> list = new ArrayList<>();
        for (Family f : state.families) {
            list.add(convert(f, FamilyEntity.class));
        }
        ok(callback, list);
    }

    @Override
    public synchronized void getRoomList(long familyId, HttpFormatCallback<List<FamilyRoomEntity>> callback) {
        if (needLogin(callback)) return;
        Family f = family(familyId);
        if (f == null) { fail(callback, NOT_FOUND, "no such family"); return; }
        List<FamilyRoomEntity> list = new ArrayList<>();
        for (Room r : f.rooms) {
            FamilyRoomEntity e = convert(r, FamilyRoomEntity.class);
            e.setFamilyId(f.id);
            list.add(e);
        }
        ok(callback, list);
    }

    @Override
    public synchronized void familyInviteAccept(String inviteId, int type, HttpFormatCallback<JsonObject> callback) {
        if (needLogin(callback)) return;
        JsonObject reply = new JsonObject();
        for (Family f : state.families) {
            if (f.flag == 2 && Objects.equals(f.inviteId, inviteId)) {
                if (type == 1) {
                    f.flag = 1;
                } else {
                    state.families.remove(f);
                }
                reply.addProperty("familyId", f.id);
                ok(callback, reply);
                return;
            }
        }
        for (ShareInvite s : state.shareInvites) {
            if (Objects.equals(s.inviteId, inviteId)) {
                state.shareInvites.remove(s);
                if (type == 1 && family(s.familyId) == null) {
                    Family f = new Family();
                    f.id = s.familyId;
                    f.familyName = s.familyName;
                    f.sender = s.sender;
                    f.userType = 2;
                    f.flag = 1;
                    f.rooms = s.rooms;
                    state.families.add(f);
                }
                reply.addProperty("familyId", s.familyId);
                ok(callback, reply);
                return;
            }
        }
        fail(callback, NOT_FOUND, "invitation not found");
    }

    @Override
    public synchronized TBDevice getDeviceByDeviceId(String deviceId) {
        TBDevice d = device(deviceId);
        return d == null ? null : convert(d, TBDevice.class);
    }

    @Override
    public synchronized void getDeviceList(long familyId, HttpFormatCallback<List<TBDevice>> callback) {
        if (needLogin(callback)) return;
        List<TBDevice> list = new ArrayList<>();
        for (TBDevice d : state.devices) {
            if (d.getFamilyId() == familyId && familyId != 0) {
                list.add(convert(d, TBDevice.class));
            }
        }
        ok(callback, list);
    }

    @Override
    public synchronized void checkFirmwareVersion(String deviceId,
                                                  HttpFormatCallback<List<FirmwareVersionEntity>> callback) {
        if (needLogin(callback)) return;
        TBDevice d = device(deviceId);
        if (d == null) { fail(callback, NOT_FOUND, "no such device"); return; }
        FirmwareVersionEntity e = new FirmwareVersionEntity();
        Firmware fw = newerFirmware(d);
        e.setUpdateStatus(state.updating.contains(deviceId) ? 0 : 1);
        if (fw != null) {
            FirmwareVersionEntity.FirmwareUpdateTask task = new FirmwareVersionEntity.FirmwareUpdateTask();
            task.setRemark(fw.remark);
            e.setFirmwareUpdateTask(task);
            FirmwareVersionEntity.FirmwareUpdatePackage pkg = new FirmwareVersionEntity.FirmwareUpdatePackage();
            pkg.setName(fw.name);
            e.setFirmwareUpdatePackage(pkg);
        }
        ok(callback, new ArrayList<>(Collections.singletonList(e)));
    }

    @Override
    public synchronized void firmwareUpdate(String deviceId, HttpFormatCallback<JsonObject> callback) {
        if (needLogin(callback)) return;
        TBDevice d = device(deviceId);
        if (d == null) { fail(callback, NOT_FOUND, "no such device"); return; }
        Firmware fw = newerFirmware(d);
        if (fw == null) { fail(callback, 1004, "firmware is up to date"); return; }
        ok(callback, new JsonObject());
        String mac = d.getExtAddr();
        if (!d.isOnline()) {
            main.post(() -> report(mac, -1));
            return;
        }
        state.updating.add(deviceId);
        main.post(() -> report(mac, 0));
        main.postDelayed(() -> report(mac, 50), 50);
        main.postDelayed(() -> {
            synchronized (this) {
                d.setVersion(fw.version);
                state.updating.remove(deviceId);
            }
            report(mac, 100);
        }, 100);
    }

    @Override
    public synchronized void uploadDeviceLocation(String host, String deviceId, double longitude, double latitude,
                                                  HttpFormatCallback<JsonObject> callback) {
        if (needLogin(callback)) return;
        TBDevice d = device(deviceId);
        if (d == null) { fail(callback, NOT_FOUND, "no such device"); return; }
        DeviceLocationEntity loc = new DeviceLocationEntity();
        loc.setDeviceId(deviceId);
        loc.setLongitude(String.valueOf(longitude));
        loc.setLatitude(String.valueOf(latitude));
        state.locations.removeIf(old -> Objects.equals(old.getDeviceId(), deviceId));
        state.locations.add(loc);
        JsonObject reply = new JsonObject();
        reply.addProperty("deviceId", deviceId);
        reply.addProperty("longitude", longitude);
        reply.addProperty("latitude", latitude);
        ok(callback, reply);
    }

    @Override
    public synchronized void bindDevice(String deviceUid, long familyId, long roomId,
                                        HttpFormatCallback<TBDevice> callback) {
        if (needLogin(callback)) return;
        Family f = family(familyId);
        for (TBDevice d : state.devices) {
            if (Objects.equals(d.getDeviceUid(), deviceUid) && f != null && f.flag != 2) {
                d.setFamilyId(familyId);
                d.setRoomId(roomId);
                ok(callback, convert(d, TBDevice.class));
                return;
            }
        }
        fail(callback, NOT_FOUND, "no such device or family");
    }

    private void report(String mac, int status) {
        List<FirmwareUpdateResult> list = new ArrayList<>();
        list.add(new FirmwareUpdateResult(mac, status));
        AppMqtt.instance().publishFirmwareResults(list);
    }

    private <T> void ok(HttpFormatCallback<T> callback, T data) {
        main.post(() -> callback.onSuccess(data));
    }

    private void fail(HttpFormatCallback<?> callback, int code, String msg) {
        main.post(() -> callback.onFailure(code, msg));
    }

    private boolean needLogin(HttpFormatCallback<?> callback) {
        if (state.user.loggedIn) return false;
        fail(callback, NOT_LOGGED_IN, "not logged in");
        return true;
    }

    private TBUser toTBUser() {
        TBUser u = new TBUser();
        u.setUserName(state.user.userName);
        AppUserInfo info = new AppUserInfo();
        info.setHeadImgUrl(state.user.headImgUrl);
        info.setSex(state.user.sex);
        info.setBirthday(state.user.birthday);
        u.setAppUserInfo(info);
        return u;
    }

    private Family family(long id) {
        for (Family f : state.families) {
            if (f.id == id) return f;
        }
        return null;
    }

    private TBDevice device(String deviceId) {
        for (TBDevice d : state.devices) {
            if (Objects.equals(d.getDeviceId(), deviceId)) return d;
        }
        return null;
    }

    /** The newest release of the device's product newer than its version, or null. */
    private Firmware newerFirmware(TBDevice d) {
        Firmware newest = null;
        for (Firmware fw : state.firmware) {
            if (Objects.equals(fw.productId, d.getProductId()) && compareVersions(fw.version, d.getVersion()) > 0
                    && (newest == null || compareVersions(fw.version, newest.version) > 0)) {
                newest = fw;
            }
        }
        return newest;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** A copy of o as a c (fields of the same name). */
    private static <T> T convert(Object o, Class<T> c) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(o), c);
    }

    // ---- the JSON shape ----

    static final class State {
        User user = new User();
        long currentFamilyId;
        List<Family> families = new ArrayList<>();
        List<ShareInvite> shareInvites = new ArrayList<>();
        List<TBDevice> devices = new ArrayList<>();
        List<Firmware> firmware = new ArrayList<>();
        List<AgreementEntity> documents = new ArrayList<>();
        List<DeviceLocationEntity> locations = new ArrayList<>();
        AppVersion appVersion = new AppVersion();
        int unreadMessages;
        transient List<String> updating = new ArrayList<>();
    }

    static final class User {
        String account, password;
        boolean loggedIn;
        String userName, headImgUrl;
        int sex;
        String birthday, smsCode, thirdOpenId;
    }

    static final class Family {
        long id;
        String familyName;
        int userType, flag;
        String sender, inviteId;
        List<Room> rooms = new ArrayList<>();
    }

    static final class Room {
        long id;
        String roomName;
    }

    static final class ShareInvite {
        String inviteId;
        long familyId;
        String familyName, sender;
        List<Room> rooms = new ArrayList<>();
    }

    static final class Firmware {
        String productId, version, name, remark;
    }

    /** The app version on the update server. */
    public static final class AppVersion {
        public int versionCode;
        public String updateLog, apkUrl;
    }
}
