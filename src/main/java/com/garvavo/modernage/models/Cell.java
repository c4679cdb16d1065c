package com.garvavo.modernage.models;

/**
 * One slot of the resource toolbar.
 */
public class Cell {


}
