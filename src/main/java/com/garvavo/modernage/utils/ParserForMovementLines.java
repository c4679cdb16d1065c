/*
 * Loads map points and movement-line records from text assets. Point rows "name,x,y" become a
 * name-keyed Point map. Line records are kept only when one of their two endpoint ids matches a
 * wanted id, and each is stored as a pair of the text before the last comma and the trailing
 * integer. Line files are parsed in batches on a fixed thread pool, and the static pointsLoaded
 * flag stays false until a background thread sees the pool finish.
 */
package com.garvavo.modernage.utils;

import android.util.Pair;

import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.interfaces.ConfirmPositive;
import com.garvavo.modernage.libgdx.model.Point;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ParserForMovementLines {

    private static final String PATH_MOVEMENT_POINTS_SD = "map/sd/MovementPoints.txt";
    private static final String PATH_MOVEMENT_POINTS_HD = "map/hd/MovementPoints.txt";
    private static final String PATH_LINES_1 = "map/MovementLines.txt";
    private static final String PATH_LINES_2 = "map/MovementLines2.txt";
    private static final String PATH_POINTS_SD = "map/sd/Points.txt";
    private static final String PATH_POINTS_HD = "map/hd/Points.txt";
    /**
     * Static and volatile, so it is shared by every instance and read across threads. It is false
     * while a movement load is waiting on its pool.
     */
    public static volatile boolean pointsLoaded = true;
    /**
     * Pool tasks fill this after loadPointsFromTxt(int, ...) has returned, so readers should wait
     * for pointsLoaded before using getLines.
     */
    private List<Pair<String,Integer>> lines;
    private HashMap<String, Point> points;
    private int MAX_THREADS = 4;

    public List<Pair<String, Integer>> getLines() { return lines; }

    /*
    * **************************   GENERIC **********************************
    * */
    public void updateCoordinatesOfPoints(boolean isHd, HashMap<String, Point> points) {
        // Rewrites the coordinates of points already in the given map. It leaves the points field
        // alone.
        String path = isHd ? PATH_MOVEMENT_POINTS_HD : PATH_MOVEMENT_POINTS_SD;
        try {
            InputStream stream = GameEngineController.getContext().getAssets().open(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while((line = reader.readLine()) != null) {
                parseAndUpdatePoint(line, points);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Wrapping the exception in Error makes a missing or unreadable asset fatal instead of
            // leaving a partial map.
            throw new Error(e);
        }
    }

    private void getMaxThreads() {
       int temp =  Runtime.getRuntime().availableProcessors();
       if(temp > 0) {
           MAX_THREADS = temp;
       }
    }

    /*
    ***************************   GENERIC  **********************************
    * */

    /*
    * ***************************  FOR WORLD MAP  ****************************
    */
    public HashMap<String, Point> loadPointsFromTxt() {
        // The world map uses Points.txt, chosen by the user's graphics setting, and is read on the
        // calling thread without a pool.
        String path = UserSettingsController.isHighQualityGraphics() ? PATH_POINTS_HD : PATH_POINTS_SD;

        points = new HashMap<>();
        try {
            InputStream stream = GameEngineController.getContext().getAssets().open(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while((line = reader.readLine()) != null) {
                parsePoint(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new Error(e);
        }
        return points;
    }

    /*
    *  ************************** FOR WORLD MAP  ***************************
    */

    /*
    * ************** FOR MOVEMENT OF ARMY AND DIPLOMACY **************
    * */

    public HashMap<String, Point> loadPointsFromTxt(int myId, boolean isHd, Set<String> borders) {
        // The flag is cleared first, so observers see loading in progress until the waiting thread
        // sets it back.
        pointsLoaded = false;

        String neededIds = String.valueOf(myId);
        String moveMentPointPath = isHd ? PATH_MOVEMENT_POINTS_HD : PATH_MOVEMENT_POINTS_SD;
        points = new HashMap<>();
        lines = new ArrayList<>();

        getMaxThreads();
        ExecutorService service = Executors.newFixedThreadPool(MAX_THREADS);

        try {
            //Points
            InputStream stream = GameEngineController.getContext().getAssets().open(moveMentPointPath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                parsePoint(line);
            }
            reader.close();

            //Lines
            borders.add(neededIds);
            parseCountryPoints(borders, service);
            parsePiratesPoints(neededIds, service);

            service.shutdown();

            // A separate thread does the waiting, so this method returns the points map at once
            // while lines are still being filled.
            new Thread(() -> {
                try {
                    service.awaitTermination(1, TimeUnit.HOURS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Because this is in finally, the flag is set back even when the wait times
                    // out after an hour or is interrupted.
                    pointsLoaded = true;
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();
            throw new Error(e);
        }

        return points;
    }

    // Lines are handed to the executor in batches of up to about a thousand
    private void parseCountryPoints(Set<String> borders, ExecutorService service) throws IOException {
        int count = 0;
        InputStream stream = GameEngineController.getContext().getAssets().open(PATH_LINES_1);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line;
        List<String> list = new ArrayList<>();
        while((line = reader.readLine()) != null) {
            count++;
            list.add(line);
            // A batch closes once count exceeds 1000, which is on the 1001st line. It also closes
            // whenever the reader has nothing ready without blocking, which includes end of input,
            // so some batches are smaller.
            if(count > 1000 || !reader.ready()) {
                // list is reassigned below, so the lambda cannot capture it; this copy is the
                // effectively final snapshot that the task parses.
                List<String> listCopy = new ArrayList<>(list);
                service.submit(() -> parseLines(listCopy, borders));
                list = new ArrayList<>();
                count = 0;
            }
        }
        reader.close();
    }

    private void parsePiratesPoints(String neededIds, ExecutorService service) throws IOException {
        int count = 0;
        InputStream stream2 = GameEngineController.getContext().getAssets().open(PATH_LINES_2);
        BufferedReader reader2 = new BufferedReader(new InputStreamReader(stream2));
        String line;
        List<String> list = new ArrayList<>();
        while((line = reader2.readLine()) != null) {
            count++;
            list.add(line);
            if(count > 1000 || !reader2.ready()) {
                List<String> listCopy = new ArrayList<>(list);
                service.submit(() -> parsePirateLines(listCopy, neededIds));
                list = new ArrayList<>();
                count = 0;
            }
        }
        reader2.close();
    }

    public void updatePointsList(List<Pair<String, Integer>> pairs, int neededId, ConfirmPositive confirm) {
        // New records are appended to the caller's list, which becomes the shared lines field.
        lines = pairs;
        getMaxThreads();
        ExecutorService service = Executors.newFixedThreadPool(MAX_THREADS);
        String ids = String.valueOf(neededId);
        try {
            synchronized(pairs) {
                // Only lines touching neededId are kept, and the pirate file is not read on this
                // path.
                parseCountryPoints(Collections.singleton(ids), service);
                service.shutdown();
                // Waits until every batch has finished, then runs confirm.
                while (!service.awaitTermination(2, TimeUnit.SECONDS)) {
                    // keep waiting
                }
                if (confirm != null) {
                    // Runs on the calling thread, which stays blocked until the pool ends.
                    // pointsLoaded is not changed here.
                    confirm.onPositive();
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            throw new Error(e1);
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new Error(e);
        }
    }

    private void parsePoint(String line) {
        int firstComma = line.indexOf(',');
        int lastComma = line.lastIndexOf(',');
        String name = line.substring(0, firstComma);
        // For "A7,120,340" the name is "A7", x is 120 and y is 340. A line without a comma or with
        // a non-integer field throws and stops the load, and a repeated name overwrites the
        // earlier point.
        int x = Integer.valueOf(line.substring(firstComma + 1, lastComma));
        int y = Integer.valueOf(line.substring(lastComma + 1));
        Point point = new Point(name, x, y);
        points.put(name, point);
    }

    private void parseAndUpdatePoint(String line, HashMap<String, Point> points) {
        int firstComma = line.indexOf(',');
        int lastComma = line.lastIndexOf(',');
        String name = line.substring(0, firstComma);
        int x = Integer.valueOf(line.substring(firstComma + 1, lastComma));
        int y = Integer.valueOf(line.substring(lastComma + 1));
        // The name must already be in the map; otherwise get returns null and the assignment
        // throws.
        Point point = points.get(name);
        point.x = x;
        point.y = y;
    }
    /**
     * Both this method and parsePirateLines lock the instance, so batches run one at a time and
     * the lines ArrayList is never appended to by two tasks at once.
     */
    private synchronized void parseLines(List<String> lines, Set<String> borders) {
        for (String line : lines) {
            parseLine(line, borders);
        }
    }
    private void parseLine(String line, Set<String> neededBorders) {
        int comma = line.indexOf(',');
        String neighbour1 = line.substring(0, line.indexOf('_'));
        // Each id is the text before the first underscore of its half. "12_3,45_7,200" gives
        // neighbour1 "12" and neighbour2 "45", and a match on either stores the record once, then
        // returns.
        String neighbour2 = line.substring(comma + 1, line.lastIndexOf('_'));
        for (String border : neededBorders) {
            if (neighbour1.equals(border)) {
                parse(line);
                return;
            } else if (neighbour2.equals(border)) {
                parse(line);
                return;
            }
        }
    }
    private synchronized void parsePirateLines(List<String> lines, String id) {
        for (String line : lines) {
            parsePirateLine(line, id);
        }
    }
    private void parsePirateLine(String line, String neededId) {
        int comma = line.indexOf(',');
        String neighbour1 = line.substring(0, line.indexOf('_'));
        if (neighbour1.equals(neededId)) {
            parse(line);
            return;
        }
        String neighbour2 = line.substring(comma + 1, line.lastIndexOf('_'));
        if (neighbour2.equals(neededId)) {
            parse(line);
        }
    }
    private void parse(String line) {
        int lastComma = line.lastIndexOf(',');
        // Everything before the last comma becomes the key and the trailing number the value, so
        // "12_3,45_7,200" becomes ("12_3,45_7", 200).
        lines.add(new Pair<>(line.substring(0, lastComma), Integer.valueOf(line.substring(lastComma + 1))));
    }
    /*
    **************** FOR MOVEMENT OF ARMY AND DIPLOMACY **************
    * */
}
