/*
 * Collects the values for a Tracker: three required identifiers fixed by the constructor, plus
 * optional fields set through chained setters that each return this. build passes the builder to
 * the Tracker constructor, which copies every field, so setter calls made after build do not
 * affect that Tracker. Unset strings stay null and unset ints stay 0.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking;

public class TrackerBuilder {
    final String appId;
    final String clientId;
    final String servicePrefix;

    /**
     * These fields are package-visible so the Tracker constructor can read them directly.
     */
    String wrapperVersion;
    String gameClientId;
    String igpCode;
    String gameVersion;
    /**
     * Tracker.trackEvent parses this as a long, so it must be set to a decimal number before that
     * call.
     */
    String partnerId;
    String userId;

    String operationId;
    String purchaseId;
    String playerId;
    String subClientId;

    int iType;
    int playTime;



    public TrackerBuilder(String applicationId, String clientId, String servicePrefix) {
        this.appId = applicationId;
        this.clientId = clientId;
        this.servicePrefix = servicePrefix;
    }

    /**
     * Each call creates a separate Tracker from the current values, so the builder can be changed
     * and reused.
     */
    public Tracker build() {
        return new Tracker(this);
    }

    public TrackerBuilder setWrapperVersion(String wrapperVersion) {
        this.wrapperVersion = wrapperVersion;
        return this;
    }

    public TrackerBuilder setIType(int iType) {
        this.iType = iType;
        return this;
    }

    public TrackerBuilder setPlayTime(int playTime) {
        this.playTime = playTime;
        return this;
    }

    public TrackerBuilder setGameClientId(String gameClientId) {
        this.gameClientId = gameClientId;
        return this;
    }

    public TrackerBuilder setIgpCode(String igpCode) {
        this.igpCode = igpCode;
        return this;
    }

    public TrackerBuilder setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
        return this;
    }

    public TrackerBuilder setPartnerId(String partnerId) {
        this.partnerId = partnerId;
        return this;
    }

    public TrackerBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public TrackerBuilder setOperationId(String operationId) {
        this.operationId = operationId;
        return this;
    }

    public TrackerBuilder setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
        return this;
    }

    public TrackerBuilder setPlayerId(String playerId) {
        this.playerId = playerId;
        return this;
    }

    public TrackerBuilder setSubClientId(String subClientId) {
        this.subClientId = subClientId;
        return this;
    }
}
