/*
 * An immutable value holding the frame rate and sample rate of the front and rear camera, set once
 * in the constructor and only read afterwards.
 */
package com.jieli.camera168.model;

/**
 * The camera's stream settings: frame rate and sound sample rate of its front and rear cameras.
 */
public class DeviceSettingInfo {
    private final int frontRate, frontSampleRate, rearRate, rearSampleRate;

    /**
     * Takes the values as given with no range check, so zero or negative rates reach whoever reads
     * them.
     */
    public DeviceSettingInfo(int frontRate, int frontSampleRate, int rearRate, int rearSampleRate) {
        this.frontRate = frontRate;
        this.frontSampleRate = frontSampleRate;
        this.rearRate = rearRate;
        this.rearSampleRate = rearSampleRate;
    }

    public int getFrontRate() {
        return frontRate;
    }

    public int getFrontSampleRate() {
        return frontSampleRate;
    }

    public int getRearRate() {
        return rearRate;
    }

    public int getRearSampleRate() {
        return rearSampleRate;
    }
}
