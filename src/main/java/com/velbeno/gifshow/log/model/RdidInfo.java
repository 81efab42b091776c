/*
 * Plain holder for a timestamp and two rdid values, each kept as a long and as a hex string.
 */
package com.velbeno.gifshow.log.model;

public class RdidInfo {
    public long timestamp;
    public long secureRandomRdid;
    public String secureRandomRdidHex;
    public long randomRdid;
    public String randomRdidHex;
}
