package com.selririx.android.model;

/**
 * Named only as a type by its callers.
 */
public class SyncRecord {
}
