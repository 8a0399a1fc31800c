package com.garbelix.operations.migrate.error;

/**
 * An error of the operations SDK's service layer, as its legacy service client reports it.
 */
public class GPCException extends Exception {
}
