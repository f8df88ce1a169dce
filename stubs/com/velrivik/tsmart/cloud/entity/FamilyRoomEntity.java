// Stand-in for the TSmart cloud's room entity.
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyRoomEntity implements Parcelable {
    private long id;
    private String roomName;
    private long familyId;

    public FamilyRoomEntity() {
    }

    protected FamilyRoomEntity(Parcel in) {
        id = in.readLong();
        roomName = in.readString();
        familyId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(roomName);
        dest.writeLong(familyId);
    }

    @Override public int describeContents() { return 0; }

    public static final Creator<FamilyRoomEntity> CREATOR = new Creator<FamilyRoomEntity>() {
        @Override public FamilyRoomEntity createFromParcel(Parcel in) { return new FamilyRoomEntity(in); }
        @Override public FamilyRoomEntity[] newArray(int size) { return new FamilyRoomEntity[size]; }
    };

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getRoomName() { return roomName; }
    public void setRoomName(String roomName) { this.roomName = roomName; }
    public long getFamilyId() { return familyId; }
    public void setFamilyId(long familyId) { this.familyId = familyId; }
}
