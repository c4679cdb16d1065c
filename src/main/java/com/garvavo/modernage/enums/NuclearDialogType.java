/*
 * Three nuclear dialog constants in a plain enum, with no fields.
 */
package com.garvavo.modernage.enums;

public enum NuclearDialogType {
    NUCLEAR_PROGRAM,
    MBR,
    NUCLEAR_WAR
}
