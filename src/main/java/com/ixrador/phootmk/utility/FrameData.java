/*
 * Builds a static list of small string-keyed maps from a fixed table of coordinate pairs. Callers
 * look a frame up by index and read "x" and "y"; the list must have as many entries as there are
 * frame folders.
 */
package com.ixrador.phootmk.utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Photo window position ("x", "y" in the 710x710 frame space) of each frame in data.zip, in the
 * order of the folders frame/0..n-1. The constructor (re)fills the static list.
 */
public class FrameData {

    /**
     * Each pair is {x, y}, and its index in the table is the index in positions.
     */
    private static final int[][] POINTS = {{80, 80}, {105, 55}, {55, 155}};

    public static ArrayList<HashMap<String, Integer>> positions = new ArrayList<>();

    public FrameData() {
        // Clearing first means that building a FrameData again refills the list instead of
        // appending a second copy of the three entries.
        positions.clear();
        for (int[] point : POINTS) {
            HashMap<String, Integer> position = new HashMap<>();
            position.put("x", point[0]);
            position.put("y", point[1]);
            positions.add(position);
        }
    }
}
