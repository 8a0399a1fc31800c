/*
 * Carries one verification outcome: a state plus related flags, level, timing and pi values.
 * RealNameVerificationResultBackup stores and restores these values, apart from holiday.
 * shouldCommitIdentity makes its decision from the state alone.
 */
package com.garbelix.sdk.realname.bean;

public class GPCRealNameVerificationResult {

    private GPCRealNameVerificationState state;

    private boolean minor;

    private int juvenilesLevel;

    private boolean holiday;

    /**
     * RealNameVerificationResultBackup treats a duration of 0 as never valid for reuse.
     */
    private long duration;
    /**
     * RealNameVerificationResultBackup multiplies this by 1000 before comparing it with
     * System.currentTimeMillis, so it is read as seconds.
     */
    private long expiresAt;
    private String pi;

    public GPCRealNameVerificationState getState() {
        return state;
    }

    public void setState(GPCRealNameVerificationState state) {
        this.state = state;
    }

    public boolean isMinor() {
        return minor;
    }

    public void setMinor(boolean minor) {
        this.minor = minor;
    }

    public int getJuvenilesLevel() {
        return juvenilesLevel;
    }

    public void setJuvenilesLevel(int juvenilesLevel) {
        this.juvenilesLevel = juvenilesLevel;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    /**
     * True for a null state and for every state except Authorized and Sumbitted; for example,
     * Denied or Unknown gives true and Authorized gives false.
     */
    public boolean shouldCommitIdentity() {
        return  null == this.state
                || (GPCRealNameVerificationState.GPCRealNameVerificationAuthorized != this.state
                        && GPCRealNameVerificationState.GPCRealNameVerificationSumbitted != this.state
        );
    }

    @Override
    public String toString() {
        return "GPCRealNameVerificationResult{" +
                "state=" + state +
                ", isMinor=" + minor +
                ", juvenilesLevel=" + juvenilesLevel +
                ", isHoliday=" + holiday +
                ", duration=" + duration +
                ", expiresAt=" + expiresAt +
                ", pi='" + pi + '\'' +
                '}';
    }
}
