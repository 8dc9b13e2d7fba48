/*
 * Plain data holder for a rider's id, name, phone, rating and messaging token, with a getter and
 * setter for each and no checks. Gson saves it as JSON by field name in SharedValues. VolleyHelper
 * copies its fields into the registration body under its own keys.
 */
package com.norvirex.cheetah.models;

/**
 * The rider as the Cheetah server and the local store know it.
 */
public class User {

    private String id;
    private String name;
    private String phone;
    private float rating;
    private String fcmToken;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}
