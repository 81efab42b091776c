package com.velbeno.retrofit.model;

/**
 * Stand-in of the maker's retrofit location model (not the real library); used as a type only.
 */
public class LocationConfigModel {
}
