/*
 * Declares a callback receiving an IdeologyType and a separate no-argument purchaseLiberalizm
 * call.
 */
package com.garvavo.modernage.interfaces;

import com.garvavo.modernage.enums.IdeologyType;

public interface IdeologyChosen {
    void ideologyChosen(IdeologyType type);

    void purchaseLiberalizm();
}
