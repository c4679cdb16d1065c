package com.garvavo.modernage;

public class CountryConstantsTwo {

    /** Same columns as CountryConstants.availableFossilResources. */
    public static final boolean[][] availableFossilResources = CountryConstants.availableFossilResources;

    /** IdeologyType ordinal + 1, per country. */
    public static final int[] ideologies = {2, 1, 2, 2, 1, 1, 2, 2, 1, 1, 2, 1, 2, 2, 1, 2};
}
