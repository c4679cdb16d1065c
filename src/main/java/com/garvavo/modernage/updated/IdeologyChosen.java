package com.garvavo.modernage.updated;

import com.garvavo.modernage.enums.IdeologyType;

/**
 * Receives the chosen ideology and the request to purchase liberalism.
 */
public interface IdeologyChosen {
    void ideologyChosen(IdeologyType type);

    void purchaseLiberalizm();
}
