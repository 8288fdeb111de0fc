/*
 * The three SIM layouts: one SIM, or one of two multi-SIM schemes.
 */
package com.zaltavia.statistics.util;

public enum SimMode {
    SINGLE_SIM, MTK_MULTISIM, QC_MULTISIM
}
