package com.garvavo.modernage.models;

import com.badlogic.gdx.math.Vector2;
import com.garvavo.modernage.libgdx.core.GdxMap;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A group of map countries (map ids) that border one another, with the connecting lines between
 * them along which the group's name can be drawn.
 */
public class CountryConnectionLinesModel {

    private List<String> countries = new ArrayList<>();
    private List<Line> lines = new ArrayList<>();

    public List<String> getCountries() {
        return countries;
    }

    public List<Line> getLines() {
        return lines;
    }

    public void addCountry(String id) {
        if (!countries.contains(id)) countries.add(id);
    }

    public void addCounties(List<String> ids) {
        for (String id : ids) {
            addCountry(id);
        }
    }

    public void addLines(List<Line> lines) {
        this.lines.addAll(lines);
    }

    /**
     * The member ids as "-id1-id2-...-", so "-" + id + "-" finds a member.
     */
    public String getCountryIdsFromList() {
        StringBuilder ids = new StringBuilder("-");
        for (String id : countries) {
            ids.append(id).append('-');
        }
        return ids.toString();
    }

    /**
     * Adds the lines of one country pair. Each entry names the two map points of a line as
     * "pointA-pointB"; lines whose points are not on the map are skipped. Returns the greatest
     * length seen so far, starting from maxOffset.
     */
    public float addLinesFromJSONArray(JSONArray points, float maxOffset, List<String> groupCountries) throws JSONException {
        for (int i = 0; i < points.length(); i++) {
            String line = points.getString(i);
            String[] ends = line.split("-");
            if (ends.length < 2) continue;
            Vector2 p1 = GdxMap.countryPointOnMap.get("0" + ends[0]);
            Vector2 p2 = GdxMap.countryPointOnMap.get("0" + ends[1]);
            if (p1 == null || p2 == null) continue;
            float length = p1.dst(p2);
            lines.add(new Line(line, length));
            maxOffset = Math.max(maxOffset, length);
        }
        return maxOffset;
    }

    /**
     * The longest line that is longer than minLength, or null.
     */
    public Line getSuitableConnectionLine(float minLength) {
        Line best = null;
        for (Line line : lines) {
            if (line.length > minLength && (best == null || line.length > best.length)) best = line;
        }
        return best;
    }

    /**
     * A connecting line: its two map points as "pointA-pointB" and its length on the map.
     */
    public static class Line {

        private final String points;
        private final float length;

        public Line(String points, float length) {
            this.points = points;
            this.length = length;
        }

        public String getPoints() {
            return points;
        }
    }
}
