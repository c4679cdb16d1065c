/*
 * Three kinds of video ad reward in a plain enum, with no data.
 */
package com.garvavo.modernage.enums;

public enum RewardingVideoAdType {
    SINGLE,
    CONSTANT,
    GEMS
}
