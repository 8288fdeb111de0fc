/*
 * Four named policies for adding a row, as plain constants with no behavior.
 */
package com.zaltavia.statistics.core.policy;

public enum InsertPolicy {
    DELETE_OLDEST, NOT_ALLOWED, UPDATE_OLD_RECORD, INSERT_NORAMAL
}
