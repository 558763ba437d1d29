/*
 * Represents one entry of the data-center list stored in PackManager.dataCenters.
 */
package com.solsatra.gllib.stream;

public final class DataCenter {
    public DataCenter(String name, boolean preferred, String status, String countryCode) {
    }
}
