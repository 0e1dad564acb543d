package com.jalvirio.scan.util;

/**
 * The type of a scan result (Scan's field result). No member is used yet.
 */
public class Result {
}
