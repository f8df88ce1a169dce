// Stand-in for the TSmart cloud's family entity (flag 2 = pending invitation; userType 0 owner, 1 admin, 2 member).
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyEntity implements Parcelable {
    private long id;
    private int flag;
    private String familyName;
    private int userType;
    private String sender;
    private String inviteId;

    public FamilyEntity() {
    }

    protected FamilyEntity(Parcel in) {
        id = in.readLong();
        flag = in.readInt();
        familyName = in.readString();
        userType = in.readInt();
        sender = in.readString();
        inviteId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(flag);
        dest.writeString(familyName);
        dest.writeInt(userType);
        dest.writeString(sender);
        dest.writeString(inviteId);
    }

    @Override public int describeContents() { return 0; }

    public static final Creator<FamilyEntity> CREATOR = new Creator<FamilyEntity>() {
        @Override public FamilyEntity createFromParcel(Parcel in) { return new FamilyEntity(in); }
        @Override public FamilyEntity[] newArray(int size) { return new FamilyEntity[size]; }
    };

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    public String getFamilyName() { return familyName; }
    public void setFamilyName(String familyName) { this.familyName = familyName; }
    public int getUserType() { return userType; }
    public void setUserType(int userType) { this.userType = userType; }
    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }
    public String getInviteId() { return inviteId; }
    public void setInviteId(String inviteId) { this.inviteId = inviteId; }
}
