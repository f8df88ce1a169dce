// Stand-in for the TSmart SDK's family service (families, rooms, invitations, current family).
package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;

import java.util.List;

public interface TSmartFamilyApi {
    FamilyEntity getCurrentFamily();

    void setCurrentFamily(long familyId);

    void getFamilyList(HttpFormatCallback<List<FamilyEntity>> callback);

    void getRoomList(long familyId, HttpFormatCallback<List<FamilyRoomEntity>> callback);

    /** type 1 accepts, 2 refuses; inviteId is a family invitation or a QR share invite. */
    void familyInviteAccept(String inviteId, int type, HttpFormatCallback<JsonObject> callback);
}
