package com.garvavo.modernage.models;

/**
 * Three toolbar cells, created with the object and never reassigned, so every getter returns a
 * non-null cell.
 */
public class SaveResourceToolbar {

    private Cell firstCell = new Cell();
    private Cell secondCell = new Cell();
    private Cell thirdCell = new Cell();

    public Cell getFirstCell() {
        return firstCell;
    }

    public Cell getSecondCell() {
        return secondCell;
    }

    public Cell getThirdCell() {
        return thirdCell;
    }

    // 2 and 3 select the second and third cells; any other value the first
    public Cell getCell(int type) {
        switch (type) {
            case 2: return secondCell;
            case 3: return thirdCell;
        }
        return firstCell;
    }
}
