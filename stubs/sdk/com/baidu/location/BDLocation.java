// Stand-in for the Baidu location SDK's location result (the address parts).
package com.baidu.location;

public class BDLocation {
    private final String mProvince, mCity, mDistrict;

    BDLocation(String province, String city, String district) {
        mProvince = province;
        mCity = city;
        mDistrict = district;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }
}
