/*
 * PackageInfo subclass whose constructor fixes versionCode to 1337 and versionName to the same
 * string BugsnagUtil sets as the build UUID. The Parcelable CREATOR lets it satisfy PackageInfo's
 * parcel contract.
 */
package com.bugsnag.android;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

class MockBugsnagPackageInfo extends PackageInfo {

    public static final Parcelable.Creator<MockBugsnagPackageInfo> CREATOR =
            new Parcelable.Creator<MockBugsnagPackageInfo>() {
                @Override
                public MockBugsnagPackageInfo[] newArray(int size) {
                    return new MockBugsnagPackageInfo[size];
                }

                @Override
                public MockBugsnagPackageInfo createFromParcel(Parcel in) {
                    return null;
                }
            };

    public MockBugsnagPackageInfo() {
        versionCode = 1337;
        versionName= "0.11.12";
    }

}
