/*
 * Mutable request body filled through setters; Gson leaves null fields out of its output by
 * default, which is how unset values stay out of the JSON.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the get-or-create and update user calls; unset fields are left out.
 */
public class UserParams {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    @SerializedName("photo")
    private String photo;

    /**
     * Only the id can be read back; the other fields are write-only here.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
