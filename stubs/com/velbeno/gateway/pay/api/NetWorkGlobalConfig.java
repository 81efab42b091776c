package com.velbeno.gateway.pay.api;

/**
 * Stand-in of the maker's gateway pay SDK network config (not the real SDK). The SDK's own
 * network layer is not rebuilt, so the stand-in reads none of its getters; the SDK side
 * implements them without @Override.
 */
public interface NetWorkGlobalConfig {
}
