/*
 * Holds the twelve fields of one push and flattens them into a Parcel so the message can travel as
 * an Intent extra, as the lock-screen popup's "FCM" extra does. writeToParcel and the Parcel
 * constructor form a pair that writes and reads the values in one fixed order.
 */
package com.garnotra.ec.fcm;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

/**
 * Contents of one push (filled by PushNoti.parseContents), passed between screens as a Parcelable.
 */
@Getter
@Setter
public class PushMessage implements Parcelable {
    private String title;
    private String contents;
    private String body;
    private String linkType;
    private boolean linkUse;
    private String imageUrl;
    private String externalUrl;
    private String internalUrl;
    private String benefitType;
    private String benefitEndDate;
    private String pushNo;
    private String shopNo;

    public PushMessage() {
    }

    /**
     * Reads back what writeToParcel wrote; adding, removing or reordering a field on one side
     * without the other shifts every later value into the wrong field.
     */
    protected PushMessage(Parcel in) {
        title = in.readString();
        contents = in.readString();
        body = in.readString();
        linkType = in.readString();
        // The boolean travels as a byte: it is written as 1 or 0, and any non-zero byte reads back
        // as true.
        linkUse = in.readByte() != 0;
        imageUrl = in.readString();
        externalUrl = in.readString();
        internalUrl = in.readString();
        benefitType = in.readString();
        benefitEndDate = in.readString();
        pushNo = in.readString();
        shopNo = in.readString();
    }

    // Same order as the Parcel constructor reads.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(contents);
        dest.writeString(body);
        dest.writeString(linkType);
        dest.writeByte((byte) (linkUse ? 1 : 0));
        dest.writeString(imageUrl);
        dest.writeString(externalUrl);
        dest.writeString(internalUrl);
        dest.writeString(benefitType);
        dest.writeString(benefitEndDate);
        dest.writeString(pushNo);
        dest.writeString(shopNo);
    }

    @Override
    public int describeContents() {
        // 0 means the flattened contents hold no file descriptors.
        return 0;
    }

    /**
     * The Parcelable contract looks up this static CREATOR to rebuild a PushMessage from a Parcel;
     * createFromParcel just delegates to the Parcel constructor.
     */
    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
