/*
 * Builds a brace-nested text literal from CountryConstants.fossilBuildings, writing 0 for each
 * building count whose matching flag in availableFossilResources is false.
 * getAvailabilityResIndexByBuildingIndex maps each building column to its resource column, and the
 * result is only returned as text.
 */
package com.garvavo.modernage.utils;

import com.garvavo.modernage.CountryConstants;

public class FossilResourcesUpdateHelper {

    public static String updateFossilBuildingAmount(){
        // Sized from row 0, so every row is assumed to be as long as row 0; an empty
        // fossilBuildings throws here.
        int[][] result = new int[CountryConstants.fossilBuildings.length][CountryConstants.fossilBuildings[0].length];
        StringBuilder stringBuilder = new StringBuilder("{ ");
        for (int i = 0; i < CountryConstants.fossilBuildings.length; i++) {
            stringBuilder.append("{");

            for (int j = 0; j < CountryConstants.fossilBuildings[i].length; j++) {
                // Any column index above 9 makes the mapper throw IllegalArgumentException.
                int availabilityResIndex = getAvailabilityResIndexByBuildingIndex(j);

                if(CountryConstants.availableFossilResources[i][availabilityResIndex]){
                    result[i][j] = CountryConstants.fossilBuildings[i][j];
                } else {
                    result[i][j] = 0;
                }
                stringBuilder.append(result[i][j]);
                if (j < CountryConstants.fossilBuildings[i].length - 1) {
                    stringBuilder.append(", ");
                }
            }
            stringBuilder.append("}, ");
        }

        // drop the trailing ", " after the last row
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        // For two rows the text becomes { {1, 2}, {0, 3}}.
        stringBuilder.append("}");

        return stringBuilder.toString();
    }

    // Maps a building column index to its column in availableFossilResources
    private static int getAvailabilityResIndexByBuildingIndex(int i){
        // The mapping reorders 0–9 one-to-one; for example, building column 4 reads resource
        // column 7.
        switch (i){
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 0;
            case 4:
                return 7;
            case 5:
                return 8;
            case 6:
                return 4;
            case 7:
                return 5;
            case 8:
                return 6;
            case 9:
                return 9;
        }

        throw new IllegalArgumentException();
    }
}
