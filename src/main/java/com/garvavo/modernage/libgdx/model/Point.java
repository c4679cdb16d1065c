package com.garvavo.modernage.libgdx.model;

import com.garvavo.modernage.enums.MovementType;

/**
 * A named point of the world map (map pixels): a country anchor "id_n", a bandit point or a
 * centre. type marks which kind of movement has reserved the point; NOTHING means free.
 */
public class Point {
    public String pointId;
    public int x;
    public int y;
    public MovementType type = MovementType.NOTHING;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(String pointId, int x, int y) {
        this(x, y);
        this.pointId = pointId;
    }
}
