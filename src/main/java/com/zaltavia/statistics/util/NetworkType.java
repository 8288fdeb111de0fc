/*
 * Fixed set of five network kinds, WIFI through FOUR_G, plus UNKNOWN.
 */
package com.zaltavia.statistics.util;

public enum NetworkType {
    WIFI, TWO_G, THREE_G, FOUR_G, UNKNOWN
}
