package com.zaltavia.statistics.crash;

/**
 * The table has no row.
 */
public class NoRecordException extends Exception {
}
