/*
 * Holds one set of per-activity figures that Gson fills from the JSON keys named in the
 * annotations: one float per activity plus a total, and the class is Serializable.
 */
package com.dranetec.lib.placeline.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityDetails implements Serializable{
    /**
     * The cast truncates toward zero, so a stored 12.9 comes back as 12 and -0.5 as 0. The other
     * int getters below work the same way.
     */
    public int getTotal() {
          return (int)total;
    }

    @SerializedName("total")
    float total;

    @SerializedName("unknown_device_off")
    float unknownDeviceOff;

    public int getUnknownDeviceOff() {
        return (int)unknownDeviceOff;
    }

    public int getStop() {
        return (int)stop;
    }

    public int getUnknown() {

        return (int)unknown;
    }

    public int getCycle() {
        return (int)cycle;
    }

    public int getRun() {
        return (int)run;
    }

    public int getWalk() {
        return (int)walk;
    }

    /**
     * Unlike the other getters, this returns the float unchanged, so a fractional drive value
     * keeps its fraction.
     */
    public float getDrive() {
        return drive;
    }

    @SerializedName("stop")
    float stop;

    @SerializedName("unknown_")
    float unknown;

    @SerializedName("cycle")
    float cycle;

    @SerializedName("run")
    float run;

    @SerializedName("walk")
    float walk;

    @SerializedName("drive")
    float drive;

    @Override
    public String toString() {
        return "ActivityDetails{" +
                "total=" + total +
                ", unknownDeviceOff=" + unknownDeviceOff +
                ", stop=" + stop +
                ", unknown=" + unknown +
                ", cycle=" + cycle +
                ", run=" + run +
                ", walk=" + walk +
                ", drive=" + drive +
                '}';
    }
}
