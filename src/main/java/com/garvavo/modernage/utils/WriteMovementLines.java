/*
 * Builds text exports of map points from a list of Point objects and writes them to private app
 * files through the context from GameEngineController. writePointsToTxtFile dumps each point with
 * fixed offsets subtracted. writeMovementsToTxtFile first writes each point under a normalized key
 * and indexes it in a map. It then pairs keys of the form countryIndex_0 to _2 with target keys
 * and ranks each group by distance, using getLength for the distances and writeLines for the
 * ranked output. Both methods log an IOException instead of throwing it.
 */
package com.garvavo.modernage.utils;

import android.content.Context;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.libgdx.model.Point;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WriteMovementLines {

    /**
     * Writes each point as id,x,y to Points.txt, replacing any previous file because MODE_PRIVATE
     * does not append. x is reduced by 26 and y by 31, so a point at (100, 50) is written as
     * id,74,19, in list order.
     */
    public static void writePointsToTxtFile(List<Point> pointsList) {
        try {
            OutputStreamWriter osw = new OutputStreamWriter(GameEngineController.getContext().openFileOutput("Points.txt", Context.MODE_PRIVATE));
            for (Point point : pointsList) {
                osw.write(point.pointId + "," + (point.x-26) + "," +(point.y-31)+ "\n");
            }
            osw.close();
        } catch (IOException e) {
            KievanLog.error("WriteMovementLines -> Exception" + "File write failed: " + e.toString());
        }
    }

    /**
     * Candidate link between two point keys; length is the truncated distance used to order a
     * group before it is ranked.
     */
    private static class Line{
        String from;
        String to;
        int length;

        public Line(String from, String to, int length){
            this.from = from;
            this.to = to;
            this.length = length;
        }
    }

    /**
     * Writes MovementPoints.txt with one key,x,y line per point, then MovementLines.txt with
     * ranked from,to,rank lines for every country index in CountryConstants.names. Both writers
     * close through try-with-resources even when a write throws.
     */
    public static void writeMovementsToTxtFile(List<Point> pointsList) {
        try (OutputStreamWriter osw = new OutputStreamWriter(GameEngineController.getContext().openFileOutput("MovementPoints.txt", Context.MODE_PRIVATE));
             OutputStreamWriter osw2 = new OutputStreamWriter(GameEngineController.getContext().openFileOutput("MovementLines.txt", Context.MODE_PRIVATE))) {

            // Maps each key to its point; a later point producing the same key replaces the
            // earlier one, so only the last coordinates count for distances.
            HashMap<String, Point> map = new HashMap<>();
            int countryIndex;
            int seasIndex;
            int regionIndex;
            String s;
            List<Line> list = new ArrayList<>();
            Set<String> skip = new LinkedHashSet<>();
            for (Point point : pointsList) {
                int pointId;
                // pointId only selects the branch below; for ids containing '!' it is set to 0,
                // but that branch never reads it.
                if (point.pointId.contains("!")) {
                    pointId = 0;
                } else if (point.pointId.contains("_")) {
                    // Numeric prefix before the first underscore, so "012_1" gives 12. A
                    // non-numeric prefix throws NumberFormatException, which is not caught here
                    // and leaves the method.
                    pointId = Integer.valueOf(point.pointId.substring(0, point.pointId.indexOf("_")));
                } else {
                    pointId = Integer.valueOf(point.pointId);
                }
                if (point.pointId.contains("!")) {
                    // The characters from index 2 on are parsed and shifted by 300, and the key
                    // always gets suffix _0, so a parsed 7 yields key 307_0.
                    int s1 = Integer.valueOf(point.pointId.substring(2)) + 300;
                    s = s1 + "_0," + point.x + "," + point.y + "\n";
                    map.put(s1+"_0", point);
                } else {
                    // Numbers below 500 lose their first character, so "012_1" is keyed 12_1.
                    // Numbers of 500 or more keep the id unchanged, for example 601_2.
                    if (pointId < 500) {
                        s = point.pointId.substring(1) + "," + point.x + "," + point.y + "\n";
                        map.put(point.pointId.substring(1),point);
                    } else {
                        s = point.pointId + "," + point.x + "," + point.y + "\n";
                        map.put(point.pointId,point);
                    }
                }
                osw.write(s);
            }

            // For each country index and each index from 501 to 527, three candidates run from
            // suffixes _0, _1 and _2 to target _0. The group is written even when some keys are
            // absent.
            for (countryIndex = 0; countryIndex < CountryConstants.names.length; countryIndex++) {
                for (seasIndex = 501; seasIndex <= 527; seasIndex++) {
                    list.clear();
                    list.add(new Line(countryIndex + "_0", seasIndex + "_0", getLength(map.get(countryIndex + "_0"), map.get(seasIndex + "_0"))));
                    list.add(new Line(countryIndex + "_1", seasIndex + "_0", getLength(map.get(countryIndex + "_1"), map.get(seasIndex + "_0"))));
                    list.add(new Line(countryIndex + "_2", seasIndex + "_0", getLength(map.get(countryIndex + "_2"), map.get(seasIndex + "_0"))));

                    // Sorts ascending by length. The sort is stable, so equal lengths keep the _0,
                    // _1, _2 order, and the subtraction cannot overflow because distances are
                    // non-negative ints.
                    Collections.sort(list, (l1, l2) -> l1.length - l2.length);

                    writeLines(osw2, list);
                }
            }
            list = new ArrayList<>();
            for (countryIndex = 0; countryIndex < CountryConstants.names.length; countryIndex++) {
                for (regionIndex = 600; regionIndex <= 782; regionIndex++) {
                    // Only indexes 600 to 782 that have a _0 point form a group. Suffixes _1
                    // through _9 are added only when present, giving 3 to 30 candidates that are
                    // ranked together.
                    if (map.containsKey(regionIndex + "_0")) {
                        list.clear();

                        list.add(new Line(countryIndex + "_0", regionIndex + "_0", getLength(map.get(countryIndex + "_0"), map.get(regionIndex + "_0"))));
                        list.add(new Line(countryIndex + "_1", regionIndex + "_0", getLength(map.get(countryIndex + "_1"), map.get(regionIndex + "_0"))));
                        list.add(new Line(countryIndex + "_2", regionIndex + "_0", getLength(map.get(countryIndex + "_2"), map.get(regionIndex + "_0"))));

                        if (map.containsKey(regionIndex + "_1")) {
                            list.add(new Line(countryIndex + "_0", regionIndex + "_1", getLength(map.get(countryIndex + "_0"), map.get(regionIndex + "_1"))));
                            list.add(new Line(countryIndex + "_1", regionIndex + "_1", getLength(map.get(countryIndex + "_1"), map.get(regionIndex + "_1"))));
                            list.add(new Line(countryIndex + "_2", regionIndex + "_1", getLength(map.get(countryIndex + "_2"), map.get(regionIndex + "_1"))));
                        }

                        if (map.containsKey(regionIndex + "_2")) {
                            list.add(new Line(countryIndex + "_0", regionIndex + "_2", getLength(map.get(countryIndex + "_0"), map.get(regionIndex + "_2"))));
                            list.add(new Line(countryIndex + "_1", regionIndex + "_2", getLength(map.get(countryIndex + "_1"), map.get(regionIndex + "_2"))));
                            list.add(new Line(countryIndex + "_2", regionIndex + "_2", getLength(map.get(countryIndex + "_2"), map.get(regionIndex + "_2"))));
                        }

                        if (map.containsKey(regionIndex + "_3")) {
                            list.add(new Line(countryIndex + "_0", regionIndex + "_3", getLength(map.get(countryIndex + "_0"), map.get(regionIndex + "_3"))));
                            list.add(new Line(countryIndex + "_1", regionIndex + "_3", getLength(map.get(countryIndex + "_1"), map.get(regionIndex + "_3"))));
                            list.add(new Line(countryIndex + "_2", regionIndex + "_3", getLength(map.get(countryIndex + "_2"), map.get(regionIndex + "_3"))));
                        }

                        if (map.containsKey(regionIndex + "_4")) {
                            list.add(new Line(countryIndex + "_0", regionIndex + "_4", getLength(map.get(countryIndex + "_0"), map.get(regionIndex + "_4"))));
                            list.add(new Line(countryIndex + "_1", regionIndex + "_4", getLength(map.get(countryIndex + "_1"), map.get(regionIndex + "_4"))));
                            list.add(new Line(countryIndex + "_2", regionIndex + "_4", getLength(map.get(countryIndex + "_2"), map.get(regionIndex + "_4"))));
                        }

                        if (map.containsKey(regionIndex + "_5")) {
                            list.add(new Line(countryIndex + "_0", regionIndex + "_5", getLength(map.get(countryIndex + "_0"), map.get(regionIndex + "_5"))));
                            list.add(new Line(countryIndex + "_1", regionIndex + "_5", getLength(map.get(countryIndex + "_1"), map.get(regionIndex + "_5"))));
                            list.add(new Line(countryIndex + "_2", regionIndex + "_5", getLength(map.get(countryIndex + "_2"), map.get(regionIndex + "_5"))));
                        }

                        if (map.containsKey(regionIndex + "_6")) {
                            list.add(new Line(countryIndex + "_0", regionIndex + "_6", getLength(map.get(countryIndex + "_0"), map.get(regionIndex + "_6"))));
                            list.add(new Line(countryIndex + "_1", regionIndex + "_6", getLength(map.get(countryIndex + "_1"), map.get(regionIndex + "_6"))));
                            list.add(new Line(countryIndex + "_2", regionIndex + "_6", getLength(map.get(countryIndex + "_2"), map.get(regionIndex + "_6"))));
                        }

                        if (map.containsKey(regionIndex + "_7")) {
                            list.add(new Line(countryIndex + "_0", regionIndex + "_7", getLength(map.get(countryIndex + "_0"), map.get(regionIndex + "_7"))));
                            list.add(new Line(countryIndex + "_1", regionIndex + "_7", getLength(map.get(countryIndex + "_1"), map.get(regionIndex + "_7"))));
                            list.add(new Line(countryIndex + "_2", regionIndex + "_7", getLength(map.get(countryIndex + "_2"), map.get(regionIndex + "_7"))));
                        }

                        if (map.containsKey(regionIndex + "_8")) {
                            list.add(new Line(countryIndex + "_0", regionIndex + "_8", getLength(map.get(countryIndex + "_0"), map.get(regionIndex + "_8"))));
                            list.add(new Line(countryIndex + "_1", regionIndex + "_8", getLength(map.get(countryIndex + "_1"), map.get(regionIndex + "_8"))));
                            list.add(new Line(countryIndex + "_2", regionIndex + "_8", getLength(map.get(countryIndex + "_2"), map.get(regionIndex + "_8"))));
                        }

                        if (map.containsKey(regionIndex + "_9")) {
                            list.add(new Line(countryIndex + "_0", regionIndex + "_9", getLength(map.get(countryIndex + "_0"), map.get(regionIndex + "_9"))));
                            list.add(new Line(countryIndex + "_1", regionIndex + "_9", getLength(map.get(countryIndex + "_1"), map.get(regionIndex + "_9"))));
                            list.add(new Line(countryIndex + "_2", regionIndex + "_9", getLength(map.get(countryIndex + "_2"), map.get(regionIndex + "_9"))));
                        }

                        // Ranks across every target suffix of this index, so rank 1 is the closest
                        // pair among all country suffixes and target suffixes.
                        Collections.sort(list, (l1, l2) -> l1.length - l2.length);

                        writeLines(osw2, list);
                    }
                }
            }
            osw.close();
            osw2.close();

        } catch (IOException e) {
            KievanLog.error("WriteMovementLines -> Exception" + "File write failed: " + e.toString());
        }
    }

    /**
     * Euclidean distance truncated toward zero: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives
     * 1. A missing key arrives as null; the resulting exception is caught and printed and 0 is
     * returned, so such pairs sort first.
     */
    private static int getLength(Point p1, Point p2){
        try {
            return (int) (Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes from,to,rank, where rank is the 1-based position in the already sorted list.
     */
    private static void writeLines(OutputStreamWriter osw, List<Line> list) throws IOException {
        for (int i=0; i<list.size(); i++){
            osw.write(list.get(i).from +","+list.get(i).to+","+(i+1)+"\n");
        }
    }
}
