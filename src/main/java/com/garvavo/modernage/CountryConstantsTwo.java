package com.garvavo.modernage;

public class CountryConstantsTwo {

    /** Same columns as CountryConstants.availableFossilResources. */
    public static final boolean[][] availableFossilResources = CountryConstants.availableFossilResources;

    /** IdeologyType ordinal + 1, per country (1 to 7). */
    public static final int[] ideologies = {2, 1, 6, 2, 3, 7, 4, 5, 1, 3, 2, 6, 4, 2, 5, 1};
}
